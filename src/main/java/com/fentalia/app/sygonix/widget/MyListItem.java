package com.fentalia.app.sygonix.widget;

/**
 * Element type of the province/city/area lists that WheelPopupWindowUtil declares but never fills
 * or reads; no member of it is used.
 */
public class MyListItem {
}
