/*
 * Stand-in logic for a Progtime Blue thermostat (part of the thermostat stand-in, not the device's
 * firmware): the week program (ef52..ef58) and the flags (ef59) the app writes wait in the device
 * until the app writes ef61, which applies them; only then does the device run them and read them
 * back. A value written again before ef61 replaces the waiting one.
 */
package standin;

import android.bluetooth.BluetoothGatt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProgtimeApply {

    private ProgtimeApply() {
    }

    /** Gives the device its apply logic; returns it. */
    public static Thermostat on(Thermostat device) {
        final Map<String, byte[]> waiting = new LinkedHashMap<>();
        Thermostat.WriteHandler hold = (d, id, v) -> {
            waiting.put(id, v.clone());
            return BluetoothGatt.GATT_SUCCESS;
        };
        for (int day = 2; day <= 9; day++) device.onWrite("ef5" + day, hold);
        device.onWrite("ef61", (d, id, v) -> {
            for (Map.Entry<String, byte[]> e : waiting.entrySet()) d.value(e.getKey(), e.getValue());
            waiting.clear();
            return BluetoothGatt.GATT_SUCCESS;
        });
        return device;
    }
}
