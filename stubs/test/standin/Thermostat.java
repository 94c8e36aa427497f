/*
 * Stand-in for a real radiator thermostat ("Comet Blue", "Progtime Blue", "Progmatic Blue") under
 * Robolectric. It is a plain stand-in, not the device's firmware: built on Robolectric's Bluetooth
 * shadows, it advertises its kind's name at its own address to the scans whose filters it matches,
 * offers the GATT services of its kind (fresh objects for every discovery), keeps the values the
 * app writes and reads them back, and checks the PIN. Every answer is posted to the main looper,
 * never given inside the app's own call. Firmware updates (ee40) and the Progmatic transfer can be
 * given device logic through onWrite(...) and notifyApp(...).
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

public class Thermostat {

    public enum Kind {
        COMET("Comet Blue", "ee00", "ee30"),
        PROGTIME("Progtime Blue", "ef50", "ef62"),
        // The app names no Progmatic service: it takes a data service whose UUID holds ee00 or
        // ef50 and tells the kind by that service's first characteristic (ef01 here). No PIN.
        PROGMATIC("Progmatic Blue", "ef50", null);

        public final String advertisedName;
        final String service, pin;

        Kind(String advertisedName, String service, String pin) {
            this.advertisedName = advertisedName;
            this.service = service;
            this.pin = pin;
        }
    }

    /** Device logic for writes to one characteristic; returns the GATT status of the write. */
    public interface WriteHandler {
        int onWrite(Thermostat device, String id, byte[] value);
    }

    /** Status of a refused PIN, and of any other access before the PIN is accepted. */
    public static final int REFUSED = BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
    static final long ANSWER_MS = 5, CONNECT_MS = 150, GIVE_UP_MS = 5000, ADVERTISE_MS = 200;
    private static final int R = PROPERTY_READ, W = PROPERTY_WRITE, N = PROPERTY_NOTIFY;
    private static final UUID CCCD = uuid("2902");

    public final Kind kind;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Characteristics by short id (the UUID's 4 hex digits after its first 4), in service order. */
    private final Map<String, Integer> props = new LinkedHashMap<>();
    private final Map<String, byte[]> held = new HashMap<>();
    private final Map<String, WriteHandler> handlers = new HashMap<>();
    private final Set<String> notifying = new HashSet<>();
    private final List<String> log = new ArrayList<>();
    private final List<BluetoothGattService> offered = new ArrayList<>();
    private byte[] pin = {0, 0, 0, 0};
    private int rssi = -50;
    private boolean inRange, unlocked;
    private Link link; // the app's open connection, null when none

    public static Thermostat comet(String address) {
        return new Thermostat(Kind.COMET, address);
    }

    public static Thermostat progtime(String address) {
        return new Thermostat(Kind.PROGTIME, address);
    }

    public static Thermostat progmatic(String address) {
        return new Thermostat(Kind.PROGMATIC, address);
    }

    public Thermostat(Kind kind, String address) {
        this.kind = kind;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(kind.advertisedName);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        define("2a26", R, ascii("COBL0126"));
        define("2a28", R, ascii("RFBL0013"));
        switch (kind) {
            case COMET:
                define("ee01", R | W, new byte[5]);
                for (int day = 0; day < 7; day++) define("ee1" + day, R | W, filled(8, 0xFF, 0xFF));
                for (int slot = 0; slot < 8; slot++) define("ee2" + slot, R | W, filled(9, 0x80, 0x80));
                define("ee2a", R | W, new byte[3]);
                define("ee2b", R | W, new byte[]{42, 40, 32, 42, 0, 8, 10});
                define("ee2c", R, new byte[]{80});
                define("ee30", W, null);
                define("ee40", W | N, null);
                break;
            case PROGTIME:
                define("ef51", R | W, new byte[5]);
                for (int day = 2; day <= 8; day++) define("ef5" + day, R | W, filled(16, 0x80, 0));
                define("ef59", R | W, new byte[1]);
                define("ef61", W, null);
                define("ef62", W, null);
                break;
            default:
                for (String id : ("ef01 ef02 ef03 ef04 ef05 ef06 ef07 ef08 ef10 ef11 ef12 ef13 ef14 ef15"
                        + " ef20 ef30 ef31 ef32 ef3e ef3f ef41").split(" ")) define(id, W, null);
        }
    }

    public BluetoothDevice device() {
        return device;
    }

    public String address() {
        return device.getAddress();
    }

    /** In range it advertises (while not connected) and takes connections; leaving range drops the link. */
    public Thermostat inRange(boolean on) {
        inRange = on;
        main.removeCallbacks(advertise);
        if (on) main.post(advertise);
        else if (link != null) shadowOf(link.gatt).notifyDisconnection(address());
        return this;
    }

    public Thermostat rssi(int dbm) {
        rssi = dbm;
        return this;
    }

    /** Changes the advertised name (a device of another make). */
    public Thermostat named(String name) {
        shadowOf(device).setName(name);
        return this;
    }

    /** The PIN the device holds, 4 bytes lowest first as on the air. */
    public int pin() {
        return (pin[0] & 0xFF) | (pin[1] & 0xFF) << 8 | (pin[2] & 0xFF) << 16 | (pin[3] & 0xFF) << 24;
    }

    /** Sets the device's PIN, e.g. one the app does not know. */
    public Thermostat pin(int value) {
        pin = new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        return this;
    }

    /** The value held for a characteristic ("ee2b", "2a26", ...): what the app wrote last, or the device's own. */
    public byte[] value(String id) {
        byte[] v = held.get(id);
        return v == null ? null : v.clone();
    }

    public Thermostat value(String id, byte[] v) {
        held.put(id, v.clone());
        return this;
    }

    public Thermostat onWrite(String id, WriteHandler handler) {
        handlers.put(id, handler);
        return this;
    }

    /** Sends a notification, if the app enabled them for the characteristic on the open link. */
    public void notifyApp(String id, byte[] v) {
        final Link l = link;
        if (l == null || !notifying.contains(id)) return;
        for (BluetoothGattService s : l.gatt.getServices()) {
            final BluetoothGattCharacteristic c = s.getCharacteristic(uuid(id));
            if (c != null) l.later(ANSWER_MS, () -> {
                c.setValue(v.clone());
                l.app.onCharacteristicChanged(l.gatt, c, v.clone());
            });
        }
    }

    public boolean isConnected() {
        return link != null;
    }

    /** What the device served, e.g. "read 2a28", "write ee30 refused", "connected". */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    // ------------------------------------------------------------------------------------------

    private void define(String id, int properties, byte[] initial) {
        props.put(id, properties);
        if (initial != null) held.put(id, initial);
    }

    private boolean open(String id) {
        return unlocked || kind.pin == null || id.equals(kind.pin) || id.startsWith("2a");
    }

    private int write(String id, byte[] v) {
        int status = BluetoothGatt.GATT_SUCCESS;
        if (id.equals(kind.pin)) {
            if (unlocked) pin = v;
            else if (Arrays.equals(v, pin)) unlocked = true;
            else status = REFUSED;
        } else if (!open(id)) {
            status = REFUSED;
        } else if (handlers.containsKey(id)) {
            status = handlers.get(id).onWrite(this, id, v);
        } else {
            held.put(id, v);
        }
        log.add("write " + id + (status == BluetoothGatt.GATT_SUCCESS ? "" : " refused"));
        return status;
    }

    /** connectGatt made a link object: the stack tries to connect a moment later. */
    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        main.postDelayed(gatt::connect, CONNECT_MS);
    }

    /** Puts fresh service objects up for the next discovery on this link. */
    private void offer(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService s : offered) shadow.removeDiscoverableService(s);
        offered.clear();
        BluetoothGattService info = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService data = new BluetoothGattService(uuid(kind.service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (Map.Entry<String, Integer> e : props.entrySet()) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(e.getKey()), e.getValue(),
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (held.containsKey(e.getKey())) c.setValue(held.get(e.getKey()).clone());
            if ((e.getValue() & N) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadow.allowCharacteristicNotification(c);
            }
            (e.getKey().startsWith("2a") ? info : data).addCharacteristic(c);
        }
        offered.add(info);
        offered.add(data);
        for (BluetoothGattService s : offered) shadow.addDiscoverableService(s);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!inRange) return;
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null && link == null) {
                byte[] name = ascii(device.getName());
                byte[] record = new byte[5 + name.length];
                record[0] = 2; record[1] = 0x01; record[2] = 0x06; // flags: LE only
                record[3] = (byte) (name.length + 1); record[4] = 0x09; // complete local name
                System.arraycopy(name, 0, record, 5, name.length);
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                        SystemClock.elapsedRealtimeNanos());
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                    if (scan.scanCallback() != null && matches(scan.scanFilters(), result))
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            main.postDelayed(this, ADVERTISE_MS);
        }
    };

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) if (f.matches(result)) return true;
        return false;
    }

    /**
     * Sits between Robolectric's BluetoothGatt shadow and the app's callback: the shadow reports
     * each request here at once; the device answers it and the answer reaches the app later.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        /** Answers reach the app only while it has not closed the link. */
        void later(long ms, Runnable answer) {
            main.postDelayed(() -> {
                if (!shadowOf(gatt).isClosed()) answer.run();
            }, ms);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                if (shadowOf(gatt).isClosed()) return;
                if (!inRange) { // nothing answers: the attempt times out
                    later(GIVE_UP_MS, () -> shadowOf(gatt).notifyDisconnection(address()));
                    return;
                }
                link = this;
                unlocked = false;
                notifying.clear();
                offer(gatt);
                log.add("connected");
            } else if (link == this) {
                link = null;
                unlocked = false;
                log.add("disconnected");
            }
            later(ANSWER_MS, () -> app.onConnectionStateChange(gatt, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            offer(gatt);
            later(ANSWER_MS, () -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            read(c);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            read(c);
        }

        private void read(BluetoothGattCharacteristic c) {
            String id = id(c.getUuid());
            byte[] v = open(id) ? held.get(id) : null;
            log.add("read " + id + (v == null ? " refused" : ""));
            final byte[] answer = v == null ? new byte[0] : v.clone();
            later(ANSWER_MS, () -> {
                if (answer.length > 0) c.setValue(answer.clone());
                app.onCharacteristicRead(gatt, c, answer.clone(), answer.length > 0 ? BluetoothGatt.GATT_SUCCESS : REFUSED);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            int answer = write(id(c.getUuid()), v);
            later(ANSWER_MS, () -> app.onCharacteristicWrite(gatt, c, answer));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                String id = id(d.getCharacteristic().getUuid());
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(id);
                else notifying.remove(id);
            }
            later(ANSWER_MS, () -> app.onDescriptorWrite(gatt, d, status));
        }
    }

    // ------------------------------------------------------------------------------------------

    static String id(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }

    static UUID uuid(String id) {
        return UUID.fromString(id.startsWith("e") ? "47e9" + id + "-47e9-11e4-8939-164230d1df67"
                : "0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] filled(int length, int even, int odd) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) b[i] = (byte) (i % 2 == 0 ? even : odd);
        return b;
    }
}
