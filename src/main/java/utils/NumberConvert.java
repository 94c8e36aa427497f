package utils;

/**
 * Conversions between characteristic bytes and numbers. A 4-byte int is little-endian, the byte
 * order of Bluetooth LE characteristic values (used for the thermostat PIN).
 */
public class NumberConvert {

    /**
     * Each byte as its unsigned value 0..255; null gives an empty array
     */
    public static int[] byteArray2IntArray(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            values[i] = bytes[i] & 0xFF;
        }
        return values;
    }

    /**
     * 4 bytes, lowest byte first
     */
    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Inverse of int2Bytes: reads up to the first 4 bytes, lowest byte first
     */
    public static int bytes2Int(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
