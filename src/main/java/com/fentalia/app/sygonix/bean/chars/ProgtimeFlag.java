/*
 * Packs a one-byte flag: bits 0–1 hold the mode, bit 2 child protection, bit 3 setOnInManual and
 * bit 4 stateInAuto. toObject copies bits 5–7 into reserved and getBytes ORs them back, so they
 * survive a read-modify-write.
 */
package com.fentalia.app.sygonix.bean.chars;

public class ProgtimeFlag {

    public int mode = 0;
    public boolean childProof;  // 儿童保护
    public boolean setOnInManual;    // 手动模式下供暖
    public boolean stateInAuto;
    private int reserved;

    public byte[] getBytes() {
        byte[] bytes = new byte[1];

        bytes[0] = (byte) mode;
        if (childProof) bytes[0] |= 0x04;
        if (setOnInManual) bytes[0] |= 0x08;
        if (stateInAuto) bytes[0] |= 0x10;
        bytes[0] |= reserved;

        return bytes;
    }

    public ProgtimeFlag toObject(byte[] bytes) {

        if (bytes == null || bytes.length != 1) {
            return this;
        }

        mode = bytes[0] & 0x03;
        childProof = (bytes[0] & 0x04) != 0;
        setOnInManual = (bytes[0] & 0x08) != 0;
        stateInAuto = (bytes[0] & 0x10) != 0;
        reserved = bytes[0] & 0xE0;

        return this;
    }

}
