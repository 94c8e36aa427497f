/*
 * Stand-in for a Comet thermostat taking a firmware image over ee40 (part of the thermostat
 * stand-in, not the device's firmware). Installed on a Thermostat through onWrite/notifyApp/value.
 * It takes a 20-byte header (tag "RF---SUOTA" for the radio image or "EUROTRONIC" for the host
 * image, the image length high/low byte, the image's name ending at byte 19), then 20-byte packets
 * (index high/low, 16 bytes of the image, CRC-16/Modbus of the first 18 bytes high/low). Each write
 * is answered by a notification [index high, index low, code]: 0xAA header taken (send packet 0),
 * 0x01 packet taken (send the next), 0xBB packet taken and a flash page of PAGE bytes being written
 * (send the next in a while), 0x00 packet refused (start again with the header). With the last
 * byte the image is taken: the device then reports the image's name as its version, 2a28 for the
 * radio, 2a26 for the host.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import utils.CRC;

public final class FirmwareUpdate implements Thermostat.WriteHandler {

    static final int PAGE = 256;
    private static final byte HEADER_OK = (byte) 0xAA, PAGE_WRITTEN = (byte) 0xBB, ACK = 0x01, NACK = 0x00;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String version, name; // the characteristic the image updates and its new value; null while no header
    private int length, next;
    private ByteArrayOutputStream received;
    private byte[] image;

    public static FirmwareUpdate install(Thermostat device) {
        FirmwareUpdate update = new FirmwareUpdate();
        device.onWrite("ee40", update);
        return update;
    }

    /** The last image the device took in whole, null before. */
    public byte[] image() {
        return image == null ? null : image.clone();
    }

    @Override
    public int onWrite(Thermostat device, String id, byte[] v) {
        if (v.length != 20) return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        if (version == null) return header(device, v);
        int index = (v[0] & 0xFF) << 8 | v[1] & 0xFF;
        if (index != next || new CRC().crcCompute(v, 18) != (short) ((v[18] & 0xFF) << 8 | v[19] & 0xFF)) {
            version = null;
            answer(device, index, NACK);
            return BluetoothGatt.GATT_SUCCESS;
        }
        received.write(v, 2, Math.min(16, length - received.size()));
        next++;
        if (received.size() == length) {
            image = received.toByteArray();
            device.value(version, name.getBytes(StandardCharsets.US_ASCII));
            version = null;
            answer(device, index, ACK);
        } else {
            answer(device, index, received.size() % PAGE == 0 ? PAGE_WRITTEN : ACK);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private int header(Thermostat device, byte[] v) {
        String tag = new String(v, 0, 10, StandardCharsets.US_ASCII);
        String file = new String(v, 12, 8, StandardCharsets.US_ASCII).replace("\0", "");
        int size = (v[10] & 0xFF) << 8 | v[11] & 0xFF;
        String kind = tag.equals("RF---SUOTA") ? "RFBL" : tag.equals("EUROTRONIC") ? "COBL" : null;
        // An unknown tag, no length or an image of the other kind is refused
        if (kind == null || size == 0 || !file.startsWith(kind)) return BluetoothGatt.GATT_FAILURE;
        version = kind.equals("RFBL") ? "2a28" : "2a26";
        name = file;
        length = size;
        next = 0;
        received = new ByteArrayOutputStream();
        answer(device, 0, HEADER_OK);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Sent once the write itself has been answered, as a device does. */
    private void answer(Thermostat device, int index, byte code) {
        byte[] notification = {(byte) (index >> 8), (byte) index, code};
        main.postDelayed(() -> device.notifyApp("ee40", notification), 1);
    }
}
