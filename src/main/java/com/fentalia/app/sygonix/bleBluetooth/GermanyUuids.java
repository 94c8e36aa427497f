/*
 * Collects the Bluetooth LE UUID strings of three device families, Comet, Progtime and Progmatic,
 * as constants, along with int codes for those families and a classifier. Most UUIDs share the
 * form 47e9xxxx-47e9-11e4-8939-164230d1df67 and differ only in the four hex characters after the
 * leading 47e9. getDeviceTypeFromChar reads that field and maps it to a family code by where it
 * sorts against ee50 and ef50. The four-character constants are too short for the classifier, and
 * profileUuids lists the Progmatic UUIDs in a fixed order.
 */
package com.fentalia.app.sygonix.bleBluetooth;

import android.text.TextUtils;

public class GermanyUuids {

    /**
     * Family codes returned by getDeviceTypeFromChar; UNKNOWN is the answer for null, empty or
     * shorter-than-20-character input.
     */
    public static final int UNKNOWN = 0;
    public static final int COMET_BLUE = 1;
    public static final int PROGTIME_BLUE = 2;
    public static final int PROGMATIC_BLUE = 3;

    /**
     * Mixed case: the classifier lowercases the field before comparing, so EE2D reads as ee2d,
     * sorts below ee50 and is classed COMET_BLUE.
     */
    public static final String COBL = "47e9EE2D-47E9-11E4-8939-164230D1DF67";

    public static final String COMET_FLAGS = "47e9ee2a-47e9-11e4-8939-164230d1df67";

    //0x47e9ee01-47e9-11e4-8939-164230d1df67: COMET_Time
    public static final String COMET_TIME = "47e9ee01-47e9-11e4-8939-164230d1df67";
    /**
     * switch points per weekday
     */
    public static final String COMET_SWITCH_POINT_MONDAY = "47e9ee10-47e9-11e4-8939-164230d1df67";
    /**
     * Together with Monday above, the weekday slots run from ee10 to ee16 in Monday-to-Sunday
     * order, one value per day, all under the ee50 Comet cut-off.
     */
    public static final String COMET_SWITCH_POINT_TUESDAY = "47e9ee11-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_WEDNESDAY = "47e9ee12-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_THURSDAY = "47e9ee13-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_FRIDAY = "47e9ee14-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_SATURDAY = "47e9ee15-47e9-11e4-8939-164230d1df67";
    public static final String COMET_SWITCH_POINT_SUNDAY = "47e9ee16-47e9-11e4-8939-164230d1df67";
    /**
     * holiday slots
     * holiday-1 ~ holiday-8
     */
    public static final String COMET_HOLIDAY_1 = "47e9ee20-47e9-11e4-8939-164230d1df67";
    /**
     * The eight holiday slots run from ee20 (holiday 1, above) to ee27 (holiday 8).
     */
    public static final String COMET_HOLIDAY_2 = "47e9ee21-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_3 = "47e9ee22-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_4 = "47e9ee23-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_5 = "47e9ee24-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_6 = "47e9ee25-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_7 = "47e9ee26-47e9-11e4-8939-164230d1df67";
    public static final String COMET_HOLIDAY_8 = "47e9ee27-47e9-11e4-8939-164230d1df67";
    /**
     * current temperature
     */
    public static final String COMET_TEMPERATURE = "47e9ee2b-47e9-11e4-8939-164230d1df67";
    public static final String COMET_LCD_TIMER = "47e9ee2e-47e9-11e4-8939-164230d1df67";

    /**
     * firmware update
     */
    public static final String COMET_WRITE_AND_NOTIFY_FW = "47e9ee40-47e9-11e4-8939-164230d1df67";
    /**
     * These two use the Bluetooth base UUID form 0000xxxx-0000-1000-8000-00805f9b34fb instead of
     * the 47e9 vendor form. Their fields, 2a28 and 2a26, still sort below ee50, so
     * getDeviceTypeFromChar classes both as COMET_BLUE.
     */
    public static final String COMET_READ_RFBL_VER = "00002a28-0000-1000-8000-00805f9b34fb";
    public static final String COMET_READ_COBL_VER = "00002a26-0000-1000-8000-00805f9b34fb";

    public static final String COMET_PIN = "47e9ee30-47e9-11e4-8939-164230d1df67";

    /**
     ***************** PROGTIME_BLUE START IN HERE *************************
     */
    public static final String PROGTIME_PIN = "47e9ef62-47e9-11e4-8939-164230d1df67";

    /**
     * battery level
     */
    public static final String COMET_BATTERY = "47e9ee2c-47e9-11e4-8939-164230d1df67";
    /**
     * Progtime UUIDs run from ef51 to ef62, PROGTIME_PIN above included, and every one is at or
     * above the ef50 boundary, which is what makes them Progtime to the classifier. COMET_BATTERY
     * above, at ee2c, stays Comet despite its place in this block.
     */
    public static final String PROGTIME_TIME = "47e9ef51-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_MONDAY = "47e9ef52-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_TUESDAY = "47e9ef53-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_WEDNESDAY = "47e9ef54-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_THURSDAY = "47e9ef55-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_FRIDAY = "47e9ef56-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_SATURDAY = "47e9ef57-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_SWITCH_POINT_SUNDAY = "47e9ef58-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_FLAGS = "47e9ef59-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_RESULT = "47e9ef60-47e9-11e4-8939-164230d1df67";
    public static final String PROGTIME_START_DATENTRANSFER = "47e9ef61-47e9-11e4-8939-164230d1df67";

    //0x47e9ef01-47e9-11e4-8939-164230d1df67: PROGMATIC_Time
    public static final String PROGMATIC_TIME = "47e9ef01-47e9-11e4-8939-164230d1df67";
    /**
     * Progmatic weekday slots run from ef02 (Monday) to ef08 (Sunday) after PROGMATIC_TIME at
     * ef01; unlike Comet's eight, there are six holiday slots, ef10 to ef15.
     */
    public static final String PROGMATIC_SWITCH_POINT_MONDAY = "47e9ef02-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_TUESDAY = "47e9ef03-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_WEDNESDAY = "47e9ef04-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_THURSDAY = "47e9ef05-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_FRIDAY = "47e9ef06-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_SATURDAY = "47e9ef07-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_SWITCH_POINT_SUNDAY = "47e9ef08-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_1 = "47e9ef10-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_2 = "47e9ef11-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_3 = "47e9ef12-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_4 = "47e9ef13-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_5 = "47e9ef14-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HOLIDAY_6 = "47e9ef15-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_FLAGS = "47e9ef20-47e9-11e4-8939-164230d1df67";
    /**
     * The temperatures and offset sit at ef30 to ef32 and the profile fields at ef3e and ef3f, all
     * below ef50, so every Progmatic UUID here is classed PROGMATIC_BLUE.
     */
    public static final String PROGMATIC_SAVE_TEMPERATURE = "47e9ef30-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_HEAT_TEMPERATURE = "47e9ef31-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_OFFSET = "47e9ef32-47e9-11e4-8939-164230d1df67";
    /**
     * starts the data transfer
     */
    public static final String PROGMATIC_START_DATENTRANSFER = "47e9ef41-47e9-11e4-8939-164230d1df67";

    // COMET_BLUE Special Services
    public static final String COMET_SpecialService = "ee00";
    /**
     * Device information Service
     */
    public static final String COMET_DeviceInfoService = "180a";

    //PROGMATIC profiles
    public static final String PROGMATIC_PROFILE_INDEX = "47e9ef3f-47e9-11e4-8939-164230d1df67";
    public static final String PROGMATIC_NUMBER_OF_PROFILES = "47e9ef3e-47e9-11e4-8939-164230d1df67";


    //Progtime Special Services
    public static final String PROGTIME_SpecialService = "ef50";

    /**
     * Nineteen Progmatic UUIDs in a fixed order: the profile index, then time, Monday to Sunday,
     * holidays 1 to 6, flags, the two temperatures and the offset. PROGMATIC_NUMBER_OF_PROFILES
     * and PROGMATIC_START_DATENTRANSFER are not in it.
     */
    public static String[] profileUuids = {PROGMATIC_PROFILE_INDEX, PROGMATIC_TIME, PROGMATIC_SWITCH_POINT_MONDAY,
            PROGMATIC_SWITCH_POINT_TUESDAY, PROGMATIC_SWITCH_POINT_WEDNESDAY, PROGMATIC_SWITCH_POINT_THURSDAY,
            PROGMATIC_SWITCH_POINT_FRIDAY, PROGMATIC_SWITCH_POINT_SATURDAY, PROGMATIC_SWITCH_POINT_SUNDAY,
            PROGMATIC_HOLIDAY_1, PROGMATIC_HOLIDAY_2, PROGMATIC_HOLIDAY_3, PROGMATIC_HOLIDAY_4,
            PROGMATIC_HOLIDAY_5, PROGMATIC_HOLIDAY_6, PROGMATIC_FLAGS, PROGMATIC_SAVE_TEMPERATURE,
            PROGMATIC_HEAT_TEMPERATURE, PROGMATIC_OFFSET};

    /**
     * get device type in term of char
     *
     * @param charUUID the uuid to detect which type the bluetooth device contain
     * @return bluetooth devices type which is unknown, comet, progtime and progmatic
     */
    public static int getDeviceTypeFromChar(String charUUID) {
        // A full UUID has 36 characters and passes, while the short ids such as ee00, ef50 or 180a
        // have 4 and return UNKNOWN. The length check also keeps substring(4, 8) in range.
        if (TextUtils.isEmpty(charUUID) || charUUID.length() < 20) return UNKNOWN;
        // characters 4..8 of the uuid: below ee50 is Comet, below ef50 Progmatic, the rest Progtime
        String prefix = charUUID.substring(4, 8).toLowerCase();
        // Matched on the whole string, case-insensitively, before the prefix tests run.
        if (TextUtils.equals(charUUID.toLowerCase(), COMET_READ_COBL_VER)) return COMET_BLUE;
        // This is string comparison on lowercase hex: for 47e9ee2a-... the field is ee2a, which
        // sorts before ee50, so the result is COMET_BLUE, and the firmware UUID at ee40 also lands
        // here. Lowercasing the field keeps this order for upper-case input; without it, EF51
        // would sort before ee50 because 'E' precedes 'e'.
        if (prefix.compareTo("ee50") < 0) return COMET_BLUE;
        // The Progtime service id ef50 doubles as the threshold: ef01 (PROGMATIC_TIME) sorts below
        // it and gives PROGMATIC_BLUE.
        if (prefix.compareTo(PROGTIME_SpecialService) < 0) return PROGMATIC_BLUE;
        // Anything not below ef50 falls through, so ef51 gives PROGTIME_BLUE, as do ef50 itself
        // and any field that sorts higher, such as one starting with f.
        return PROGTIME_BLUE;
    }

}
