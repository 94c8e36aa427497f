/*
 * Backs a list of day rows. Each row edits up to four start/end time pairs of a
 * ProgtimeProgmaticSwitchPoint. There are seven rows, one per day, when individualMode is true,
 * and two rows (working day and weekend) when it is false. The constructor picks a ProgtimeChars
 * or ProgmaticChars source from the activity type, getItem reads the day's switch point from it,
 * and getView binds that object's h/m fields onto seek bars and time labels. Seek bar drags and
 * plus/minus long-update events write straight back into the same object. They push or clamp each
 * end so it does not sit behind its start, then report the day index through
 * OnSwitchPointChangeListener.
 */
package com.fentalia.app.sygonix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.ProgmaticChars;
import com.fentalia.app.sygonix.bean.ProgtimeChars;
import com.fentalia.app.sygonix.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.sygonix.bluetooth.MyTextView;
import com.fentalia.app.sygonix.bluetooth.ProgTimeActivity;

/**
 * Rows are days, and getItem returns the chars object's own field, so every edit made in a row
 * mutates that shared object in place rather than anything held by the adapter.
 */
public class ProgmaticSwitchPointAdapter extends BaseAdapter {

    /**
     * Used for string arrays, for runOnUiThread in the button handlers and for the
     * ProgTimeActivity type check in the constructor.
     */
    private final Activity context;
    /**
     * Called after each stored change with the row's day index (0 to 6), not its list row.
     */
    private final OnSwitchPointChangeListener listener;
    /**
     * Set once in the constructor; it picks which chars field getItem and the four-period check
     * read, and the other field stays null.
     */
    private boolean isProgtime = false;
    private ProgtimeChars progtimeChars;
    private ProgmaticChars progmaticChars;

    /**
     * obj must match the activity type: a ProgtimeChars for a ProgTimeActivity, otherwise a
     * ProgmaticChars, or the cast throws ClassCastException.
     */
    public ProgmaticSwitchPointAdapter(Activity context, Object obj, OnSwitchPointChangeListener listener) {
        this.context = context;
        this.listener = listener;
        if(context instanceof ProgTimeActivity){
            isProgtime = true;
            this.progtimeChars = (ProgtimeChars) obj;
        } else {
            this.progmaticChars = (ProgmaticChars) obj;
        }
    }


    /**
     * False (the default) gives two rows, working day and weekend; true gives seven.
     * setHandleOnInvalidatedHeat only stores the flag, so the list has to be refreshed by its
     * owner before getCount's new value shows.
     */
    private boolean individualMode;

    @Override
    public int getCount() {
        // In two-row mode the second list row is remapped to day index 5 when bound, so the row
        // count and the day indices used by getItem differ.
        return this.individualMode ? 7 : 2;
    }

    /**
     * The id is the list row, so in two-row mode the weekend row has id 1 while its data lives at
     * day index 5.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the switch point for day index 0 to 6: 0 is Monday or the working day, 5 is Saturday
     * or the weekend, 6 is Sunday. Returns null for any other index, or when the chosen field is
     * null.
     */
    @Override
    public ProgtimeProgmaticSwitchPoint getItem(int position) {

        ProgtimeProgmaticSwitchPoint mondayOrWeekDay = null;
        ProgtimeProgmaticSwitchPoint tuesday = null;
        ProgtimeProgmaticSwitchPoint wednesday = null;
        ProgtimeProgmaticSwitchPoint thursday = null;
        ProgtimeProgmaticSwitchPoint friday = null;
        ProgtimeProgmaticSwitchPoint saturdayOrWeekend = null;
        ProgtimeProgmaticSwitchPoint sunday = null;

        // Only the matching case assigns, so at most one of the seven locals is non-null after the
        // switch.
        switch (position) {
            case 0:
                mondayOrWeekDay = isProgtime ? progtimeChars.mondayOrWorkingDay : progmaticChars.mondayOrWorkingDay;

                break;
            case 1:
                tuesday = isProgtime ? progtimeChars.tuesday : progmaticChars.tuesday;

                break;
            case 2:
                wednesday = isProgtime ? progtimeChars.wednesday : progmaticChars.wednesday;

                break;
            case 3:
                thursday = isProgtime ? progtimeChars.thursday : progmaticChars.thursday;

                break;
            case 4:
                friday = isProgtime  ? progtimeChars.friday : progmaticChars.friday;

                break;
            case 5:
                saturdayOrWeekend = isProgtime ? progtimeChars.saturdayOrWeekend : progmaticChars.saturdayOrWeekend;

                break;
            case 6:
                sunday = isProgtime ? progtimeChars.sunday : progmaticChars.sunday;

                break;
        }
        // The chain returns whichever local was filled; e.g. position 3 fills thursday, the first
        // three tests fail and thursday is returned.
        if (mondayOrWeekDay != null)
            return mondayOrWeekDay;
        if (tuesday != null)
            return tuesday;
        if (wednesday != null)
            return wednesday;
        if (thursday != null)
            return thursday;
        if (friday != null)
            return friday;
        if (saturdayOrWeekend != null)
            return saturdayOrWeekend;
        // Reached for position 6, and also when no case matched or the matched field was null, in
        // which case sunday is still null and null is returned.
        return sunday;
    }

    /**
     * A new row view is inflated only when no convertView is offered; its ViewHolder is built once
     * and kept as the tag, then rebound on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_point, null);
            // Building the ViewHolder also attaches every seek bar and button listener, so a
            // recycled view keeps its listeners and only its bound day index changes.
            convertView.setTag(new ViewHolder(convertView));
        }
        // Rebinding writes the current day's values into a holder that may have shown another day
        // before.
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Stores the day index in the holder before binding. Every listener of that holder reads it
     * when an event fires, so after recycling the edits go to the day the view now shows.
     */
    private void initializeViews(int position, ViewHolder holder) {
        holder.position = position;
        if (!this.individualMode && position == 1) // in workday/weekend mode the second row is the weekend entry
            holder.position = 5;
        // Binding happens only after holder.position is set, because both getItem and the label
        // choice depend on it.
        initializeViews(holder);
    }

    /**
     * Fills the label, seek bars and time texts for holder.position. The h1..h4/m1..m4 pairs feed
     * the first two start/end rows, and h5..h8/m5..m8 feed the second two.
     */
    private void initializeViews(final ViewHolder holder) {
        int position = holder.position;
        // Precondition: the chars object must hold a switch point for this day, since its fields
        // are read directly below.
        ProgtimeProgmaticSwitchPoint progtimeProgmaticSwitchPoint = getItem(position);
        // Equivalent to individualMode. Day labels index R.array.weeks directly by day index 0..6,
        // so that array needs at least seven entries.
        if (getCount() != 2) {
            final String[] weeks = context.getResources().getStringArray(R.array.weeks);
            holder.weekdayTV.setText(weeks[position]);
        }else {
            // In two-row mode position is 0 or 5 here, which selects entry 0 or entry 1 of the
            // workday/weekend array.
            final String[] workWeek = context.getResources().getStringArray(R.array.workdayAndWeekend);
            if(position == 0) {
                holder.weekdayTV.setText(workWeek[0]);
            }else {
                holder.weekdayTV.setText(workWeek[1]);
            }
        }

        // These setProgress calls are programmatic. The seek bar listeners return early when
        // fromUser is false, so binding neither writes values back nor notifies the listener.
        setProgressAndTv(progtimeProgmaticSwitchPoint.h1, progtimeProgmaticSwitchPoint.m1, holder.seekStart1, holder.startTime1TV);
        setProgressAndTv(progtimeProgmaticSwitchPoint.h2, progtimeProgmaticSwitchPoint.m2, holder.seekEnd1, holder.endTime1TV);
        setProgressAndTv(progtimeProgmaticSwitchPoint.h3, progtimeProgmaticSwitchPoint.m3, holder.seekStart2, holder.startTime2TV);
        setProgressAndTv(progtimeProgmaticSwitchPoint.h4, progtimeProgmaticSwitchPoint.m4, holder.seekEnd2, holder.endTime2TV);

        // The third and fourth pairs are shown only when the source reports four periods per day.
        // Otherwise their container is hidden and h5..h8/m5..m8 are neither drawn nor changed
        // here.
        boolean is4PeriodsPerDay = isProgtime ? progtimeChars.weatherIs4PeriodsPerDay() : progmaticChars.weatherIs4PeriodsPerDay();
        if (is4PeriodsPerDay) {
            holder.dayTimeLL.setVisibility(View.VISIBLE);
            setProgressAndTv(progtimeProgmaticSwitchPoint.h5, progtimeProgmaticSwitchPoint.m5, holder.seekStart3, holder.startTime3TV);
            setProgressAndTv(progtimeProgmaticSwitchPoint.h6, progtimeProgmaticSwitchPoint.m6, holder.seekEnd3, holder.endTime3TV);
            setProgressAndTv(progtimeProgmaticSwitchPoint.h7, progtimeProgmaticSwitchPoint.m7, holder.seekStart4, holder.startTime4TV);
            setProgressAndTv(progtimeProgmaticSwitchPoint.h8, progtimeProgmaticSwitchPoint.m8, holder.seekEnd4, holder.endTime4TV);
        } else {
            holder.dayTimeLL.setVisibility(View.GONE);
        }
    }

    // a minute value of 128 marks an unset switch point
    private void setProgressAndTv(int hours, int minutes, SeekBar progress, TextView time) {
        // Unset points get progress 0 and whatever text numToTime returns for -1.
        if (minutes != 128) {
            // pos is the 10-minute slot of the day; e.g. 7:30 gives 7*6 + 30/10 = 45. Minutes are
            // floored to the slot, so 7:35 also gives 45.
            int pos = hours * 6 + minutes / 10;
            // The seek bar progress is the slot plus one (46 for 7:30), because progress 0 is kept
            // for unset.
            progress.setProgress(hourMinute2Progress(hours, minutes));
            time.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, pos));
        } else {
            progress.setProgress(0);
            time.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, -1));
        }
    }


    /**
     * Converts hour and minute to seek bar progress: 0 for unset or an hour outside 0..24, else
     * slot + 1. E.g. 23:50 gives 23*6 + 5 + 1 = 144. The start drag handlers use it to skip events
     * that would not change the stored value.
     */
    private int hourMinute2Progress(int hour, int minute) {
        // An hour of 24 still passes, so 24:00 maps to 24*6 + 0 + 1 = 145.
        if (minute == 128 || hour < 0 || hour > 24)
            return 0;
        return hour * 6 + minute / 10 + 1;
    }

    /**
     * Inverse of hourMinute2Progress for progress 1 and up; e.g. progress 46 gives (46 - 1) / 6 =
     * 7. Progress 0 gives hour 0, which pairs with minute 128 from getMinuteFromProgress to store
     * an unset point.
     */
    private int getHourFromProgress(int progress) {
        return progress == 0 ? 0 : (progress - 1) / 6;
    }

    /**
     * Progress 46 gives ((46 - 1) % 6) * 10 = 30, completing 7:30. Progress 0 gives 128, the unset
     * marker tested by setProgressAndTv and hourMinute2Progress. Other progress values give 0 to
     * 50 in steps of ten.
     */
    private int getMinuteFromProgress(int progress) {
        return progress == 0 ? 128 : ((progress - 1) % 6) * 10;
    }

    /**
     * Inner, non-static class, so its listeners can reach the adapter's getItem, context, listener
     * and conversion helpers. Holds one row's views and the day index they are bound to.
     */
    private class ViewHolder {
        /**
         * A day index 0..6, not the list row; in two-row mode the second row holds 5. Each handler
         * reads it when its event fires, not when the handler is created.
         */
        public int position;

        /**
         * The listener fields declared further down are field initializers. Java runs those before
         * this constructor body, so they are already non-null when attached below.
         */
        public ViewHolder(View view) {
            this.weekdayTV = (TextView) view.findViewById(R.id.weekday_tv);
            this.dayTimeLL = (LinearLayout) view.findViewById(R.id.day_time_ll);
            this.startTime1TV = (TextView) view.findViewById(R.id.start_time1_tv);
            this.startTime2TV = (TextView) view.findViewById(R.id.start_time2_tv);
            this.startTime3TV = (TextView) view.findViewById(R.id.progmatic_day_starting_time3_tv);
            this.startTime4TV = (TextView) view.findViewById(R.id.progmatic_day_starting_time4_tv);
            this.endTime1TV = (TextView) view.findViewById(R.id.end_time1_tv);
            this.endTime2TV = (TextView) view.findViewById(R.id.end_time2_tv);
            this.endTime3TV = (TextView) view.findViewById(R.id.progmatic_day_end_time3_tv);
            this.endTime4TV = (TextView) view.findViewById(R.id.progmatic_day_end_time4_tv);
            this.subStartTV1 = (MyTextView) view.findViewById(R.id.btn_sub_start1);
            this.subStartTV2 = (MyTextView) view.findViewById(R.id.btn_sub_start2);
            this.subStartTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_start3);
            this.subStartTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_start4);
            this.subEndTV1 = (MyTextView) view.findViewById(R.id.btn_sub_end1);
            this.subEndTV2 = (MyTextView) view.findViewById(R.id.btn_sub_end2);
            this.subEndTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_end3);
            this.subEndTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_sub_end4);
            this.seekStart1 = (SeekBar) view.findViewById(R.id.seekbar_start1);
            this.seekStart2 = (SeekBar) view.findViewById(R.id.seek_bar_start2);
            this.seekStart3 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_start3);
            this.seekStart4 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_start4);
            this.seekEnd1 = (SeekBar) view.findViewById(R.id.seek_bar_end1);
            this.seekEnd2 = (SeekBar) view.findViewById(R.id.seek_bar_end2);
            this.seekEnd3 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_end3);
            this.seekEnd4 = (SeekBar) view.findViewById(R.id.progmatic_seek_bar_end4);
            this.addStartTV1 = (MyTextView) view.findViewById(R.id.btn_add_start1);
            this.addStartTV2 = (MyTextView) view.findViewById(R.id.btn_add_start2);
            this.addStartTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_start3);
            this.addStartTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_start4);
            this.addEndTV1 = (MyTextView) view.findViewById(R.id.btn_add_end1);
            this.addEndTV2 = (MyTextView) view.findViewById(R.id.btn_add_end2);
            this.addEndTV3 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_end3);
            this.addEndTV4 = (MyTextView) view.findViewById(R.id.progmatic_btn_add_end4);
            // Each seek bar gets its own listener object, because the listener hard-codes which
            // h/m pair it writes and which partner bar it checks.
            this.seekStart1.setOnSeekBarChangeListener(this.onSeekBarChangeListenerStart1);
            this.seekStart2.setOnSeekBarChangeListener(this.onSeekBarChangeListenerStart2);
            this.seekStart3.setOnSeekBarChangeListener(this.onSeekBarChangeListenerStart3);
            this.seekStart4.setOnSeekBarChangeListener(this.onSeekBarChangeListenerStart4);
            this.seekEnd1.setOnSeekBarChangeListener(this.onSeekBarChangeListenerEnd1);
            this.seekEnd2.setOnSeekBarChangeListener(this.onSeekBarChangeListenerEnd2);
            this.seekEnd3.setOnSeekBarChangeListener(this.onSeekBarChangeListenerEnd3);
            this.seekEnd4.setOnSeekBarChangeListener(this.onSeekBarChangeListenerEnd4);
            // Minus on start 1 steps the start back one slot, down to progress 0 (unset). It
            // leaves the end alone, since lowering a start cannot move it past its end.
            this.subStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    // The work goes through runOnUiThread, so the seek bar and text updates run on
                    // the UI thread whatever thread delivers onLongUpdate.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart1.getProgress() > 0) {
                                // E.g. progress 46 (7:30) becomes 45, which is stored as 7:20.
                                // Progress 1 becomes 0, which is stored as hour 0 and minute 128.
                                int progress = seekStart1.getProgress() - 1;
                                // Fetched again for the holder's current day, so the edit lands in
                                // the object the row now shows.
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h1 = getHourFromProgress(progress);
                                switchPoint.m1 = getMinuteFromProgress(progress);
                                // Redraws the seek bar and label from the stored values. The
                                // progress event this causes has fromUser false and is ignored.
                                setProgressAndTv(switchPoint.h1, switchPoint.m1, seekStart1, startTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Same as the start 1 handler, for start 2 and h3/m3.
            this.subStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekStart2.getProgress() > 0) {
                                int progress = seekStart2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h3 = getHourFromProgress(progress);
                                switchPoint.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h3, switchPoint.m3, seekStart2, startTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Start 3 counterpart writing h5/m5; its views are visible only in four-period mode.
            this.subStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekStart3.getProgress() > 0) {
                                int progress = seekStart3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h5 = getHourFromProgress(progress);
                                switchPoint.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h5, switchPoint.m5, seekStart3, startTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Start 4 counterpart writing h7/m7.
            this.subStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekStart4.getProgress() > 0) {
                                int progress = seekStart4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h7 = getHourFromProgress(progress);
                                switchPoint.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h7, switchPoint.m7, seekStart4, startTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Minus on end 1 steps back only while the end is above start 1, so the end can reach
            // the start but not go below it. E.g. start 46 and end 47 allow one step to 46, then
            // stop.
            this.subEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekEnd1.getProgress() > seekStart1.getProgress()) {
                                // When the start is 0 and the end is 1, this reaches 0 and the end
                                // is stored as unset.
                                int progress = seekEnd1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h2 = getHourFromProgress(progress);
                                switchPoint.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h2, switchPoint.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // End 2 counterpart writing h4/m4, with start 2 as its floor.
            this.subEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekEnd2.getProgress() > seekStart2.getProgress()) {
                                int progress = seekEnd2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h4 = getHourFromProgress(progress);
                                switchPoint.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h4, switchPoint.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // End 3 counterpart writing h6/m6, with start 3 as its floor.
            this.subEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekEnd3.getProgress() > seekStart3.getProgress()) {
                                int progress = seekEnd3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h6 = getHourFromProgress(progress);
                                switchPoint.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h6, switchPoint.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // End 4 counterpart writing h8/m8, with start 4 as its floor.
            this.subEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            if (seekEnd4.getProgress() > seekStart4.getProgress()) {
                                int progress = seekEnd4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h8 = getHourFromProgress(progress);
                                switchPoint.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h8, switchPoint.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Plus on start 1 steps the start forward one slot, up to the seek bar's max, then
            // pushes end 1 ahead if the start has passed it.
            this.addStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        public void run() {
                            if (seekStart1.getProgress() < seekStart1.getMax()) {
                                int progress = seekStart1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h1 = getHourFromProgress(progress);
                                switchPoint.m1 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h1, switchPoint.m1, seekStart1, startTime1TV);
                                // Compared with the end's progress before any change. An end equal
                                // to the new start is left as it is, so the end may match the
                                // start but not fall behind it.
                                if (progress > seekEnd1.getProgress()) {
                                    // The end goes one slot past the new start, unless the start
                                    // is at max, where both sit at max. E.g. start 46 stepping to
                                    // 47 with end 46 gives end 48.
                                    if (progress < seekEnd1.getMax())
                                        progress++;
                                    switchPoint.h2 = getHourFromProgress(progress);
                                    switchPoint.m2 = getMinuteFromProgress(progress);
                                    setProgressAndTv(switchPoint.h2, switchPoint.m2, seekEnd1, endTime1TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // Start 2 counterpart writing h3/m3 and pushing end 2 (h4/m4).
            this.addStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        public void run() {
                            if (seekStart2.getProgress() < seekStart2.getMax()) {
                                int progress = seekStart2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h3 = getHourFromProgress(progress);
                                switchPoint.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h3, switchPoint.m3, seekStart2, startTime2TV);
                                if (progress > seekEnd2.getProgress()) {
                                    if (progress < seekEnd2.getMax())
                                        progress++;
                                    switchPoint.h4 = getHourFromProgress(progress);
                                    switchPoint.m4 = getMinuteFromProgress(progress);
                                    setProgressAndTv(switchPoint.h4, switchPoint.m4, seekEnd2, endTime2TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }


                    });
                }
            });
            // Start 3 counterpart writing h5/m5 and pushing end 3 (h6/m6).
            this.addStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        public void run() {
                            if (seekStart3.getProgress() < seekStart3.getMax()) {
                                int progress = seekStart3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h5 = getHourFromProgress(progress);
                                switchPoint.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h5, switchPoint.m5, seekStart3, startTime3TV);
                                if (progress > seekEnd3.getProgress()) {
                                    if (progress < seekEnd3.getMax())
                                        progress++;
                                    switchPoint.h6 = getHourFromProgress(progress);
                                    switchPoint.m6 = getMinuteFromProgress(progress);
                                    setProgressAndTv(switchPoint.h6, switchPoint.m6, seekEnd3, endTime3TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }


                    });
                }
            });
            // Start 4 counterpart writing h7/m7 and pushing end 4 (h8/m8).
            this.addStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {

                        public void run() {
                            if (seekStart4.getProgress() < seekStart4.getMax()) {
                                int progress = seekStart4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h7 = getHourFromProgress(progress);
                                switchPoint.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h7, switchPoint.m7, seekStart4, startTime4TV);
                                if (progress > seekEnd4.getProgress()) {
                                    if (progress < seekEnd4.getMax())
                                        progress++;
                                    switchPoint.h8 = getHourFromProgress(progress);
                                    switchPoint.m8 = getMinuteFromProgress(progress);
                                    setProgressAndTv(switchPoint.h8, switchPoint.m8, seekEnd4, endTime4TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }


                    });
                }
            });
            // Plus on end 1 steps forward up to max. No start check is needed, since raising the
            // end keeps it at or after its start.
            this.addEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (seekEnd1.getProgress() < seekEnd1.getMax()) {
                                int progress = seekEnd1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h2 = getHourFromProgress(progress);
                                switchPoint.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h2, switchPoint.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // End 2 counterpart writing h4/m4.
            this.addEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (seekEnd2.getProgress() < seekEnd2.getMax()) {
                                int progress = seekEnd2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h4 = getHourFromProgress(progress);
                                switchPoint.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h4, switchPoint.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // End 3 counterpart writing h6/m6.
            this.addEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (seekEnd3.getProgress() < seekEnd3.getMax()) {
                                int progress = seekEnd3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h6 = getHourFromProgress(progress);
                                switchPoint.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h6, switchPoint.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
            // End 4 counterpart writing h8/m8.
            this.addEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (seekEnd4.getProgress() < seekEnd4.getMax()) {
                                int progress = seekEnd4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                                switchPoint.h8 = getHourFromProgress(progress);
                                switchPoint.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(switchPoint.h8, switchPoint.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Drag handler for start 1. It follows the plus-button rules but jumps to whichever slot
         * the user picks.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart1 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Returns on programmatic setProgress calls, including those from binding and
                // setProgressAndTv, which prevents write-back loops and extra notifications.
                if (!fromUser)
                    return;
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                // Skips the store and the listener call when the dragged slot already matches the
                // stored value, e.g. repeated events at the same progress.
                if (hourMinute2Progress(switchPoint.h1, switchPoint.m1) == progress)
                    return;
                // Progress 0 stores hour 0 and minute 128, so dragging to the far left unsets the
                // start.
                switchPoint.h1 = getHourFromProgress(progress);
                switchPoint.m1 = getMinuteFromProgress(progress);
                // Only the label needs setting, because the seek bar already shows the user's
                // position.
                startTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h1, switchPoint.m1));
                // Same push rule as the plus button: an end behind the new start moves one slot
                // past it, or onto it at max.
                if (progress > seekEnd1.getProgress()) {
                    if (progress < seekEnd1.getMax())
                        progress++;
                    switchPoint.h2 = getHourFromProgress(progress);
                    switchPoint.m2 = getMinuteFromProgress(progress);
                    setProgressAndTv(switchPoint.h2, switchPoint.m2, seekEnd1, endTime1TV);
                }
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * Start 2 drag handler writing h3/m3 and pushing end 2.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart2 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                if (hourMinute2Progress(switchPoint.h3, switchPoint.m3) == progress)
                    return;
                switchPoint.h3 = getHourFromProgress(progress);
                switchPoint.m3 = getMinuteFromProgress(progress);
                startTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h3, switchPoint.m3));
                if (progress > seekEnd2.getProgress()) {
                    if (progress < seekEnd2.getMax())
                        progress++;
                    switchPoint.h4 = getHourFromProgress(progress);
                    switchPoint.m4 = getMinuteFromProgress(progress);
                    setProgressAndTv(switchPoint.h4, switchPoint.m4, seekEnd2, endTime2TV);
                }
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * Start 3 drag handler writing h5/m5 and pushing end 3.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart3 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                if (hourMinute2Progress(switchPoint.h5, switchPoint.m5) == progress)
                    return;
                switchPoint.h5 = getHourFromProgress(progress);
                switchPoint.m5 = getMinuteFromProgress(progress);
                startTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h5, switchPoint.m5));
                if (progress > seekEnd3.getProgress()) {
                    if (progress < seekEnd3.getMax())
                        progress++;
                    switchPoint.h6 = getHourFromProgress(progress);
                    switchPoint.m6 = getMinuteFromProgress(progress);
                    setProgressAndTv(switchPoint.h6, switchPoint.m6, seekEnd3, endTime3TV);
                }
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * Start 4 drag handler writing h7/m7 and pushing end 4.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart4 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                if (hourMinute2Progress(switchPoint.h7, switchPoint.m7) == progress)
                    return;
                switchPoint.h7 = getHourFromProgress(progress);
                switchPoint.m7 = getMinuteFromProgress(progress);
                startTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h7, switchPoint.m7));
                if (progress > seekEnd4.getProgress()) {
                    if (progress < seekEnd4.getMax())
                        progress++;
                    switchPoint.h8 = getHourFromProgress(progress);
                    switchPoint.m8 = getMinuteFromProgress(progress);
                    setProgressAndTv(switchPoint.h8, switchPoint.m8, seekEnd4, endTime4TV);
                }
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * Drag handler for end 1. It clamps the end to start 1 so it cannot be dragged behind it,
         * then stores h2/m2.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd1 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                // Here seekEnd1's progress equals the event's progress. If it is below the start,
                // the start's progress is used and shown instead; e.g. start 46 and a drag to 40
                // give end 46.
                if (seekEnd1.getProgress() < seekStart1.getProgress()) {
                    progress = seekStart1.getProgress();
                    // This setProgress fires onProgressChanged again with fromUser false, and that
                    // call returns at once.
                    seekEnd1.setProgress(progress);
                }
                // Unlike the start handlers, there is no check against the stored value, so each
                // user event stores and notifies.
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                switchPoint.h2 = getHourFromProgress(progress);
                switchPoint.m2 = getMinuteFromProgress(progress);
                endTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h2, switchPoint.m2));
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * End 2 drag handler, clamped to start 2 and writing h4/m4.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd2 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                if (seekEnd2.getProgress() < seekStart2.getProgress()) {
                    progress = seekStart2.getProgress();
                    seekEnd2.setProgress(progress);
                }
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                switchPoint.h4 = getHourFromProgress(progress);
                switchPoint.m4 = getMinuteFromProgress(progress);
                endTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h4, switchPoint.m4));
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * End 3 drag handler, clamped to start 3 and writing h6/m6.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd3 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                if (seekEnd3.getProgress() < seekStart3.getProgress()) {
                    progress = seekStart3.getProgress();
                    seekEnd3.setProgress(progress);
                }
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                switchPoint.h6 = getHourFromProgress(progress);
                switchPoint.m6 = getMinuteFromProgress(progress);
                endTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h6, switchPoint.m6));
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * End 4 drag handler, clamped to start 4 and writing h8/m8.
         */
        private SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd4 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                if (seekEnd4.getProgress() < seekStart4.getProgress()) {
                    progress = seekStart4.getProgress();
                    seekEnd4.setProgress(progress);
                }
                ProgtimeProgmaticSwitchPoint switchPoint = getItem(position);
                switchPoint.h8 = getHourFromProgress(progress);
                switchPoint.m8 = getMinuteFromProgress(progress);
                endTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, switchPoint.h8, switchPoint.m8));
                listener.onSwitchPointChanged(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        /**
         * Holds a weekday name in seven-row mode, or the working day or weekend label in two-row
         * mode.
         */
        private TextView weekdayTV;
        /**
         * Container of the third and fourth pairs; it is gone unless the source reports four
         * periods per day.
         */
        private LinearLayout dayTimeLL;
        private TextView startTime1TV;
        private TextView startTime2TV;

        private TextView startTime3TV;
        private TextView startTime4TV;

        private TextView endTime1TV;
        private TextView endTime2TV;

        private TextView endTime3TV;
        private TextView endTime4TV;

        /**
         * Minus buttons for starts and ends 1..4, followed by plus buttons. All of them act
         * through OnLongUpdateListener callbacks set in the constructor.
         */
        private MyTextView subStartTV1;
        private MyTextView subStartTV2;

        private MyTextView subStartTV3;
        private MyTextView subStartTV4;

        private MyTextView subEndTV1;
        private MyTextView subEndTV2;

        private MyTextView subEndTV3;
        private MyTextView subEndTV4;

        /**
         * Progress is slot + 1, with 0 meaning unset; start k and end k form pair k.
         */
        private SeekBar seekStart1;
        private SeekBar seekStart2;

        private SeekBar seekStart3;
        private SeekBar seekStart4;

        private SeekBar seekEnd1;
        private SeekBar seekEnd2;

        private SeekBar seekEnd3;
        private SeekBar seekEnd4;

        private MyTextView addStartTV1;
        private MyTextView addStartTV2;

        private MyTextView addStartTV3;
        private MyTextView addStartTV4;

        private MyTextView addEndTV1;
        private MyTextView addEndTV2;

        private MyTextView addEndTV3;
        private MyTextView addEndTV4;
    }

    /**
     * Stores individualMode: true for seven day rows, false for two.
     */
    public void setHandleOnInvalidatedHeat(boolean state) {
        this.individualMode = state;
    }


    /**
     * Reported by the adapter after a switch point has been changed in place. The new values are
     * already in the chars object passed to the constructor, under the day index given.
     */
    public interface OnSwitchPointChangeListener {
        void onSwitchPointChanged(int position);
    }
}
