/*
 * Holds a schedule snapshot for a programmable timer: seven day switch-point schedules, a flag
 * object, a time value and two ints, startDataTransfer and result. The day schedules and flags are
 * created eagerly, while time stays null until it is assigned. Its methods match those in
 * ProgmaticChars. They push the four-periods setting to every day, report it only when all days
 * agree, and copy or compare days with Monday for working days and Saturday for the weekend.
 */
package com.fentalia.app.sygonix.bean;

import com.fentalia.app.sygonix.bean.chars.ProgtimeFlag;
import com.fentalia.app.sygonix.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.Time;

public class ProgtimeChars {

    public int startDataTransfer;
    public Time time;
    public ProgtimeProgmaticSwitchPoint mondayOrWorkingDay = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeProgmaticSwitchPoint tuesday = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeProgmaticSwitchPoint wednesday = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeProgmaticSwitchPoint thursday = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeProgmaticSwitchPoint friday = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeProgmaticSwitchPoint saturdayOrWeekend = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeProgmaticSwitchPoint sunday = new ProgtimeProgmaticSwitchPoint();
    public ProgtimeFlag flags = new ProgtimeFlag();
    public int result;

    public void on4HeatingPeriodsPerDayChanged(boolean is4PeriodsPerDay) {
        mondayOrWorkingDay.on4PeriodsPerDayChange(is4PeriodsPerDay);
        tuesday.on4PeriodsPerDayChange(is4PeriodsPerDay);
        wednesday.on4PeriodsPerDayChange(is4PeriodsPerDay);
        thursday.on4PeriodsPerDayChange(is4PeriodsPerDay);
        friday.on4PeriodsPerDayChange(is4PeriodsPerDay);
        saturdayOrWeekend.on4PeriodsPerDayChange(is4PeriodsPerDay);
        sunday.on4PeriodsPerDayChange(is4PeriodsPerDay);
    }

    /**
     * Short-circuits at the first day that does not report four periods.
     */
    public boolean weatherIs4PeriodsPerDay() {
        return mondayOrWorkingDay.weatherIs4PeriodsPerDay()
                && tuesday.weatherIs4PeriodsPerDay()
                && wednesday.weatherIs4PeriodsPerDay()
                && thursday.weatherIs4PeriodsPerDay()
                && friday.weatherIs4PeriodsPerDay()
                && saturdayOrWeekend.weatherIs4PeriodsPerDay()
                && sunday.weatherIs4PeriodsPerDay();
    }

    /**
     * Uses clones rather than shared references, so editing Monday afterwards leaves Tuesday
     * through Friday unchanged.
     */
    public void onIndividualHeatChanged(boolean checked) {
        if (!checked) {
            tuesday = mondayOrWorkingDay.clone();
            wednesday = mondayOrWorkingDay.clone();
            thursday = mondayOrWorkingDay.clone();
            friday = mondayOrWorkingDay.clone();
            sunday = saturdayOrWeekend.clone();
        }
    }

    /**
     * True as soon as one working day differs from Monday or Sunday differs from Saturday.
     */
    public boolean isIndividualMode() {
        return !mondayOrWorkingDay.isEqualTo(tuesday)
                || !mondayOrWorkingDay.isEqualTo(wednesday)
                || !mondayOrWorkingDay.isEqualTo(thursday)
                || !mondayOrWorkingDay.isEqualTo(friday)
                || !saturdayOrWeekend.isEqualTo(sunday);
    }
}
