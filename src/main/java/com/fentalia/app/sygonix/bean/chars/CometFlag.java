/*
 * Wraps a three-byte flag value whose first byte's top bit (0x80) holds child protection; toObject
 * keeps the array and reads that bit, and getBytes writes it back.
 */
package com.fentalia.app.sygonix.bean.chars;

/**
 * _1 第八位是子项保护
 *
 */
public class CometFlag {
    private byte[] flags;
    public boolean childProtected;

    public byte[] getBytes() {
        if (flags == null || flags.length != 3) {
            return null;
        }

        if (childProtected) {
            // This edits the stored array in place, so it is the same array toObject was given.
            flags[0] |= 1 << 7;
        } else {
            flags[0] &= ~(1 << 7);
        }

        return flags;
    }

    public CometFlag toObject(byte[] bytes) {
        if (bytes == null || bytes.length != 3) {
            return this;
        }

        flags = bytes;

        childProtected = (bytes[0] & (1 << 7)) != 0;

        return this;
    }

}
