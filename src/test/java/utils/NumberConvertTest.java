package utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The PIN goes to a thermostat as 4 bytes and comes back from them as the number stored. */
public class NumberConvertTest {

    @Test
    public void pinsSurviveTheRoundTripAndBytesReadUnsigned() {
        for (int pin : new int[]{0, 1, 255, 256, 4321, 999999, 0x7F000080, -1, Integer.MIN_VALUE}) {
            byte[] bytes = NumberConvert.int2Bytes(pin);
            assertEquals(4, bytes.length);
            assertEquals(pin, NumberConvert.bytes2Int(bytes));
        }
        assertArrayEquals(new int[]{255, 0, 127, 128}, NumberConvert.byteArray2IntArray(new byte[]{-1, 0, 127, -128}));
    }
}
