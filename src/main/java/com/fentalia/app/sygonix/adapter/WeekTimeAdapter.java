/*
 * Shows a list of day rows, each editing the on/off switch times of one CometSwitchPoint taken
 * from a shared CometChars, through seek bars and repeating step buttons. getView inflates or
 * reuses a row, and initializeViews fills its labels and bars from the stored times. The listeners
 * built in ViewHolder write user changes straight back into the same CometSwitchPoint and then
 * report the edited item index through OnSwitchPointChangeListener. Seek bar progress 0 means the
 * unset value 255, and any progress p above 0 means the time value p - 1. num2Progress and
 * progress2Num convert between the two scales.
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
import com.fentalia.app.sygonix.bean.CometChars;
import com.fentalia.app.sygonix.bean.chars.CometSwitchPoint;
import com.fentalia.app.sygonix.bluetooth.MyTextView;

/**
 * Rows come either seven per week or as two rows, workday and weekend, chosen by the
 * individualMode flag.
 */
public class WeekTimeAdapter extends BaseAdapter{
	/**
	 * Called after a time in the shared CometChars has been changed in place, so the receiver can
	 * react to the new values.
	 */
	public interface OnSwitchPointChangeListener {
		public void onSwitchPointChanged(int position);
	}
	
	//一周几天
	private boolean individualMode;
	private Activity context;
	/**
	 * Shared with the caller and edited in place by every listener; the adapter keeps no copy of
	 * the times.
	 */
	private CometChars cometChars;
	/**
	 * Receives the item index (0 to 6), not the list row, so in two-row mode the weekend row
	 * reports 5.
	 */
	private final OnSwitchPointChangeListener callBack;
	
	public WeekTimeAdapter(Activity context, CometChars cometChars, OnSwitchPointChangeListener callBack) {
		this.context = context;
		this.cometChars = cometChars;
		this.callBack = callBack;
	}
	
	@Override
	public int getCount() {
		// individualMode starts as false, so the list shows two rows until
		// setHandleOnInvalidatedHeat(true) is called.
		return individualMode ? 7 : 2;
	}
	
	@Override
	public CometSwitchPoint getItem(int position) {
		// Maps an item index to a day field; index 0 doubles as the working-day entry and index 5
		// as the weekend entry.
		switch (position) {
			case 0:
				return cometChars.mondayOrWorkingDay;
			
			case 1:
				return cometChars.tuesday;
				
			case 2:
				return cometChars.wednesday;
			
			case 3:
				return cometChars.thursday;
			
			case 4:
				return cometChars.friday;
				
			case 5:
				return cometChars.saturdayOrWeekend;
				
			case 6:
				return cometChars.sunday;
		}
		// Any index outside 0 to 6 yields null, and the binding code would then fail on field
		// access.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows get a ViewHolder and its listeners; a recycled row keeps its holder and is
		// simply re-bound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_point, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		// Binding runs on every call, so a recycled holder is pointed at the new row's item before
		// any of its listeners fire again.
		initializeViews(position, (ViewHolder) convertView.getTag());
		return convertView;
	}
	
	private void initializeViews(int position, ViewHolder holder) {
		// holder.position is the item index that all of this holder's listeners read when they
		// fire, so it must be updated on every bind.
		holder.position = position;
		// In two-row mode the second row is the weekend, so it is redirected to item 5
		// (saturdayOrWeekend) instead of item 1 (tuesday).
		if (getCount() == 2 && position == 1) {
			holder.position = 5;
		}
		// The list position is passed on separately because the day label still uses the row
		// number, while the data uses the remapped item index.
		initializeViews(position, getItem(holder.position), holder);
	}
	
	private void initializeViews(int position, CometSwitchPoint switchPoint, ViewHolder holder) {
		// In seven-row mode the label comes from the weeks array by row number 0 to 6.
		if (individualMode) {
			String[] workdays = context.getResources().getStringArray(R.array.weeks);
			holder.weekdayTV.setText(workdays[position]);
		} else {
			// In two-row mode row 0 takes the first label and any other row takes the second.
			String[] workdays = context.getResources().getStringArray(R.array.workdayAndWeekend);
			if (position == 0) {
				holder.weekdayTV.setText(workdays[0]);
			} else {
				holder.weekdayTV.setText(workdays[1]);
			}
		}
		// numToTime gives the text shown for each stored value, including the unset value.
		holder.startTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime1));
		holder.endTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime1));
		holder.startTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime2));
		holder.endTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime2));

		// Progress follows the same rule as num2Progress, with validity judged by isDataValid: a
		// value it accepts, such as 30, gives progress 31, and any other value gives progress 0.
		// These setProgress calls are not from the user, so the seek bar listeners return at once
		// and nothing is written back.
		holder.seekStart1.setProgress(switchPoint.isDataValid(switchPoint.startTime1) ? switchPoint.startTime1 + 1 : 0);
		holder.seekStart2.setProgress(switchPoint.isDataValid(switchPoint.startTime2) ? switchPoint.startTime2 + 1 : 0);
		holder.seekEnd1.setProgress(switchPoint.isDataValid(switchPoint.endTime1) ? switchPoint.endTime1 + 1 : 0);
		holder.seekEnd2.setProgress(switchPoint.isDataValid(switchPoint.endTime2) ? switchPoint.endTime2 + 1 : 0);

		// Periods 3 and 4 are shown and bound only when CometChars reports four periods per day.
		if (cometChars.weatherIs4PeriodsPerDay()) {
			holder.dayTimeLL.setVisibility(View.VISIBLE);
			holder.startTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime3));
			holder.startTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime4));
			holder.endTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime3));
			holder.endTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime4));

			holder.seekStart3.setProgress(switchPoint.isDataValid(switchPoint.startTime3) ? switchPoint.startTime3 + 1 : 0);
			holder.seekStart4.setProgress(switchPoint.isDataValid(switchPoint.startTime4) ? switchPoint.startTime4 + 1 : 0);
			holder.seekEnd3.setProgress(switchPoint.isDataValid(switchPoint.endTime3) ? switchPoint.endTime3 + 1 : 0);
			holder.seekEnd4.setProgress(switchPoint.isDataValid(switchPoint.endTime4) ? switchPoint.endTime4 + 1 : 0);
		} else {
			// When hidden, periods 3 and 4 are not re-bound, so a recycled row may hold stale
			// values there until it is shown again.
			holder.dayTimeLL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the seven-row or two-row mode. It does not refresh the list itself, so getCount and the
	 * labels change only when the list next asks the adapter.
	 */
	public void setHandleOnInvalidatedHeat(boolean individualMode) {
		this.individualMode = individualMode;
	}
	
	/**
	 * Holds a row's views and owns every listener for that row; all of them read the item through
	 * the holder's current position.
	 */
	public class ViewHolder {
		private TextView weekdayTV;
		private LinearLayout dayTimeLL;
		private TextView startTime1TV;
		private TextView startTime2TV;
		private TextView startTime3TV;
		private TextView startTime4TV;
		private TextView endTime1TV;
		private TextView endTime2TV;
		private TextView endTime3TV;
		private TextView endTime4TV;
		private MyTextView subStartTV1;
		private MyTextView subStartTV2;
		private MyTextView subStartTV3;
		private MyTextView subStartTV4;
		private MyTextView subEndTV1;
		private MyTextView subEndTV2;
		private MyTextView subEndTV3;
		private MyTextView subEndTV4;
		
		SeekBar seekStart1, seekStart2, seekStart3, seekStart4;
		SeekBar seekEnd1, seekEnd2, seekEnd3, seekEnd4;
		private MyTextView addStartTV1;
		private MyTextView addStartTV2;
		private MyTextView addStartTV3;
		private MyTextView addStartTV4;
		private MyTextView addEndTV1;
		private MyTextView addEndTV2;
		private MyTextView addEndTV3;
		private MyTextView addEndTV4;

		/**
		 * The item index (0 to 6) this holder edits, set in initializeViews on each bind.
		 */
		public int position;

		public ViewHolder(View view) {
			weekdayTV = view.findViewById(R.id.weekday_tv);
			dayTimeLL = view.findViewById(R.id.day_time_ll);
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

			// Listeners are attached once per holder; since they look up getItem(position) each
			// time they fire, they follow the item after recycling.
			seekStart1.setOnSeekBarChangeListener(onSeekBarChangeListenerStart1);
			seekStart2.setOnSeekBarChangeListener(onSeekBarChangeListenerStart2);
			seekStart3.setOnSeekBarChangeListener(onSeekBarChangeListenerStart3);
			seekStart4.setOnSeekBarChangeListener(onSeekBarChangeListenerStart4);

			seekEnd1.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd1);
			seekEnd2.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd2);
			seekEnd3.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd3);
			seekEnd4.setOnSeekBarChangeListener(onSeekBarChangeListenerEnd4);

			// Step-down for start 1 stops at progress 0. For example, progress 1 becomes the value
			// 255 (unset), which setProgressAndTv turns back into progress 0. Start can only move
			// down, so it cannot pass its end.
			subStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					// The change is posted to the UI thread so that seek bar, text and data
					// updates run there whichever thread calls onLongUpdate.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekStart1.getProgress() > 0) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.startTime1 = progress2Num(seekStart1.getProgress() - 1);
								setProgressAndTv(switchPoint.startTime1, seekStart1, startTime1TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Step-up for start 1 stops at the seek bar maximum and pushes end 1 forward when
			// start passes it.
			addStartTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CometSwitchPoint switchPoint = getItem(position);
							if (seekStart1.getProgress() < seekStart1.getMax()) {
								switchPoint.startTime1 = progress2Num(seekStart1.getProgress() + 1);
								setProgressAndTv(switchPoint.startTime1, seekStart1, startTime1TV);

								// Example: start steps to progress 31 while end is at 30. End
								// becomes progress2Num(32), which is 31, and is shown at progress
								// 32, keeping the end after the start.
								if (seekStart1.getProgress() > seekEnd1.getProgress()) {
									// At the maximum, end takes progress2Num(max), which is the
									// same progress as start, since there is no higher step.
									switchPoint.endTime1 = progress2Num(seekStart1.getProgress() == seekStart1.getMax() ? seekStart1.getMax() : seekStart1.getProgress() + 1);
									setProgressAndTv(switchPoint.endTime1, seekEnd1, endTime1TV);
								}
								callBack.onSwitchPointChanged(position);
							}

						}
					});
				}
			});


			// Same as the start 1 step-down, for period 2.
			subStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekStart2.getProgress() > 0) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.startTime2 = progress2Num(seekStart2.getProgress() - 1);
								setProgressAndTv(switchPoint.startTime2, seekStart2, startTime2TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Same as the start 1 step-up, for period 2, pushing end 2 when start 2 passes it.
			addStartTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CometSwitchPoint switchPoint = getItem(position);
							if (seekStart2.getProgress() < seekStart2.getMax()) {
								switchPoint.startTime2 = progress2Num(seekStart2.getProgress() + 1);
								setProgressAndTv(switchPoint.startTime2, seekStart2, startTime2TV);

								if (seekStart2.getProgress() > seekEnd2.getProgress()) {
									switchPoint.endTime2 = progress2Num(seekStart2.getProgress() == seekStart2.getMax() ? seekStart2.getMax() : seekStart2.getProgress() + 1);
									setProgressAndTv(switchPoint.endTime2, seekEnd2, endTime2TV);
								}
								callBack.onSwitchPointChanged(position);

							}
						}
					});
				}
			});


			// Same as the start 1 step-down, for period 3.
			subStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekStart3.getProgress() > 0) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.startTime3 = progress2Num(seekStart3.getProgress() - 1);
								setProgressAndTv(switchPoint.startTime3, seekStart3, startTime3TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Same as the start 1 step-up, for period 3, keeping end 3 after start 3.
			addStartTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CometSwitchPoint switchPoint = getItem(position);
							if (seekStart3.getProgress() < seekStart3.getMax()) {
								switchPoint.startTime3 = progress2Num(seekStart3.getProgress() + 1);
								setProgressAndTv(switchPoint.startTime3, seekStart3, startTime3TV);

								if (seekStart3.getProgress() > seekEnd3.getProgress()) {
									switchPoint.endTime3 = progress2Num(seekStart3.getProgress() == seekStart3.getMax() ? seekStart3.getMax() : seekStart3.getProgress() + 1);
									setProgressAndTv(switchPoint.endTime3, seekEnd3, endTime3TV);
								}
								callBack.onSwitchPointChanged(position);

							}
						}
					});
				}
			});


			// Same as the start 1 step-down, for period 4.
			subStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekStart4.getProgress() > 0) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.startTime4 = progress2Num(seekStart4.getProgress() - 1);
								setProgressAndTv(switchPoint.startTime4, seekStart4, startTime4TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Same as the start 1 step-up, for period 4, keeping end 4 after start 4.
			addStartTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CometSwitchPoint switchPoint = getItem(position);
							if (seekStart4.getProgress() < seekStart4.getMax()) {
								switchPoint.startTime4 = progress2Num(seekStart4.getProgress() + 1);
								setProgressAndTv(switchPoint.startTime4, seekStart4, startTime4TV);

								if (seekStart4.getProgress() > seekEnd4.getProgress()) {
									switchPoint.endTime4 = progress2Num(seekStart4.getProgress() == seekStart4.getMax() ? seekStart4.getMax() : seekStart4.getProgress() + 1);
									setProgressAndTv(switchPoint.endTime4, seekEnd4, endTime4TV);
								}
								callBack.onSwitchPointChanged(position);

							}
						}
					});
				}
			});

			// Step-down for end 1 only works while end is ahead of start, so the end can meet the
			// start but never drop below it.
			subEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd1.getProgress() > seekStart1.getProgress()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime1 = progress2Num(seekEnd1.getProgress() - 1);
								setProgressAndTv(switchPoint.endTime1, seekEnd1, endTime1TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Step-up for end 1 stops at the seek bar maximum; moving the end up cannot break the
			// order, so start is not checked.
			addEndTV1.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd1.getProgress() < seekEnd1.getMax()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime1 = progress2Num(seekEnd1.getProgress() + 1);
								setProgressAndTv(switchPoint.endTime1, seekEnd1, endTime1TV);

								callBack.onSwitchPointChanged(position);
							}

						}
					});
				}
			});


			// Same as the end 1 step-down, for period 2, bounded by start 2.
			subEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd2.getProgress() > seekStart2.getProgress()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime2 = progress2Num(seekEnd2.getProgress() - 1);
								setProgressAndTv(switchPoint.endTime2, seekEnd2, endTime2TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Same as the end 1 step-up, for period 2.
			addEndTV2.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd2.getProgress() < seekEnd2.getMax()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime2 = progress2Num(seekEnd2.getProgress() + 1);
								setProgressAndTv(switchPoint.endTime2, seekEnd2, endTime2TV);

								callBack.onSwitchPointChanged(position);
							}

						}
					});
				}
			});

			// Same as the end 1 step-down, for period 3, bounded by start 3.
			subEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd3.getProgress() > seekStart3.getProgress()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime3 = progress2Num(seekEnd3.getProgress() - 1);
								setProgressAndTv(switchPoint.endTime3, seekEnd3, endTime3TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Same as the end 1 step-up, for period 3.
			addEndTV3.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd3.getProgress() < seekEnd3.getMax()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime3 = progress2Num(seekEnd3.getProgress() + 1);
								setProgressAndTv(switchPoint.endTime3, seekEnd3, endTime3TV);

								callBack.onSwitchPointChanged(position);
							}

						}
					});
				}
			});

			// Same as the end 1 step-down, for period 4, bounded by start 4.
			subEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd4.getProgress() > seekStart4.getProgress()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime4 = progress2Num(seekEnd4.getProgress() - 1);
								setProgressAndTv(switchPoint.endTime4, seekEnd4, endTime4TV);

								callBack.onSwitchPointChanged(position);
							}
						}
					});
				}
			});
			// Same as the end 1 step-up, for period 4.
			addEndTV4.setOnLongUpdateListener(new MyTextView.OnLongUpdateListener() {
				@Override
				public void onLongUpdate() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (seekEnd4.getProgress() < seekEnd4.getMax()) {
								CometSwitchPoint switchPoint = getItem(position);
								switchPoint.endTime4 = progress2Num(seekEnd4.getProgress() + 1);
								setProgressAndTv(switchPoint.endTime4, seekEnd4, endTime4TV);

								callBack.onSwitchPointChanged(position);
							}

						}
					});
				}
			});
		}
		
		/**
		 * Handles dragging of start 1; it mirrors the step buttons, but its upper bound is the
		 * hard-coded progress 145.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart1 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes made in code, from binding or from setProgressAndTv, arrive with
				// fromUser false and are ignored, which avoids writing values back in a loop.
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				int num = progress2Num(progress);
				// An unchanged value returns before the callback, so the receiver is only told
				// about real changes.
				if(switchPoint.startTime1 == num) {
					return;
				}
				switchPoint.startTime1 = num;
				startTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime1));
				
				// Example: start dragged to 50 while end is at 40. End is set to progress 51, so
				// endTime1 becomes 50; at progress 145 the end stays at 145.
				if (progress > seekEnd1.getProgress()) {
					seekEnd1.setProgress(progress == 145 ? 145 : progress + 1);
					switchPoint.endTime1 = progress2Num(seekEnd1.getProgress());
					endTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime1));
				}
				
				callBack.onSwitchPointChanged(position);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		};
		
		/**
		 * Same drag handling as start 1, for period 2.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart2 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				
				CometSwitchPoint switchPoint = getItem(position);
				int num = progress2Num(progress);
				if(switchPoint.startTime2 == num) {
					return;
				}
				switchPoint.startTime2 = num;
				startTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime2));
				
				if (progress > seekEnd2.getProgress()) {
					seekEnd2.setProgress(progress == 145 ? 145 : progress + 1);
					switchPoint.endTime2 = progress2Num(seekEnd2.getProgress());
					endTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime2));
				}
				callBack.onSwitchPointChanged(position);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		};
		
		/**
		 * Same drag handling as start 1, for period 3.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart3 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				int num = progress2Num(progress);
				if(switchPoint.startTime3 == num) {
					return;
				}
				switchPoint.startTime3 = num;
				startTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime3));

				if (progress > seekEnd3.getProgress()) {
					seekEnd3.setProgress(progress == 145 ? 145 : progress + 1);
					switchPoint.endTime3 = progress2Num(seekEnd3.getProgress());
					endTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime3));
				}

				callBack.onSwitchPointChanged(position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
		
		/**
		 * Same drag handling as start 1, for period 4.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerStart4 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				int num = progress2Num(progress);
				if(switchPoint.startTime4 == num) {
					return;
				}
				switchPoint.startTime4 = num;
				startTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.startTime4));

				if (progress > seekEnd4.getProgress()) {
					seekEnd4.setProgress(progress == 145 ? 145 : progress + 1);
					switchPoint.endTime4 = progress2Num(seekEnd4.getProgress());
					endTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime4));
				}

				callBack.onSwitchPointChanged(position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
		
		/**
		 * Handles dragging of end 1, holding it at or after start 1.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd1 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				// Example: end dragged to 20 while start is at 35. Both the bar and the value are
				// reset to progress 35, so endTime1 becomes 34. The setProgress call is not from
				// the user, so it does not re-enter this handler with work to do.
				if (progress < seekStart1.getProgress()) {
					progress = seekStart1.getProgress();
					seekEnd1.setProgress(progress);
				}
				int num = progress2Num(progress);
				// If the clamp leaves the value unchanged, nothing is written and no callback is
				// sent.
				if(switchPoint.endTime1 == num) {
					return;
				}
				switchPoint.endTime1 = num;
				endTime1TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime1));
				callBack.onSwitchPointChanged(position);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		};
		
		/**
		 * Same end clamp as period 1, against start 2.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd2 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				if (progress < seekStart2.getProgress()) {
					progress = seekStart2.getProgress();
					seekEnd2.setProgress(progress);
				}
				int num = progress2Num(progress);
				if(switchPoint.endTime2 == num) {
					return;
				}
				switchPoint.endTime2 = num;
				endTime2TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime2));
				callBack.onSwitchPointChanged(position);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		};

		/**
		 * Same end clamp as period 1, against start 3.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd3 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				if (progress < seekStart3.getProgress()) {
					progress = seekStart3.getProgress();
					seekEnd3.setProgress(progress);
				}
				int num = progress2Num(progress);
				if(switchPoint.endTime3 == num) {
					return;
				}
				switchPoint.endTime3 = num;
				endTime3TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime3));
				callBack.onSwitchPointChanged(position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};

		/**
		 * Same end clamp as period 1, against start 4.
		 */
		SeekBar.OnSeekBarChangeListener onSeekBarChangeListenerEnd4 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				CometSwitchPoint switchPoint = getItem(position);
				if (progress < seekStart4.getProgress()) {
					progress = seekStart4.getProgress();
					seekEnd4.setProgress(progress);
				}
				int num = progress2Num(progress);
				if(switchPoint.endTime4 == num) {
					return;
				}
				switchPoint.endTime4 = num;
				endTime4TV.setText(CometSwitchPoint.numToTime(context, switchPoint.endTime4));
				callBack.onSwitchPointChanged(position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
	}
	
	/**
	 * Shows a stored value on its seek bar and text; setProgress here is not from the user, so the
	 * drag listeners skip it.
	 */
	private void setProgressAndTv(int time, SeekBar seekBar, TextView view) {
		seekBar.setProgress(num2Progress(time));
		view.setText(CometSwitchPoint.numToTime(context, time));
	}
	
	// Progress 0 stands for the unset value 255
	private int num2Progress(int num) {
		return num == 255 ? 0 : num + 1;
	}
	
	/**
	 * The inverse of num2Progress: progress 0 gives 255, and progress 31 gives 30.
	 */
	private int progress2Num(int progress) {
		return progress == 0 ? 255 : progress - 1;
	}
}
