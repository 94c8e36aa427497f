/*
 * Edits one holiday period stored in cometChars.holiday1. The single row shows the start and end
 * date and time plus a holiday temperature, and tapping a field opens picker dialogs. Confirmed
 * values go straight into the shared HolidayTemperature, and the row position is reported through
 * OnHolidaySettingChanged after each stored change. End dates and times are checked against the
 * start with a string comparison, and a start change adjusts the end through setEndTime.
 */
package com.fentalia.app.sygonix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BaseActivity;
import com.fentalia.app.sygonix.bean.CometChars;
import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;

import java.util.Date;

import utils.DialogUtils;
import utils.MyToastUtil;
import utils.WheelPopupWindowUtil;

public class HolidayTimeAdapter extends BaseAdapter {

    /**
     * 节假日数量
     */
    private final static int HOLIDAY_COUNT = 1;
    /**
     * Also holds the dialog field in which every wheel dialog opened here is stored.
     */
    private BaseActivity activity;
    private final CometChars cometChars;
    public WheelPopupWindowUtil popupWindowUtil;
    /**
     * Called without a null check after each stored change, so the constructor needs a non-null
     * listener.
     */
    private final HolidayTimeAdapter.OnHolidaySettingChanged listener;
    /**
     * Choices for the temperature wheel. The constructor replaces index 0 and the last index with
     * the localized off and on labels, leaving 41 values between them, from 8.0 to 28.0 °C in 0.5
     * steps.
     */
    public String[] arr = {"",
            "8.0\u00b0C", "8.5\u00b0C", "9.0\u00b0C", "9.5\u00b0C", "10.0\u00b0C",
            "10.5\u00b0C", "11.0\u00b0C", "11.5\u00b0C", "12.0\u00b0C", "12.5\u00b0C",
            "13.0\u00b0C", "13.5\u00b0C", "14.0\u00b0C", "14.5\u00b0C", "15.0\u00b0C",
            "15.5\u00b0C", "16.0\u00b0C", "16.5\u00b0C", "17.0\u00b0C", "17.5\u00b0C",
            "18.0\u00b0C", "18.5\u00b0C", "19.0\u00b0C", "19.5\u00b0C", "20.0\u00b0C",
            "20.5\u00b0C", "21.0\u00b0C", "21.5\u00b0C", "22.0\u00b0C", "22.5\u00b0C",
            "23.0\u00b0C", "23.5\u00b0C", "24.0\u00b0C", "24.5\u00b0C", "25.0\u00b0C",
            "25.5\u00b0C", "26.0\u00b0C", "26.5\u00b0C", "27.0\u00b0C", "27.5\u00b0C",
            "28.0\u00b0C", ""};

    public HolidayTimeAdapter(BaseActivity activity, CometChars cometChars, OnHolidaySettingChanged listener) {
        this.activity = activity;
        this.cometChars = cometChars;
        this.listener = listener;
        // Overwrites the placeholders for this adapter only, since arr is an instance field.
        arr[0] = activity.getString(R.string.off);
        arr[arr.length - 1] = activity.getString(R.string.on);
    }

    @Override
    public int getCount() {
        // Fixed at one row, matching getHoliday, which only has an entry for position 0.
        return HOLIDAY_COUNT;
    }

    @Override
    public Object getItem(int position) {
        switch (position) {
            case 0:
                return cometChars.holiday1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Only a new row builds a ViewHolder; the holder is then read from the tag in both cases,
        // so recycled rows reuse theirs.
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_prog_time_activity, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();
        initializeViews(position, holder);
        return v;
    }

    private void initializeViews(int position, ViewHolder holder) {
        // The label comes from the Vacations string array at the row's index, so that array needs
        // at least HOLIDAY_COUNT entries.
        holder.vacationTV.setText(activity.getResources().getStringArray(R.array.Vacations)[position]);
        HolidayTemperature hd = getHoliday(position);
        // With no holiday object, every field is set to empty text rather than keeping old values.
        holder.startDateTV.setText((hd == null) ? null : hd.getStartDateStr());
        holder.startHourTV.setText((hd == null) ? null : hd.getStartTimeStr(activity));
        holder.endDateTV.setText((hd == null) ? null : hd.getEndDateStr());
        holder.endHourTV.setText((hd == null) ? null : hd.getEndTimeStr(activity));
        holder.temperature.setText((hd == null) ? null : hd.tempNumToSheShiDu(activity));
        holder.position = position;
        // Listeners are attached again on every bind, replacing the previous ones, so they read
        // the holder position set just above.
        showDialog(holder);
    }

    private void showDialog(final ViewHolder holder) {
        holder.startingTimeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap replaces the previous popup helper with a new one; the date wheel opens
                // at today's date, not at the stored start.
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(final String strDate) {
                        super.onPositiveButton(strDate);
                        final HolidayTemperature holiday = getHoliday(holder.position);
                        // The start date is stored and reported with its time, so a time dialog
                        // that is not confirmed leaves the start as it was.
                        activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String textVal) {
                                super.onPositiveButton(textVal);
                                // Date and time are stored together only here, both with the start
                                // flag true. setEndTime then lets the holiday adjust the end
                                // against the new start and shows it before the listener hears of
                                // the change.
                                holder.startDateTV.setText(strDate);
                                holiday.dateStringToNum(strDate, true);
                                holder.startHourTV.setText(textVal);
                                holiday.timeStringToNum(textVal, true);
                                setEndTime(holder, holiday);
                                listener.onHolidaySettingChanged(holder.position);
                            }
                        });
                    }
                });
            }
        });

        holder.endTime1RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(final String strDate) {
                        // The start values are captured once, before either check, so both
                        // comparisons use the start as it was when the date was confirmed.
                        final String startDateStr = getHoliday(holder.position).getStartDateStr();
                        final String startTimeStr = getHoliday(holder.position).getStartTimeStr(activity);
                        // The chosen date is checked with the start time, so the date alone counts
                        // and the start day passes. A rejected date changes nothing and only shows
                        // the toast.
                        if (isStartTimeNotBiggerThanEndTime(activity, startDateStr, startTimeStr, strDate, startTimeStr)) {
                            super.onPositiveButton(strDate);
                            holder.endDateTV.setText(strDate);
                            final HolidayTemperature holiday = getHoliday(holder.position);
                            holiday.dateStringToNum(strDate, false);
                            // An end time now before the start moves to an hour after it.
                            setEndTime(holder, holiday);
                            listener.onHolidaySettingChanged(holder.position);
                            // The time wheel opens only after a date has been accepted.
                            activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                                @Override
                                public void onPositiveButton(String timeStr) {
                                    // The end date has already been stored and reported at this
                                    // point. A rejected time leaves it with the end time setEndTime
                                    // left; an accepted one goes with the date chosen.
                                    if (isStartTimeNotBiggerThanEndTime(activity, startDateStr, startTimeStr, strDate, timeStr)) {
                                        super.onPositiveButton(timeStr);
                                        holder.endDateTV.setText(strDate);
                                        // Stores the date again together with the time, then
                                        // reports a second change for the same position.
                                        holiday.dateStringToNum(strDate, false);
                                        holder.endHourTV.setText(timeStr);
                                        holiday.timeStringToNum(timeStr, false);
                                        listener.onHolidaySettingChanged(holder.position);
                                    } else {
                                        MyToastUtil.showToastShort(activity, R.string.end_time_should_not_early_than_start_time);
                                    }
                                }
                            });
                        } else {
                            MyToastUtil.showToastShort(activity, R.string.end_time_should_not_early_than_start_time);
                        }
                    }
                });
            }
        });

        holder.temperature1RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the tap while the activity reports an open dialog, so repeated taps do
                // not stack wheels.
                if (activity.hasDialogShowing()) {
                    return;
                }
                activity.dialog = DialogUtils.showOneWheelDialog(
                        activity,
                        arr, new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(final String tempStr) {
                                super.onPositiveButton(tempStr);
                                // The label is updated even for an empty choice, but only a
                                // non-empty one is converted by string2TempNum, stored and
                                // reported.
                                holder.temperature.setText(tempStr);
                                if (!TextUtils.isEmpty(tempStr)) {
                                    getHoliday(holder.position).holidayTemperature = HolidayTemperature.string2TempNum(activity, tempStr);
                                    listener.onHolidaySettingChanged(holder.position);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Returns true when the end is at or after the start, by comparing "date time" strings
     * character by character; an empty time or the NAL_invalid_time label counts as "00:00". The
     * result matches real time order only when dates and times are written with fixed width, most
     * significant part first. Example: start on day D at 09:30 and end on D at 09:00 give "D
     * 09:00" before "D 09:30", so false; equal strings give true.
     */
    private boolean isStartTimeNotBiggerThanEndTime(Context context, String startDateStr, String startTimeStr,
                                                    String endDateStr, String endTimeStr) {
        startTimeStr = TextUtils.isEmpty(startTimeStr) || TextUtils.equals(startTimeStr, context.getString(R.string.NAL_invalid_time)) ? "00:00" : startTimeStr;
        endTimeStr = TextUtils.isEmpty(endTimeStr) || TextUtils.equals(endTimeStr, context.getString(R.string.NAL_invalid_time)) ? "00:00" : endTimeStr;
        String startStr = startDateStr + " " + startTimeStr;
        String endStr = endDateStr + " " + endTimeStr;
        return endStr.compareTo(startStr) >= 0;
    }

    /**
     * 设置节假日结束时间
     */
    private void setEndTime(ViewHolder holder, HolidayTemperature holiday) {
        //结束时间在开始时间后10分钟
        holiday.ifStartTimeLaterSetEndTime10mLater(activity);
        // The end is read back from the holiday after the adjustment, so the labels show whatever
        // the holiday now stores, whether it changed or not.
        holder.endDateTV.setText(holiday.getEndDateStr());
        holder.endHourTV.setText(holiday.getEndTimeStr(activity));
    }

    /**
     * 获取某位置的节假日时间设置
     */
    private HolidayTemperature getHoliday(int position) {
        // Only position 0 maps to a holiday; any other position yields null.
        switch (position) {
            case 0:
                return cometChars.holiday1;
        }
        return null;
    }

    public class ViewHolder {
        private TextView vacationTV;
        private TextView endDateTV;
        private TextView endHourTV;
        private RelativeLayout startingTimeRL;
        private RelativeLayout endTime1RL;
        private RelativeLayout temperature1RL;
        private TextView startDateTV;
        private TextView startHourTV;
        private TextView temperature;
        /**
         * Row index written by initializeViews; the click handlers read it when they fire, not
         * when they are created.
         */
        public int position;

        public ViewHolder(View v) {
            startingTimeRL = v.findViewById(R.id.starting_time1_rl);
            endTime1RL = v.findViewById(R.id.end_time1_rl);
            temperature1RL = v.findViewById(R.id.temperature1_rl);
            startDateTV = v.findViewById(R.id.prog_starting_date_tv);
            startHourTV = v.findViewById(R.id.prog_start_hour_tv);
            endDateTV = v.findViewById(R.id.prog_end_date_tv);
            endHourTV = v.findViewById(R.id.prog_end_hour_tv);
            temperature = v.findViewById(R.id.temperature);
            vacationTV = v.findViewById(R.id.vacation_tv);
        }
    }

    /**
     * 节假日数据改变时更新界面
     */
    public interface OnHolidaySettingChanged {
        /**
         * Receives the row position after every change stored into the holiday.
         */
        void onHolidaySettingChanged(int position);
    }
}
