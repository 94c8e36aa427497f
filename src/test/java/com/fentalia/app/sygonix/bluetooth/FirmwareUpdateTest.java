/*
 * Tests the firmware update reached from the More screen: the list of devices whose versions
 * differ from the served files, the radio and host transfers written to the device, the saving of
 * new versions, and the handling of failed downloads and of no network. A local HttpServer serves
 * zip files from the served map under /SUOTA/ paths. Its address is set in the firmware.baseUrl
 * system property before each test and removed after. Records go straight into the rooms database
 * through keep(), and a FirmwareUpdate installed on the thermostat takes the written packets and
 * rebuilds the image.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.DataBaseBean;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.FirmwareUpdate;
import standin.Thermostat;
import utils.CRC;
import utils.DatabaseHelper;

import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware update of the Comet thermostats, from the More screen, served by a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Maps a path to its response body; the server's thread reads it while tests write it, hence a
     * concurrent map.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private HttpServer server;

    @Rule
    public final TestRule phone = Phone.on();

    @Before
    public void server() throws IOException {
        InetAddress here = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress(here, 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A missing path gets 404 with length -1, which sends no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL ends with /SUOTA/, the same prefix serve() puts before each zip name.
        System.setProperty("firmware.baseUrl", "http://" + here.getHostAddress() + ":" + server.getAddress().getPort() + "/SUOTA/");
    }

    @After
    public void done() {
        server.stop(0);
        // Cleared so a later test does not see this server's address.
        System.clearProperty("firmware.baseUrl");
    }

    @Test
    public void updatesTheRadioThenTheHostFirmwareOfAComet() throws IOException {
        // Seeded random images, 300 bytes of radio and 200 of host firmware, with the same bytes
        // on every run.
        byte[] radio = image(1, 300), host = image(2, 200);
        serve("RFBL.zip", "RFBL0014.img", radio);
        serve("COBL.zip", "COBL0127.DTA", host);
        Thermostat comet = Thermostat.comet("D0:00:00:00:00:01").inRange(true);
        FirmwareUpdate firmware = FirmwareUpdate.install(comet);
        List<byte[]> air = new ArrayList<>();
        // Each write to ee40 is recorded in air and then passed to the firmware object, so the
        // test sees the packets and the image rebuilt from them.
        comet.onWrite("ee40", (device, id, v) -> {
            air.add(v);
            return firmware.onWrite(device, id, v);
        });
        // The stored versions COBL0126 and RFBL0013 both differ from the served files, so the
        // device is listed.
        keep("Office", comet.address(), "Comet Blue", "Window", "COBL0126", "RFBL0013");

        VersionListActivity screen = updates(more()).get();
        ListView rows = list(screen, R.id.version_update_lv);
        until("the comet listed", () -> rows.getCount() == 1);
        tapRow(rows, 0);
        View progress = screen.findViewById(R.id.background_rl);
        until("the progress shown", () -> progress.getVisibility() == View.VISIBLE);
        String percent = ((TextView) screen.findViewById(R.id.background_tv)).getText().toString();
        // Progress shows as a whole percent from 1 to 99 while the transfer runs.
        assertTrue(percent, percent.matches("[1-9][0-9]?%"));
        until("the radio image taken", () -> screen.getString(R.string.rf_firmware_updated).equals(toast()));
        assertEquals(View.GONE, progress.getVisibility());
        assertArrayEquals(radio, firmware.image());
        // Only the radio version changes after the first update; the host version stays COBL0126.
        until("the radio version saved", () -> "COBL0126 RFBL0014".equals(versions(comet)));

        // Header: tag, length high/low, name ending at byte 19. Packets: index, 16 bytes, CRC high/low;
        // the last one holds the file's last 12 bytes.
        assertArrayEquals(bytes("RF---SUOTA", 1, 44, "RFBL0014"), air.get(0));
        // 300 bytes in 16-byte packets need 19 packets, 18 full ones carrying 288 bytes, plus the
        // header.
        assertEquals(1 + 19, air.size());
        byte[] last = air.get(19);
        // The last packet has index 18 as bytes 0 and 18, then bytes 288 to 299 of the file and 4
        // zero bytes of padding.
        assertArrayEquals(bytes(0, 18, Arrays.copyOfRange(radio, 288, 300), new byte[4]), Arrays.copyOf(last, 18));
        // The CRC is taken over the packet's first 18 bytes and stored high byte first.
        short crc = new CRC().crcCompute(last, 18);
        assertArrayEquals(bytes(crc >> 8 & 0xFF, crc & 0xFF), Arrays.copyOfRange(last, 18, 20));

        // A second tap on the same row starts the host update.
        tapRow(rows, 0);
        until("the host image taken", () -> screen.getString(R.string.host_firmware_updated).equals(toast()));
        // The host header has its own tag, 0 and 200 for 200 bytes, and COBL0127; it follows the
        // 20 radio writes.
        assertArrayEquals(bytes("EUROTRONIC", 0, 200, "COBL0127"), air.get(20));
        assertArrayEquals(host, firmware.image());
        until("both versions saved", () -> "COBL0127 RFBL0014".equals(versions(comet)));
        // The saved versions must match what the device reports under 2a26 and 2a28.
        assertEquals("what the device now reports", versions(comet),
                new String(comet.value("2a26"), US_ASCII) + " " + new String(comet.value("2a28"), US_ASCII));
        // With both versions matching the files, the device drops out of the list and the app
        // disconnects from it.
        assertEquals(0, rows.getCount());
        until("the device let go", () -> !comet.isConnected());
    }

    @Test
    public void packetsCarryCrc16Modbus() {
        CRC crc = new CRC();
        // 0x4B37 is the CRC-16/MODBUS check value of the nine ASCII digits; the second call shows
        // that only len bytes count.
        assertEquals((short) 0x4B37, crc.crcCompute("123456789".getBytes(US_ASCII), 9));
        assertEquals((short) 0x4B37, crc.crcCompute("123456789 and what follows".getBytes(US_ASCII), 9));
    }

    @Test
    public void listsTheCometsFromRadioVersion12WhoseVersionsDifferFromTheFiles() throws IOException {
        // Only the version numbers in the file names matter here, so the images are short.
        serve("RFBL.zip", "RFBL0014.img", image(1, 48));
        serve("COBL.zip", "COBL0127.DTA", image(2, 48));
        keep("Office", "D1:00:00:00:00:01", "Comet Blue", "host older", "COBL0126", "RFBL0014");
        keep("Office", "D1:00:00:00:00:02", "Comet Blue", "up to date", "COBL0127", "RFBL0014");
        keep("Bedroom", "D1:00:00:00:00:03", "Comet Blue", "radio 12", "COBL0127", "RFBL0012");
        keep("Bedroom", "D1:00:00:00:00:04", "Comet Blue", "radio 11", "COBL0120", "RFBL0011");
        keep("Kitchen", "D1:00:00:00:00:05", "Comet Blue", "never read", null, null);
        keep("Kitchen", "D1:00:00:00:00:06", "Progtime Blue", "no comet", "COBL0126", "RFBL0013");

        ListView rows = list(updates(more()).get(), R.id.version_update_lv);
        until("the list", () -> rows.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) names.add(((DeviceDetailsBean) rows.getItemAtPosition(i)).showName);
        // Sorted because the list order is not checked.
        names.sort(null);
        // Listed are host older, COBL0126 against COBL0127, and radio 12, RFBL0012 against
        // RFBL0014; left out are the up-to-date one, radio 11 below version 12, the one with no
        // versions, and the one stored with another kind.
        assertEquals(Arrays.asList("host older", "radio 12"), names);
    }

    @Test
    public void aFailedDownloadOrUnpackingClosesTheScreenAndOffersNoImage() throws IOException {
        // The host zip of an earlier update is still there; this time its download fails.
        File files = new File(app().getExternalFilesDir(null), "updateFiles"), radio = new File(files, "RFBL0014.img");
        // A COBL.zip left from before is on disk while no COBL.zip is served, so the host download
        // gets 404.
        files.mkdirs();
        Files.write(new File(files, "COBL.zip").toPath(), zip("COBL0120.DTA", image(3, 48)));
        serve("RFBL.zip", radio.getName(), image(1, 48));
        keep("Office", "D2:00:00:00:00:01", "Comet Blue", "Window", "COBL0126", "RFBL0013");
        MoreActivity more = more();
        closesOfferingNothing(updates(more).get(), radio);

        // Tried again: the host zip comes cut short, so only a part of its image can be unpacked.
        byte[] whole = zip("COBL0127.DTA", image(2, 4000));
        // Half of a zip holding a 4000-byte image; the radio file is removed first so its
        // unpacking can be seen again.
        served.put("/SUOTA/COBL.zip", Arrays.copyOf(whole, whole.length / 2));
        radio.delete();
        closesOfferingNothing(updates(more).get(), radio);
    }

    /**
     * Waits for the screen to finish and the radio image to be written, then lets 300 ms pass in
     * 10 ms steps so any late row would show before the list is checked to be empty.
     */
    private static void closesOfferingNothing(VersionListActivity screen, File radio) {
        until("the screen closed", screen::isFinishing);
        until("the radio image unpacked", radio::exists);
        for (int i = 0; i < 30; i++) pass(10);
        assertEquals(0, list(screen, R.id.version_update_lv).getCount());
    }

    @Test
    public void withoutNetworkOffersTheNetworkSettingsAndCancelLeaves() {
        // With no active network the screen offers the network settings.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<VersionListActivity> screen = updates(more());
        AlertDialog offer = (AlertDialog) dialog();
        assertEquals(app().getString(R.string.open_network), shadowOf(offer).getMessage());
        tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button opens the wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());

        // Back from the settings, still without network
        screen.pause().stop().restart().start().resume();
        assertNotSame(offer, dialog());
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The negative button closes the screen.
        assertTrue(screen.get().isFinishing());
    }

    /** From the app's start: More, the bar's left icon. */
    private static MoreActivity more() {
        MainActivity main = start();
        tap(main.findViewById(R.id.action_bar_left_iv));
        return open(main, MoreActivity.class);
    }

    /** More's firmware update row. */
    private static ActivityController<VersionListActivity> updates(MoreActivity more) {
        tap(more.findViewById(R.id.version_update_tv));
        return follow(more, VersionListActivity.class);
    }

    private void serve(String zip, String file, byte[] content) throws IOException {
        // Each zip is stored under /SUOTA/ plus its name, the path the base URL leads to.
        served.put("/SUOTA/" + zip, zip(file, content));
    }

    private static byte[] zip(String file, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which finishes the archive before its bytes
        // are taken.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(file));
            zip.write(content);
        }
        return out.toByteArray();
    }

    /**
     * A seeded Random gives the same bytes on every run.
     */
    private static byte[] image(long seed, int length) {
        byte[] image = new byte[length];
        new Random(seed).nextBytes(image);
        return image;
    }

    /** Strings in ASCII, numbers as one byte each, arrays as they are. */
    private static byte[] bytes(Object... parts) {
        // An Integer is cut to one byte, so values up to 255 fit.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof String ? ((String) part).getBytes(US_ASCII)
                    : part instanceof byte[] ? (byte[]) part : new byte[]{(byte) (int) (Integer) part};
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    private static void keep(String room, String address, String kind, String name, String cobl, String rfbl) {
        DatabaseHelper db = new DatabaseHelper(app());
        // Pin 0 and the given versions; insert makes the room table when it is not there yet.
        db.insert(room, address, kind, name, 0, cobl, rfbl);
        db.close();
    }

    private static String versions(Thermostat device) {
        // Only Office is looked up, the room these update tests use; null when there is no record.
        DataBaseBean r = record("Office", device.address());
        return r == null ? null : r.coblVersion + " " + r.rfblVersion;
    }
}
