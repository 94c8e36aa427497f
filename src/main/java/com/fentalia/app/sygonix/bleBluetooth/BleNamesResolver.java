/*
 * Maps a GATT characteristic to a fixed text label chosen by its UUID. The public getName reads
 * the characteristic's UUID, turns it into a lowercase string and passes it to the private
 * getName. That method compares the string against hard-coded cases grouped as Comet, Progtime and
 * Progmatic, and returns a default label when nothing matches. No state is kept between calls.
 */
package com.fentalia.app.sygonix.bleBluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Locale;
import java.util.UUID;

// This class resolves the UUID of BLE characteristics to their names.

public class BleNamesResolver
{
    // Static Methods
    // --------------
    public static String getName(BluetoothGattCharacteristic characteristic)
    {
        // A null characteristic yields null, not the default label, so callers must handle both
        // null and "unknown character".
        if (characteristic == null) {
            return null;
        }

        UUID uuid = characteristic.getUuid();
        // The case labels below are all lowercase, so lowercasing makes the match independent of
        // the case of the UUID text. UUID hex digits and dashes are unaffected by the default
        // locale's rules.
        return getName(uuid.toString().toLowerCase(Locale.getDefault()));
    }

    /**
     * Does an exact, case-sensitive string comparison against the cases below, so an uppercase
     * string such as "47E9EE2B-..." would miss and get the default. The public overload lowercases
     * first, so through it "47e9ee2b-47e9-11e4-8939-164230d1df67" yields "COMET_TEMPERATURE".
     */
    private static String getName(String uuid)
    {
        // Returned unchanged for any string that matches no case, including the empty string.
        String name = "unknown character";

        // Java rejects duplicate string case labels at compile time, so each UUID here maps to
        // exactly one label.
        switch (uuid) {
            // These two follow the Bluetooth base UUID pattern, unlike every other case, which
            // shares the "-47e9-11e4-8939-164230d1df67" tail.
            case "00002a26-0000-1000-8000-00805f9b34fb":
                name = "COMET_READ_COBL_VER";
                break;
            case "00002a28-0000-1000-8000-00805f9b34fb":
                name = "COMET_READ_RFBL_VER";
                break;

            //comet blue
            case "47e9ee01-47e9-11e4-8939-164230d1df67":
                name = "COMET_TIME";
                break;
            // Comet switch points run 47e9ee10 to 47e9ee16, with the last hex digit 0 to 6 giving
            // Monday to Sunday; for example ee13 gives THURSDAY.
            case "47e9ee10-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_MONDAY";
                break;
            case "47e9ee11-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_TUESDAY";
                break;
            case "47e9ee12-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_WEDNESDAY";
                break;
            case "47e9ee13-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_THURSDAY";
                break;
            case "47e9ee14-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_FRIDAY";
                break;
            case "47e9ee15-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_SATURDAY";
                break;
            case "47e9ee16-47e9-11e4-8939-164230d1df67":
                name = "COMET_SWITCH_POINT_SUNDAY";
                break;
            // Holidays run ee20 to ee27 and are numbered offset plus one, so ee25 gives HOLIDAY_6.
            case "47e9ee20-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_1";
                break;
            case "47e9ee21-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_2";
                break;
            case "47e9ee22-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_3";
                break;
            case "47e9ee23-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_4";
                break;
            case "47e9ee24-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_5";
                break;
            case "47e9ee25-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_6";
                break;
            case "47e9ee26-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_7";
                break;
            case "47e9ee27-47e9-11e4-8939-164230d1df67":
                name = "COMET_HOLIDAY_8";
                break;
            // The first segments are hex, so the Comet cases continue at ee2a; ee28, ee29, ee2d
            // and ee2f have no case and return the default.
            case "47e9ee2a-47e9-11e4-8939-164230d1df67":
                name = "COMET_FLAGS";
                break;
            case "47e9ee2b-47e9-11e4-8939-164230d1df67":
                name = "COMET_TEMPERATURE";
                break;
            case "47e9ee2c-47e9-11e4-8939-164230d1df67":
                name = "COMET_BATTERY";
                break;
            case "47e9ee2e-47e9-11e4-8939-164230d1df67":
                name = "COMET_LCD_TIMER";
                break;
            case "47e9ee30-47e9-11e4-8939-164230d1df67":
                name = "COMET_PIN";
                break;

            //progtime blue
            case "47e9ef51-47e9-11e4-8939-164230d1df67":
                // Progtime uses ef51 to ef62. After ef59 comes ef60, so ef5a to ef5f have no case
                // and return the default.
                name = "PROGTIME_TIME";
                break;
            case "47e9ef52-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_MONDAY";
                break;
            case "47e9ef53-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_TUESDAY";
                break;
            case "47e9ef54-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_WEDNESDAY";
                break;
            case "47e9ef55-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_THURSDAY";
                break;
            case "47e9ef56-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_FRIDAY";
                break;
            case "47e9ef57-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_SATURDAY";
                break;
            case "47e9ef58-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_SWITCH_POINT_SUNDAY";
                break;
            case "47e9ef59-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_FLAGS";
                break;
            case "47e9ef60-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_RESULT";
                break;
            case "47e9ef61-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_START_DATENTRANSFER";
                break;
            case "47e9ef62-47e9-11e4-8939-164230d1df67":
                name = "PROGTIME_PIN";
                break;

            //progmatic blue
            case "47e9ef01-47e9-11e4-8939-164230d1df67":
                // Progmatic uses ef01 to ef41, below the Progtime range ef51 to ef62, and the ee
                // prefix keeps Comet apart, so no UUID belongs to two groups.
                name = "PROGMATIC_TIME";
                break;
            case "47e9ef02-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_MONDAY";
                break;
            case "47e9ef03-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_TUESDAY";
                break;
            case "47e9ef04-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_WEDNESDAY";
                break;
            case "47e9ef05-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_THURSDAY";
                break;
            case "47e9ef06-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_FRIDAY";
                break;
            case "47e9ef07-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_SATURDAY";
                break;
            case "47e9ef08-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SWITCH_POINT_SUNDAY";
                break;
            // Progmatic has six holiday slots, ef10 to ef15, while Comet has eight.
            case "47e9ef10-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HOLIDAY_1";
                break;
            case "47e9ef11-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HOLIDAY_2";
                break;
            case "47e9ef12-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HOLIDAY_3";
                break;
            case "47e9ef13-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HOLIDAY_4";
                break;
            case "47e9ef14-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HOLIDAY_5";
                break;
            case "47e9ef15-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HOLIDAY_6";
                break;
            case "47e9ef20-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_FLAGS";
                break;
            case "47e9ef30-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_SAVE_TEMPERATURE";
                break;
            case "47e9ef31-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_HEAT_TEMPERATURE";
                break;
            case "47e9ef32-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_OFFSET";
                break;
            // ef3e and ef3f are hex values that sort after ef32; ef33 to ef3d have no case.
            case "47e9ef3e-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_NUMBER_OF_PROFILES";
                break;
            case "47e9ef3f-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_PROFILE_INDEX";
                break;
            case "47e9ef41-47e9-11e4-8939-164230d1df67":
                name = "PROGMATIC_START_DATENTRANSFER";
                break;
            default:
                break;
        }
        return name;
    }
}
