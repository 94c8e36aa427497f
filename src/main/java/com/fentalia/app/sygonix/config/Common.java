package com.fentalia.app.sygonix.config;

/**
 * Process-wide values set at startup (MyApplication)
 */
public class Common {
    // Screen size in pixels
    public static int DEVICE_SCREEN_WIDTH;
    public static int DEVICE_SCREEN_HEIGHT;
}
