/*
 * Binds a list of day rows to the switch-point records held by either a ProgtimeChars or a
 * ProgmaticChars object; the choice depends on whether the context is a ProgTimeActivity. Each row
 * has up to four start/end time pairs, edited with seek bars and long-press step buttons. getView
 * builds or reuses a ViewHolder and stores in it the day index the row stands for; initializeViews
 * then copies that record's hours and minutes into the bars and labels. When a listener fires, it
 * reads the stored index, writes new hours and minutes straight into the record from getItem, and
 * reports the day index through OnSwitchPointChangeListener. Times move in ten-minute steps, and a
 * bar at progress 0 or a minute of 0x80 means an unset time.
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
 * Each time is held in the record as an hour and minute pair, and on a bar as progress = h * 6 + m
 * / 10 + 1. So progress 1 is 00:00 and progress 0 is kept for an unset time. The private helpers
 * below convert between the two forms.
 */
public class ProgtimeSwitchPointAdapter extends BaseAdapter {
    /**
     * Set once in the constructor and read by getItem and initializeViews to pick the data source.
     * Only the matching one of progtimeChars or progmaticChars is assigned; the other stays null.
     */
    private boolean isProgtime = false;//false:Progmatic, true:Progtime
    private final Activity context;
    private ProgtimeChars progtimeChars;
    private ProgmaticChars progmaticChars;
    /**
     * Called after every edit with the day index 0 to 6, not the list row, so in two-row mode the
     * second row reports 5.
     */
    private final OnSwitchPointChangeListener listener;

    /**
     * false by default, giving two rows: row 0 shows mondayOrWorkingDay and row 1 shows
     * saturdayOrWeekend. true gives one row per day, Monday at 0 through Sunday at 6.
     */
    private boolean individualMode;

    /**
     * chars must be a ProgtimeChars when context is a ProgTimeActivity and a ProgmaticChars
     * otherwise, or the cast throws ClassCastException. The reference itself is kept, so every
     * edit made by the row listeners lands in the caller's object.
     */
    public ProgtimeSwitchPointAdapter(Activity context, Object chars, OnSwitchPointChangeListener listener) {
        this.context = context;
        this.listener = listener;
        if(context instanceof ProgTimeActivity){
            isProgtime = true;
            progtimeChars = (ProgtimeChars)chars;
        }else{
            progmaticChars = (ProgmaticChars)chars;
        }
    }

    @Override
    public int getCount() {
        // Two rows cover working day and weekend; seven cover each day. individualMode is read on
        // each call, so a change of mode shows once the list asks for its rows again.
        return individualMode ? 7 : 2;
    }

    @Override
    public ProgtimeProgmaticSwitchPoint getItem(int i) {
        // Maps a day index to a record field: 0 is Monday or the working day, 5 is Saturday or the
        // weekend, 6 is Sunday. Calls inside this class pass holder.position, which
        // initializeViews has already turned from a row into a day index.
        switch (i) {
            case 0:
                return isProgtime ? progtimeChars.mondayOrWorkingDay : progmaticChars.mondayOrWorkingDay;
            case 1:
                return isProgtime ? progtimeChars.tuesday : progmaticChars.tuesday;
            case 2:
                return isProgtime ? progtimeChars.wednesday : progmaticChars.wednesday;
            case 3:
                return isProgtime ? progtimeChars.thursday : progmaticChars.thursday;
            case 4:
                return isProgtime ? progtimeChars.friday : progmaticChars.friday;
            case 5:
                return isProgtime ? progtimeChars.saturdayOrWeekend : progmaticChars.saturdayOrWeekend;
            case 6:
                return isProgtime ? progtimeChars.sunday : progmaticChars.sunday;
        }
        // Reached for any index outside 0 to 6.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row index serves as the id, since the set of rows is fixed for a given mode.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a newly inflated view gets a ViewHolder, and with it its own listeners, bound once.
        // A recycled view keeps its holder and has only its data refreshed below.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_switch_point, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // Runs for new and recycled views alike, so every bar and label is rewritten from the
        // current record each time the row is shown.
        initializeViews(i, (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(int groupPosition, ViewHolder holder) {
        // The day index is stored in the holder rather than captured by the listeners. Each
        // handler reads it when it fires and so always edits the day the row shows now.
        holder.position = groupPosition;
        // In two-row mode the second row stands for the weekend record at day index 5: row 1
        // becomes position 5, which is saturdayOrWeekend. Row 0 needs no change, since day 0 is
        // already mondayOrWorkingDay.
        if (!individualMode && groupPosition == 1) {
            holder.position = 5;
        }

        // Delegates to the holder-based overload, which reads the day index back from the holder.
        initializeViews(holder);
    }

    private void initializeViews(ViewHolder holder) {
        int position = holder.position;
        // Both the record and the label below are chosen by the holder's day index, so
        // initializeViews must set it before this runs.
        final ProgtimeProgmaticSwitchPoint sp = getItem(position);

        // getCount() is 7 in individual mode, so this branch labels each row from the seven-name
        // array, indexed by day 0 to 6.
        if (getCount() != 2) {
            String[] weekdays = context.getResources().getStringArray(R.array.progtimeWeeks);
            holder.weekdayTV.setText(weekdays[position]);
        } else {
            String[] weekdays = context.getResources().getStringArray(R.array.progtimeWorkdayAndWeekend);
            // In two-row mode the day index is only 0 or 5. Day 0 takes the first of the two names
            // and day 5 the second.
            if (position == 0) {
                holder.weekdayTV.setText(weekdays[0]);
            } else {
                holder.weekdayTV.setText(weekdays[1]);
            }
        }

        // Pairs 1 and 2 are always filled: the first start and end bars take h1/m1 and h2/m2, the
        // second pair takes h3/m3 and h4/m4.
        setProgressAndTv(sp.h1, sp.m1, holder.seekStart1, holder.startTime1TV);

        setProgressAndTv(sp.h2, sp.m2, holder.seekEnd1, holder.endTime1TV);

        setProgressAndTv(sp.h3, sp.m3, holder.seekStart2, holder.startTime2TV);

        setProgressAndTv(sp.h4, sp.m4, holder.seekEnd2, holder.endTime2TV);

        // Pairs 3 and 4 (h5 to h8) are filled and shown only when the active settings object
        // reports four periods per day. Otherwise their container is hidden and those bars are not
        // rewritten here.
        boolean is4Periods = isProgtime ? progtimeChars.weatherIs4PeriodsPerDay() : progmaticChars.weatherIs4PeriodsPerDay();
        if(is4Periods){
            holder.dayTimeLL.setVisibility(View.VISIBLE);
            setProgressAndTv(sp.h5, sp.m5, holder.seekStart3, holder.startTime3TV);
            setProgressAndTv(sp.h6, sp.m6, holder.seekEnd3, holder.endTime3TV);
            setProgressAndTv(sp.h7, sp.m7, holder.seekStart4, holder.startTime4TV);
            setProgressAndTv(sp.h8, sp.m8, holder.seekEnd4, holder.endTime4TV);
        }else{
            holder.dayTimeLL.setVisibility(View.GONE);
        }
    }

    /**
     * Writes one stored time into a bar and its label. Setting progress from code makes the bar's
     * listener see fromUser false, so this never re-enters the edit handlers. A minute of 0x80
     * marks the time as unset: the bar gets progress 0 and numToTime is called with -1.
     */
    private void setProgressAndTv(int h, int m, SeekBar bar, TextView timeTv){
        if(m != 0x80){
            // The label gets the zero-based ten-minute slot, one less than the bar's progress. For
            // example, 07:30 gives slot 7 * 6 + 3 = 45 for the label and progress 46 for the bar.
            // Integer division drops minutes within a slot, so 07:35 also gives slot 45.
            int time10MinIntervalNum = h * 6 + m / 10;
            bar.setProgress(hourMinute2Progress(h, m));
            timeTv.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, time10MinIntervalNum));
        }else{
            bar.setProgress(0);
            timeTv.setText(ProgtimeProgmaticSwitchPoint.numToTime(context, -1));
        }
    }

    /**
     * An unset minute, or an hour outside 0 to 24, yields 0, the unset position. Otherwise the +1
     * offset keeps 00:00 at 1, and 24:00 maps to 24 * 6 + 1 = 145.
     */
    private int hourMinute2Progress(int h, int min) {
        if (min == 0x80 || h < 0 || h > 24)
            return 0;
        return h * 6 + min / 10 + 1;
    }

    /**
     * Removes the +1 offset, then divides by six slots per hour: progress 46 gives 45 / 6 = 7.
     * Progress 0 yields hour 0, which is paired with minute 0x80 from getMinuteFromProgress so the
     * time reads as unset.
     */
    private int getHourFromProgress(int progress) {
        return progress == 0 ? 0x00 : (progress - 1) / 6;
    }

    /**
     * Progress 46 gives (45 % 6) * 10 = 30 minutes. Progress 0 returns the 0x80 marker, which
     * hourMinute2Progress and setProgressAndTv both turn back into progress 0.
     */
    private int getMinuteFromProgress(int progress) {
        return progress == 0 ? 0x80 : (progress - 1) % 6 * 10;
    }

    /**
     * Only stores individualMode. getCount, the row-to-day mapping in initializeViews and the
     * choice of label array pick up the new value when rows are next bound.
     */
    public void setHandleOnInvalidatedHeat(boolean individualMode) {
        this.individualMode = individualMode;
    }

    /**
     * Holds one row's views and the listeners bound to them. Every listener reads the shared
     * position field, so a recycled row edits whichever day it is currently bound to.
     */
    private class ViewHolder {
        /**
         * Day index 0 to 6, rewritten by initializeViews on every bind.
         */
        public int position;

        /**
         * 起始时间Listener
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart1 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made from code, such as setProgressAndTv during a bind, arrive with
                // fromUser false and must not be written back into the record.
                if (!fromUser) {
                    return;
                }
                // Fetched from the holder's current day each time, so a recycled row changes the
                // right record.
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                // A report that lands on the stored slot changes nothing and is skipped, so the
                // listener is not called while a drag stays within one slot.
                if (hourMinute2Progress(sp.h1, sp.m1) == progress)
                    return;
                sp.h1 = getHourFromProgress(progress);
                sp.m1 = getMinuteFromProgress(progress);
                // After a drag to 0 the decoded pair is hour 0 with minute 0x80, the unset marker.
                startTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h1, sp.m1));
                // A start pushed past its end drags the end to the slot after it. For example, a
                // start of 50 with an end of 48 moves the end to 51. At the bar's maximum the end
                // can only equal the start.
                if (progress > seekEnd1.getProgress()) {
                    if (progress < seekEnd1.getMax())
                        ++progress;
                    sp.h2 = getHourFromProgress(progress);
                    sp.m2 = getMinuteFromProgress(progress);
                    setProgressAndTv(sp.h2, sp.m2, seekEnd1, endTime1TV);
                }
                // Reports the day index, not the row, after the record has already been changed in
                // place.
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
         * Same rules as the first start bar, applied to the second pair: h3/m3 is the start, and
         * h4/m4 is the end it pushes.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart2 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                if (hourMinute2Progress(sp.h3, sp.m3) == progress)
                    return;
                sp.h3 = getHourFromProgress(progress);
                sp.m3 = getMinuteFromProgress(progress);
                startTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h3, sp.m3));
                if (progress > seekEnd2.getProgress()) {
                    if (progress < seekEnd2.getMax())
                        ++progress;
                    sp.h4 = getHourFromProgress(progress);
                    sp.m4 = getMinuteFromProgress(progress);
                    setProgressAndTv(sp.h4, sp.m4, seekEnd2, endTime2TV);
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
         * Same rules as the first start bar, applied to the third pair: h5/m5 is the start, and
         * h6/m6 is the end it pushes.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart3 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                if (hourMinute2Progress(sp.h5, sp.m5) == progress)
                    return;
                sp.h5 = getHourFromProgress(progress);
                sp.m5 = getMinuteFromProgress(progress);
                startTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h5, sp.m5));
                if (progress > seekEnd3.getProgress()) {
                    if (progress < seekEnd3.getMax())
                        ++progress;
                    sp.h6 = getHourFromProgress(progress);
                    sp.m6 = getMinuteFromProgress(progress);
                    setProgressAndTv(sp.h6, sp.m6, seekEnd3, endTime3TV);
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
         * Same rules as the first start bar, applied to the fourth pair: h7/m7 is the start, and
         * h8/m8 is the end it pushes.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart4 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                if (hourMinute2Progress(sp.h7, sp.m7) == progress)
                    return;
                sp.h7 = getHourFromProgress(progress);
                sp.m7 = getMinuteFromProgress(progress);
                startTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h7, sp.m7));
                if (progress > seekEnd4.getProgress()) {
                    if (progress < seekEnd4.getMax())
                        ++progress;
                    sp.h8 = getHourFromProgress(progress);
                    sp.m8 = getMinuteFromProgress(progress);
                    setProgressAndTv(sp.h8, sp.m8, seekEnd4, endTime4TV);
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
         * 结束时间Listener
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd1 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // An end dragged below its start snaps back to the start, so an end may equal its
                // start but never come before it. The setProgress here reports fromUser false, so
                // this handler is not run again by it. After a drag, getProgress already equals
                // progress.
                if (seekEnd1.getProgress() < seekStart1.getProgress()) {
                    progress = seekStart1.getProgress();
                    seekEnd1.setProgress(progress);
                }
                // progress is either the dragged value or the clamped start, so the stored end
                // matches what the bar shows. Unlike the start bars, there is no check for an
                // unchanged slot here, so each user report rewrites the end and calls the
                // listener.
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                sp.h2 = getHourFromProgress(progress);
                sp.m2 = getMinuteFromProgress(progress);
                endTime1TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h2, sp.m2));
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
         * Same clamp and write as the first end bar, for the second pair's end h4/m4, checked
         * against seekStart2.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd2 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (seekEnd2.getProgress() < seekStart2.getProgress()) {
                    progress = seekStart2.getProgress();
                    seekEnd2.setProgress(progress);
                }
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                sp.h4 = getHourFromProgress(progress);
                sp.m4 = getMinuteFromProgress(progress);
                endTime2TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h4, sp.m4));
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
         * Same clamp and write as the first end bar, for the third pair's end h6/m6, checked
         * against seekStart3.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd3 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (seekEnd3.getProgress() < seekStart3.getProgress()) {
                    progress = seekStart3.getProgress();
                    seekEnd3.setProgress(progress);
                }
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                sp.h6 = getHourFromProgress(progress);
                sp.m6 = getMinuteFromProgress(progress);
                endTime3TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h6, sp.m6));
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
         * Same clamp and write as the first end bar, for the fourth pair's end h8/m8, checked
         * against seekStart4.
         */
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd4 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (seekEnd4.getProgress() < seekStart4.getProgress()) {
                    progress = seekStart4.getProgress();
                    seekEnd4.setProgress(progress);
                }
                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                sp.h8 = getHourFromProgress(progress);
                sp.m8 = getMinuteFromProgress(progress);
                endTime4TV.setText(ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, sp.h8, sp.m8));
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
         * Shows the day name, or the working-day or weekend name, chosen in initializeViews.
         */
        private TextView weekdayTV;

        /**
         * Container for pairs 3 and 4, shown or hidden on each bind by initializeViews.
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
         * The sub buttons lower and the add buttons raise a bar by one ten-minute slot on each
         * long-update callback.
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
         * Start bars hold the first time of each pair; end bars hold the second, which the
         * handlers keep at or after the start.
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

        /**
         * Looks up every view once and binds all listeners here, so each inflated row has its own
         * listener set and the handlers never look views up again.
         */
        public ViewHolder(View view) {

            weekdayTV = view.findViewById(R.id.weekday_tv);
            dayTimeLL = (LinearLayout) view.findViewById(R.id.day_time_ll);
            startTime1TV = view.findViewById(R.id.start_time1_tv);
            startTime2TV = view.findViewById(R.id.start_time2_tv);
            startTime3TV = view.findViewById(R.id.progmatic_day_starting_time3_tv);
            startTime4TV = view.findViewById(R.id.progmatic_day_starting_time4_tv);
            endTime1TV = view.findViewById(R.id.end_time1_tv);
            endTime2TV = view.findViewById(R.id.end_time2_tv);
            endTime3TV = view.findViewById(R.id.progmatic_day_end_time3_tv);
            endTime4TV = view.findViewById(R.id.progmatic_day_end_time4_tv);

            subStartTV1 = view.findViewById(R.id.btn_sub_start1);
            subStartTV2 = view.findViewById(R.id.btn_sub_start2);
            subStartTV3 = view.findViewById(R.id.progmatic_btn_sub_start3);
            subStartTV4 = view.findViewById(R.id.progmatic_btn_sub_start4);
            subEndTV1 = view.findViewById(R.id.btn_sub_end1);
            subEndTV2 = view.findViewById(R.id.btn_sub_end2);
            subEndTV3 = view.findViewById(R.id.progmatic_btn_sub_end3);
            subEndTV4 = view.findViewById(R.id.progmatic_btn_sub_end4);

            seekStart1 = view.findViewById(R.id.seekbar_start1);
            seekStart2 = view.findViewById(R.id.seek_bar_start2);
            seekStart3 = view.findViewById(R.id.progmatic_seek_bar_start3);
            seekStart4 = view.findViewById(R.id.progmatic_seek_bar_start4);
            seekEnd1 = view.findViewById(R.id.seek_bar_end1);
            seekEnd2 = view.findViewById(R.id.seek_bar_end2);
            seekEnd3 = view.findViewById(R.id.progmatic_seek_bar_end3);
            seekEnd4 = view.findViewById(R.id.progmatic_seek_bar_end4);

            addStartTV1 = view.findViewById(R.id.btn_add_start1);
            addStartTV2 = view.findViewById(R.id.btn_add_start2);
            addStartTV3 = view.findViewById(R.id.progmatic_btn_add_start3);
            addStartTV4 = view.findViewById(R.id.progmatic_btn_add_start4);
            addEndTV1 = view.findViewById(R.id.btn_add_end1);
            addEndTV2 = view.findViewById(R.id.btn_add_end2);
            addEndTV3 = view.findViewById(R.id.progmatic_btn_add_end3);
            addEndTV4 = view.findViewById(R.id.progmatic_btn_add_end4);

            // The bars get their listeners before any bind sets their progress; the fromUser check
            // in each handler filters out those code-driven updates.
            seekStart1.setOnSeekBarChangeListener(onSeekBarChangeListenerStart1);
            seekStart2.setOnSeekBarChangeListener(onSeekBarChangeListenerStart2);

            seekStart3.setOnSeekBarChangeListener(onSeekBarChangeListenerStart3);
            seekStart4.setOnSeekBarChangeListener(onSeekBarChangeListenerStart4);

            seekEnd1.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd1);
            seekEnd2.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd2);

            seekEnd3.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd3);
            seekEnd4.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd4);


            //减小起始时间
            subStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    // The step runs through runOnUiThread because it changes views; it runs at
                    // once when already on the UI thread and is posted otherwise.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lowering stops at 0; a step from 1 to 0 turns the start into the
                            // unset time (minute 0x80). A lower start cannot pass its end, so the
                            // end is left alone.
                            if (seekStart1.getProgress() > 0) {
                                int progress = seekStart1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h1 = getHourFromProgress(progress);
                                sp.m1 = getMinuteFromProgress(progress);
                                // Writing through setProgressAndTv sets the bar from code, so the
                                // start bar's own listener returns at once on fromUser false.
                                setProgressAndTv(sp.h1, sp.m1, seekStart1, startTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-down as the first start, for h3/m3 on seekStart2.
            subStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart2.getProgress() > 0) {
                                int progress = seekStart2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h3 = getHourFromProgress(progress);
                                sp.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h3, sp.m3, seekStart2, startTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-down as the first start, for h5/m5 on seekStart3.
            subStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart3.getProgress() > 0) {
                                int progress = seekStart3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h5 = getHourFromProgress(progress);
                                sp.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h5, sp.m5, seekStart3, startTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-down as the first start, for h7/m7 on seekStart4.
            subStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart4.getProgress() > 0) {
                                int progress = seekStart4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h7 = getHourFromProgress(progress);
                                sp.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h7, sp.m7, seekStart4, startTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            //减小结束时间
            subEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An end steps down only while it is above its start, so this button
                            // can bring it level with the start but not below. For example, with a
                            // start of 40, an end of 41 steps to 40 and then stops.
                            if (seekEnd1.getProgress() > seekStart1.getProgress()) {
                                int progress = seekEnd1.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h2 = getHourFromProgress(progress);
                                sp.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h2, sp.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-down as the first end, for h4/m4, held at or above seekStart2.
            subEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd2.getProgress() > seekStart2.getProgress()) {
                                int progress = seekEnd2.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h4 = getHourFromProgress(progress);
                                sp.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h4, sp.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-down as the first end, for h6/m6, held at or above seekStart3.
            subEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd3.getProgress() > seekStart3.getProgress()) {
                                int progress = seekEnd3.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h6 = getHourFromProgress(progress);
                                sp.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h6, sp.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-down as the first end, for h8/m8, held at or above seekStart4.
            subEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd4.getProgress() > seekStart4.getProgress()) {
                                int progress = seekEnd4.getProgress() - 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h8 = getHourFromProgress(progress);
                                sp.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h8, sp.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            //增加起始时间
            addStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Raising stops at the bar's maximum. From the unset position 0, one
                            // step gives progress 1, which is 00:00.
                            if (seekStart1.getProgress() < seekStart1.getMax()) {
                                int progress = seekStart1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h1 = getHourFromProgress(progress);
                                sp.m1 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h1, sp.m1, seekStart1, startTime1TV);
                                // As with dragging, a start that passes its end pushes the end to
                                // the next slot, or to the same slot when the end is already at
                                // its maximum.
                                if (progress > seekEnd1.getProgress()) {
                                    if (progress < seekEnd1.getMax())
                                        ++progress;
                                    sp.h2 = getHourFromProgress(progress);
                                    sp.m2 = getMinuteFromProgress(progress);
                                    setProgressAndTv(sp.h2, sp.m2, seekEnd1, endTime1TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-up as the first start, for h3/m3, pushing h4/m4 when needed.
            addStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart2.getProgress() < seekStart2.getMax()) {
                                int progress = seekStart2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h3 = getHourFromProgress(progress);
                                sp.m3 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h3, sp.m3, seekStart2, startTime2TV);
                                if (progress > seekEnd2.getProgress()) {
                                    if (progress < seekEnd2.getMax())
                                        ++progress;
                                    sp.h4 = getHourFromProgress(progress);
                                    sp.m4 = getMinuteFromProgress(progress);
                                    setProgressAndTv(sp.h4, sp.m4, seekEnd2, endTime2TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-up as the first start, for h5/m5, pushing h6/m6 when needed.
            addStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart3.getProgress() < seekStart3.getMax()) {
                                int progress = seekStart3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h5 = getHourFromProgress(progress);
                                sp.m5 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h5, sp.m5, seekStart3, startTime3TV);
                                if (progress > seekEnd3.getProgress()) {
                                    if (progress < seekEnd3.getMax())
                                        ++progress;
                                    sp.h6 = getHourFromProgress(progress);
                                    sp.m6 = getMinuteFromProgress(progress);
                                    setProgressAndTv(sp.h6, sp.m6, seekEnd3, endTime3TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-up as the first start, for h7/m7, pushing h8/m8 when needed.
            addStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekStart4.getProgress() < seekStart4.getMax()) {
                                int progress = seekStart4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h7 = getHourFromProgress(progress);
                                sp.m7 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h7, sp.m7, seekStart4, startTime4TV);
                                if (progress > seekEnd4.getProgress()) {
                                    if (progress < seekEnd4.getMax())
                                        ++progress;
                                    sp.h8 = getHourFromProgress(progress);
                                    sp.m8 = getMinuteFromProgress(progress);
                                    setProgressAndTv(sp.h8, sp.m8, seekEnd4, endTime4TV);
                                }
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            //增加结束时间
            addEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An end may rise to the bar's maximum with no check against the
                            // start, since rising cannot put it below the start.
                            if (seekEnd1.getProgress() < seekEnd1.getMax()) {
                                int progress = seekEnd1.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h2 = getHourFromProgress(progress);
                                sp.m2 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h2, sp.m2, seekEnd1, endTime1TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-up as the first end, for h4/m4 on seekEnd2.
            addEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd2.getProgress() < seekEnd2.getMax()) {
                                int progress = seekEnd2.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h4 = getHourFromProgress(progress);
                                sp.m4 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h4, sp.m4, seekEnd2, endTime2TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-up as the first end, for h6/m6 on seekEnd3.
            addEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd3.getProgress() < seekEnd3.getMax()) {
                                int progress = seekEnd3.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h6 = getHourFromProgress(progress);
                                sp.m6 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h6, sp.m6, seekEnd3, endTime3TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });

            // Same step-up as the first end, for h8/m8 on seekEnd4.
            addEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
                @Override
                public void onLongUpdate() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekEnd4.getProgress() < seekEnd4.getMax()) {
                                int progress = seekEnd4.getProgress() + 1;
                                ProgtimeProgmaticSwitchPoint sp = getItem(position);
                                sp.h8 = getHourFromProgress(progress);
                                sp.m8 = getMinuteFromProgress(progress);
                                setProgressAndTv(sp.h8, sp.m8, seekEnd4, endTime4TV);
                                listener.onSwitchPointChanged(position);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Receives the day index 0 to 6 of the record just edited; the record has already been changed
     * in place when this runs.
     */
    public interface OnSwitchPointChangeListener {
        void onSwitchPointChanged(int position);
    }
}
