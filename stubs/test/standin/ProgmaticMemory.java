/*
 * Stand-in for a Progmatic Blue's profile memory (part of the thermostat stand-in, not the device's
 * firmware). It answers the app's writes to the Progmatic characteristics: ef3e announces how many
 * profiles follow and starts a new set, ef3f opens the profile with that index, ef01..ef32 fill the
 * open profile, ef41 ends the transfer. A value of the wrong length, a field before any ef3f and
 * an index beyond the announced count are refused, as the device would. It keeps every profile it
 * was sent, so a run can compare them with the app's files.
 */
package standin;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ProgmaticMemory implements Thermostat.WriteHandler {

    /** Profile fields and the length of their values. */
    private static final String[] FIELDS = {"ef01", "ef02", "ef03", "ef04", "ef05", "ef06", "ef07", "ef08",
            "ef10", "ef11", "ef12", "ef13", "ef14", "ef15", "ef20", "ef30", "ef31", "ef32"};
    private static final Map<String, Integer> LENGTH = new HashMap<>();

    static {
        for (String id : FIELDS) LENGTH.put(id, id.equals("ef01") ? 5 : id.startsWith("ef0") ? 16 : id.startsWith("ef1") ? 9 : 1);
        for (String id : new String[]{"ef3e", "ef3f", "ef41"}) LENGTH.put(id, 1);
    }

    /** Profiles announced by the last ef3e, -1 before any. */
    public int count = -1;
    /** Transfers ended by ef41. */
    public int ended;
    /** The profiles of the last set by index, each by field id. */
    public final TreeMap<Integer, Map<String, byte[]>> profiles = new TreeMap<>();
    private Map<String, byte[]> open;

    /** Installs the memory on a Progmatic stand-in. */
    public static ProgmaticMemory of(Thermostat device) {
        ProgmaticMemory memory = new ProgmaticMemory();
        for (String id : LENGTH.keySet()) device.onWrite(id, memory);
        return memory;
    }

    /** A value the device holds for profile index and field id, null when never sent. */
    public byte[] value(int index, String id) {
        Map<String, byte[]> profile = profiles.get(index);
        return profile == null ? null : profile.get(id);
    }

    @Override
    public int onWrite(Thermostat device, String id, byte[] value) {
        if (value.length != LENGTH.get(id)) return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        int number = value[0] & 0xFF;
        switch (id) {
            case "ef3e":
                count = number;
                profiles.clear();
                open = null;
                break;
            case "ef3f":
                if (number >= count) return BluetoothGatt.GATT_INVALID_OFFSET;
                open = new HashMap<>();
                profiles.put(number, open);
                break;
            case "ef41":
                ended++;
                open = null;
                break;
            default:
                if (open == null) return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                open.put(id, value.clone());
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
