/*
 * Packs a one-byte flag: bits 0–1 hold the mode and bit 2 holds child protection. Bits 5–7 are
 * kept in reserved so they come back unchanged on write, and bits 3 and 4 are dropped.
 */
package com.fentalia.app.sygonix.bean.chars;

import java.io.Serializable;

public class ProgmaticFlag implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mode = 2;
    public boolean childProof;  // 儿童保护
    private int reserved;

    public byte[] getBytes() {
        byte[] bytes = new byte[1];

        bytes[0] = (byte) mode;
        if (childProof) bytes[0] |= 4;
        bytes[0] |= reserved;

        return bytes;
    }

    public ProgmaticFlag toObject(byte[] bytes) {

        if (bytes == null || bytes.length != 1) {
            return this;
        }

        mode = bytes[0] & 0x03;
        childProof = (bytes[0] & 0x04) != 0;
        reserved = bytes[0] & 0xE0;

        return this;
    }

}
