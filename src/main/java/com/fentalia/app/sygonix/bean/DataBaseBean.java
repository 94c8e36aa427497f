/*
 * Plain record of a stored device: its original and display names, address, PIN and two version
 * strings. The one-argument constructor sets only originalName and leaves the rest null or zero.
 */
package com.fentalia.app.sygonix.bean;

public class DataBaseBean {

    public String originalName;
    public String showName;
    public String address;
    public int pin;
    public String coblVersion;
    public String rfblVersion;

    public DataBaseBean(String name) {
        originalName = name;
    }

    public DataBaseBean() {
    }
}
