package utils;

/**
 * CRC-16/Modbus (Modbus RTU): initial value 0xFFFF, reflected polynomial 0xA001, no final xor.
 */
public class CRC {

    public short crcCompute(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return (short) crc;
    }
}
