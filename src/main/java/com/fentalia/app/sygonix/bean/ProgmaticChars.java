/*
 * Holds one snapshot of a programmable thermostat's settings: the current time, seven day
 * switch-point schedules, six holiday slots, a flag object and three single-byte temperature
 * values. It supports Java serialization with the time field excluded, and it can also be rebuilt
 * from a Parcel through CREATOR, whose constructor reads the fields in a fixed order. The
 * day-schedule methods work as in CometChars and ProgtimeChars. They broadcast the four-periods
 * setting, check that all days agree, and collapse or detect per-day differences with Monday and
 * Saturday as templates.
 */
package com.fentalia.app.sygonix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;
import com.fentalia.app.sygonix.bean.chars.ProgmaticFlag;
import com.fentalia.app.sygonix.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.Time;

import java.io.Serializable;

public class ProgmaticChars implements Serializable {

    /**
     * Changing this value makes instances serialized earlier unreadable, with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1;

    /**
     * CREATOR reads through the Parcel constructor below, so whatever fills the Parcel must write
     * the fields in that constructor's order.
     */
    public static final Parcelable.Creator<ProgmaticChars> CREATOR = new Parcelable.Creator<ProgmaticChars>() {
        @Override
        public ProgmaticChars createFromParcel(Parcel source) {
            return new ProgmaticChars(source);
        }

        @Override
        public ProgmaticChars[] newArray(int size) {
            return new ProgmaticChars[size];
        }
    };

    /**
     * Marked transient, so Java serialization skips it and mTime is null after an object is read
     * back from a stream.
     */
    public transient Time mTime;
    public ProgtimeProgmaticSwitchPoint mondayOrWorkingDay;
    public ProgtimeProgmaticSwitchPoint tuesday;
    public ProgtimeProgmaticSwitchPoint wednesday;
    public ProgtimeProgmaticSwitchPoint thursday;
    public ProgtimeProgmaticSwitchPoint friday;
    public ProgtimeProgmaticSwitchPoint saturdayOrWeekend;
    public ProgtimeProgmaticSwitchPoint sunday;

    public HolidayTemperature holiday1;
    public HolidayTemperature holiday2;
    public HolidayTemperature holiday3;
    public HolidayTemperature holiday4;
    public HolidayTemperature holiday5;
    public HolidayTemperature holiday6;

    public ProgmaticFlag mFlag;

    /**
     * These initializers run before either constructor body; the Parcel constructor then
     * overwrites all three bytes with the values it reads.
     */
    public byte savingTemperature = 32;
    public byte heatingTmperature = 42;
    public byte offset;

    public ProgmaticChars() {
        mondayOrWorkingDay = new ProgtimeProgmaticSwitchPoint();
        tuesday = new ProgtimeProgmaticSwitchPoint();
        wednesday = new ProgtimeProgmaticSwitchPoint();
        thursday = new ProgtimeProgmaticSwitchPoint();
        friday = new ProgtimeProgmaticSwitchPoint();
        saturdayOrWeekend = new ProgtimeProgmaticSwitchPoint();
        sunday = new ProgtimeProgmaticSwitchPoint();

        holiday1 = new HolidayTemperature();
        holiday2 = new HolidayTemperature();
        holiday3 = new HolidayTemperature();
        holiday4 = new HolidayTemperature();
        holiday5 = new HolidayTemperature();
        holiday6 = new HolidayTemperature();

        mFlag = new ProgmaticFlag();
    }

    protected ProgmaticChars(Parcel in) {
        // Read order is the time, the seven day schedules as Parcelables, the six holidays and the
        // flag as Serializables, then the saving, heating and offset bytes. A mismatch with the
        // writer shifts every later field.
        mTime = (Time) in.readSerializable();
        mondayOrWorkingDay = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        tuesday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        wednesday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        thursday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        friday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        saturdayOrWeekend = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());
        sunday = in.readParcelable(ProgtimeProgmaticSwitchPoint.class.getClassLoader());

        holiday1 = (HolidayTemperature) in.readSerializable();
        holiday2 = (HolidayTemperature) in.readSerializable();
        holiday3 = (HolidayTemperature) in.readSerializable();
        holiday4 = (HolidayTemperature) in.readSerializable();
        holiday5 = (HolidayTemperature) in.readSerializable();
        holiday6 = (HolidayTemperature) in.readSerializable();

        mFlag = (ProgmaticFlag) in.readSerializable();

        savingTemperature = in.readByte();
        heatingTmperature = in.readByte();
        offset = in.readByte();
    }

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
     * True only if all seven days report four periods; evaluation stops at the first day that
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
     * When unchecked, Tuesday through Friday become clones of Monday and Sunday a clone of
     * Saturday, so these days share values but not objects.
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
     * Returns false only when Tuesday through Friday equal Monday and Sunday equals Saturday.
     */
    public boolean isIndividualMode() {
        return !mondayOrWorkingDay.isEqualTo(tuesday)
                || !mondayOrWorkingDay.isEqualTo(wednesday)
                || !mondayOrWorkingDay.isEqualTo(thursday)
                || !mondayOrWorkingDay.isEqualTo(friday)
                || !saturdayOrWeekend.isEqualTo(sunday);
    }
}
