/*
 * Reads preload and current from the first two bytes; because bytes are signed, 0xFF reads as -1.
 */
package com.fentalia.app.sygonix.bean.chars;

public class LcdTimer {

    public int preload;
    public int current;

    public LcdTimer() {
    }

    public LcdTimer(byte[] bytes) {
        if (bytes != null && bytes.length >= 2) {
            preload = bytes[0];
            current = bytes[1];
        }
    }

}
