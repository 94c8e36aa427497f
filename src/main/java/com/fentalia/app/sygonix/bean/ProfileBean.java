/*
 * Holds one profile entry for display: its short name, an index string and whether it is currently
 * selected.
 */
package com.fentalia.app.sygonix.bean;

public class ProfileBean {

    public String simpleName;
    public String indexStr;
    public boolean isSelected;

    public ProfileBean(String simpleName) {
        this.simpleName = simpleName;
    }
}
