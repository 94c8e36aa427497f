/*
 * Holds one in-memory snapshot of a thermostat's settings: a switch-point schedule for each of
 * seven days, eight holiday temperature slots, flags, temperature values and an LCD timer. Every
 * field is created eagerly, so none of them starts null. The methods treat the seven day schedules
 * as one set. They broadcast the four-periods-per-day setting to every day and report it only when
 * all days agree. They also collapse or detect per-day differences, with Monday standing in for
 * working days and Saturday for the weekend.
 */
package com.fentalia.app.sygonix.bean;

import com.fentalia.app.sygonix.bean.chars.CometFlag;
import com.fentalia.app.sygonix.bean.chars.CometSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;
import com.fentalia.app.sygonix.bean.chars.LcdTimer;
import com.fentalia.app.sygonix.bean.chars.Temperature;

public class CometChars {

    public String firmwareVersion;

    public CometSwitchPoint mondayOrWorkingDay = new CometSwitchPoint();
    public CometSwitchPoint tuesday = new CometSwitchPoint();
    public CometSwitchPoint wednesday = new CometSwitchPoint();
    public CometSwitchPoint thursday = new CometSwitchPoint();
    public CometSwitchPoint friday = new CometSwitchPoint();
    public CometSwitchPoint saturdayOrWeekend = new CometSwitchPoint();
    public CometSwitchPoint sunday = new CometSwitchPoint();

    public HolidayTemperature holiday1 = new HolidayTemperature();
    public HolidayTemperature holiday2 = new HolidayTemperature();
    public HolidayTemperature holiday3 = new HolidayTemperature();
    public HolidayTemperature holiday4 = new HolidayTemperature();
    public HolidayTemperature holiday5 = new HolidayTemperature();
    public HolidayTemperature holiday6 = new HolidayTemperature();
    public HolidayTemperature holiday7 = new HolidayTemperature();
    public HolidayTemperature holiday8 = new HolidayTemperature();

    public CometFlag flags = new CometFlag();
    public Temperature temperature = new Temperature();
    public LcdTimer lcdTimer = new LcdTimer();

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
     * True only when every day reports four periods; the && chain stops at the first day that
     * doesn't.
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
     * Unchecking copies Monday into Tuesday through Friday and Saturday into Sunday as clones, so
     * later edits to Monday or Saturday don't carry over to the other days. Checking the box
     * changes nothing.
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
