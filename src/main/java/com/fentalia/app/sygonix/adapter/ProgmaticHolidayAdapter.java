/*
 * Shows six editable holiday periods from one ProgmaticChars value, each with a start date and
 * time, an end date and time and a temperature. getView binds a recycled ViewHolder to a position,
 * showData copies that period's values into the labels, and showTimeTemperature wires three click
 * handlers that open wheel pickers. Start and end edits go through a date picker followed by a
 * time dialog, and the end is checked against the start before it is stored. Every accepted edit
 * writes into the shared HolidayTemperature object and then calls OnHolidaySettingChanged with the
 * row position.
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
import com.fentalia.app.sygonix.bean.ProgmaticChars;
import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;

import java.util.Date;

import utils.DialogUtils;
import utils.MyToastUtil;
import utils.WheelPopupWindowUtil;

/**
 * 该类实现了 震假 模式的定制
 */
public class ProgmaticHolidayAdapter extends BaseAdapter {
    /**
     * Every handler edits the holiday objects held here in place, so the caller's ProgmaticChars
     * carries the changes.
     */
    private final ProgmaticChars progmaticValue;
    private BaseActivity activity;
    private OnHolidaySettingChanged listener;
    /**
     * Public and replaced on each start or end click, so it refers to the most recently opened
     * date picker.
     */
    public WheelPopupWindowUtil popupWindowUtil;

    public interface OnHolidaySettingChanged {
        /**
         * Called with the row position after an edit has been written into that row's
         * HolidayTemperature.
         */
        void onHolidaySettingChanged(int pos);
    }

    public ProgmaticHolidayAdapter(BaseActivity activity, ProgmaticChars progmaticValue, OnHolidaySettingChanged listener) {
        this.activity = activity;
        // Field initializers run before the constructor body, so arr is already filled here; slots
        // 0 and 42 receive the off and on labels.
        arr[0] = activity.getString(R.string.off);
        arr[arr.length - 1] = activity.getString(R.string.on);
        this.progmaticValue = progmaticValue;
        this.listener = listener;
    }

    /**
     * 43 entries: the off label, 8.0°C to 28.0°C in 0.5 steps (41 values), then the on label; e.g.
     * index 1 is 8.0°C and index 41 is 28.0°C.
     */
    public String[] arr = {
            "", "8.0°C", "8.5°C", "9.0°C", "9.5°C",
            "10.0°C", "10.5°C", "11.0°C", "11.5°C", "12.0°C", "12.5°C", "13.0°C", "13.5°C",
            "14.0°C", "14.5°C", "15.0°C", "15.5°C", "16.0°C", "16.5°C", "17.0°C", "17.5°C",
            "18.0°C", "18.5°C", "19.0°C", "19.5°C", "20.0°C", "20.5°C", "21.0°C", "21.5°C",
            "22.0°C", "22.5°C", "23.0°C", "23.5°C", "24.0°C", "24.5°C", "25.0°C", "25.5°C",
            "26.0°C", "26.5°C", "27.0°C", "27.5°C", "28.0°C", ""};

    /**
     * Fixed at six to match holiday1 to holiday6 in getItem.
     */
    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public HolidayTemperature getItem(int position) {
        switch (position) {
            case 0:
                return progmaticValue.holiday1;
            case 1:
                return progmaticValue.holiday2;
            case 2:
                return progmaticValue.holiday3;
            case 3:
                return progmaticValue.holiday4;
            case 4:
                return progmaticValue.holiday5;
            case 5:
                return progmaticValue.holiday6;
            // showData uses the result without a null check, so only positions 0 to 5 may reach
            // it.
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_holiday, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        holder = (ViewHolder) convertView.getTag();
        initializeViews(position, holder);
        return convertView;
    }

    private void initializeViews(int position, final ViewHolder holder) {
        // Set first because showData and the click handlers read holder.position, and a recycled
        // holder may have served another row; the handlers read it at click time, so they follow
        // the row now shown.
        holder.position = position;
        // The title is taken from a string array by position, so that array needs at least six
        // entries.
        holder.titleTV.setText(activity.getResources().getStringArray(R.array.Vacations)[position]);
        showDialog(position, holder);
        holder.showData();
    }

    public class ViewHolder {
        private TextView titleTV;
        private RelativeLayout startRL;
        private RelativeLayout endRL;
        private RelativeLayout temperatureRL;
        private TextView startDateTV;
        private TextView endDateTV;
        private TextView startHourTV;
        private TextView endHourTV;
        private TextView temperatureTV;
        public int position;

        public ViewHolder(View view) {
            titleTV = (TextView) view.findViewById(R.id.title_tv);
            startRL = (RelativeLayout) view.findViewById(R.id.progmatic_starting_time1_rl);
            endRL = (RelativeLayout) view.findViewById(R.id.progmatic_end_time1_rl);
            temperatureRL = (RelativeLayout) view.findViewById(R.id.progmatic_temperature1_rl);
            startDateTV = (TextView) view.findViewById(R.id.progmatic_year_starting_time1_tv);
            endDateTV = (TextView) view.findViewById(R.id.progmatic_year_end_time1_tv);
            startHourTV = (TextView) view.findViewById(R.id.progmatic_starting_time1_tv);
            endHourTV = (TextView) view.findViewById(R.id.progmatic_end_time1_tv);
            temperatureTV = (TextView) view.findViewById(R.id.progmatic_temperature1);
        }

        private void showData() {
            // Reads the period for the holder's current position, which initializeViews sets
            // before calling this.
            final HolidayTemperature holidayTimePoint = getItem(position);
            startDateTV.setText(holidayTimePoint.getStartDateStr());
            startHourTV.setText(holidayTimePoint.getStartTimeStr(activity));
            endDateTV.setText(holidayTimePoint.getEndDateStr());
            endHourTV.setText(holidayTimePoint.getEndTimeStr(activity));
            temperatureTV.setText(holidayTimePoint.tempNumToSheShiDu(activity));
        }

    }

    /**
     * Positions 0 to 5 all attach the same handlers; any other position attaches none and leaves
     * whatever a recycled view already had.
     */
    private void showDialog(final int position, final ViewHolder holder) {
        switch (position) {
            case 0:
                showTimeTemperature(holder);
                break;
            case 1:
                showTimeTemperature(holder);
                break;
            case 2:
                showTimeTemperature(holder);
                break;
            case 3:
                showTimeTemperature(holder);
                break;
            case 4:
                showTimeTemperature(holder);
                break;
            case 5:
                showTimeTemperature(holder);
                break;
        }
    }

    private void showTimeTemperature(final ViewHolder holder) {
        holder.startRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new picker that starts at the current date, not at the
                // stored start.
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(final String dateStr) {
                        // The date is stored in data with the time, so a time dialog that is not
                        // confirmed leaves the start as it was.
                        final HolidayTemperature data = getItem(holder.position);
                        activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String timeStr) {
                                super.onPositiveButton(timeStr);
                                holder.startDateTV.setText(dateStr);
                                data.dateStringToNum(dateStr, true);
                                holder.startHourTV.setText(timeStr);
                                data.timeStringToNum(timeStr, true);
                                // Runs after the new start is stored so the data can adjust its
                                // end against that start; the end labels are then read back from
                                // the data rather than from the dialogs.
                                setEndTime(holder, data);
                                listener.onHolidaySettingChanged(holder.position);
                            }
                        });
                    }
                });
            }
        });
        holder.endRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowUtil = new WheelPopupWindowUtil(activity);
                popupWindowUtil.showDate(new Date(), new WheelPopupWindowUtil.PopupCallBack<String>() {
                    @Override
                    public void onPositiveButton(final String dateStr) {
                        final HolidayTemperature data = getItem(holder.position);
                        // The start is read once here, so both checks below compare against the
                        // start as it was when the end date was chosen.
                        final String startDateStr = data.getStartDateStr();
                        final String startTimeStr = data.getStartTimeStr(activity);
                        // The first check pairs the new end date with the start time, so it checks
                        // the date alone and the start day passes.
                        if (isStartTimeNotBiggerThanEndTime(activity, startDateStr, startTimeStr, dateStr, startTimeStr)) {
                            super.onPositiveButton(dateStr);
                            activity.dialog = DialogUtils.showTwoWheelDialog(activity, new DialogUtils.DialogCallBack<String>() {
                                @Override
                                public void onPositiveButton(String timeStr) {
                                    // The new end date is stored with an accepted time; failing here
                                    // leaves the end as it was.
                                    if (isStartTimeNotBiggerThanEndTime(activity, startDateStr, startTimeStr, dateStr, timeStr)) {
                                        super.onPositiveButton(timeStr);
                                        holder.endDateTV.setText(dateStr);
                                        data.dateStringToNum(dateStr, false);
                                        holder.endHourTV.setText(timeStr);
                                        data.timeStringToNum(timeStr, false);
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
        holder.temperatureRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps a second temperature dialog from opening while one is showing; the start
                // and end handlers have no such check.
                if (activity.hasDialogShowing())
                    return;
                activity.dialog = DialogUtils.showOneWheelDialog(activity, arr, new DialogUtils.DialogCallBack<String>() {
                    @Override
                    public void onPositiveButton(String str) {
                        super.onPositiveButton(str);
                        // The label is updated even for an empty choice, while the stored value
                        // and the listener change only for a non-empty one.
                        holder.temperatureTV.setText(str);
                        if (!TextUtils.isEmpty(str)) {
                            // The chosen label, which may be the off or on entry, is turned back
                            // into the stored number by HolidayTemperature.
                            getItem(holder.position).holidayTemperature = HolidayTemperature.string2TempNum(activity, str);
                            listener.onHolidaySettingChanged(holder.position);
                        }

                    }
                });
            }
        });
    }

    private void setEndTime(ViewHolder holder, HolidayTemperature data) {
        data.ifStartTimeLaterSetEndTime10mLater(activity);
        holder.endDateTV.setText(data.getEndDateStr());
        holder.endHourTV.setText(data.getEndTimeStr(activity));
    }

    /**
     * Joins each date and time with a space and compares the strings lexicographically, so the
     * result follows time order only when both share one fixed-width, largest-unit-first format.
     * An empty time or the invalid-time label counts as "00:00", and equal values pass; e.g. on
     * the same date, start 08:30 and end 08:00 give "… 08:00" below "… 08:30", so it returns
     * false.
     */
    private boolean isStartTimeNotBiggerThanEndTime(Context context, String startDateStr, String startTimeStr, String endDateStr, String endTimeStr) {
        startTimeStr = TextUtils.isEmpty(startTimeStr) || TextUtils.equals(startTimeStr, context.getString(R.string.NAL_invalid_time)) ? "00:00" : startTimeStr;
        endTimeStr = TextUtils.isEmpty(endTimeStr) || TextUtils.equals(endTimeStr, context.getString(R.string.NAL_invalid_time)) ? "00:00" : endTimeStr;
        startDateStr += " " + startTimeStr;
        endDateStr += " " + endTimeStr;
        if (endDateStr.compareTo(startDateStr) >= 0) {
            return true;
        }
        return false;
    }
}
