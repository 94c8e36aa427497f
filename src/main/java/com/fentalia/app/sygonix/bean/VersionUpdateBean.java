/*
 * Holds a room name and a device name as package-private fields.
 */
package com.fentalia.app.sygonix.bean;

public class VersionUpdateBean {
    String roomName;
    String deviceName;
}
