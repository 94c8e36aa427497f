/*
 * Shows a date picker that slides up from the bottom of the activity, with three wheels for year
 * (2000–2099), month and day, and reports the chosen date to a callback as a "yyyy.MM.dd" string.
 * showDate builds the view, seeds the wheels from a Calendar and wires listeners that rebuild the
 * day wheel whenever the year or month changes. The confirm and cancel buttons each invoke the
 * callback and then dismiss. The isShowing flag, set in showDate and cleared in dismiss, blocks a
 * second popup while one is open. isEmpty is a separate static whitespace check.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalia.app.sygonix.widget.MyListItem;
import com.fentalia.app.sygonix.widget.NumericWheelAdapter;
import com.fentalia.app.sygonix.widget.OnWheelChangedListener;
import com.fentalia.app.sygonix.widget.WheelView;

import com.fentalia.app.sygonix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WheelPopupWindowUtil extends  PopupWindow {
	protected TextView btn_ok,btn_cancel;
	private Activity context;  
	private LayoutInflater inflater;
	private View mMenuView;
	/**
	 * Also makes the touch listener ignore events once the popup has been dismissed.
	 */
	private boolean isShowing = false;
	/*年月日*/
	private String selectTime;
	private ArrayList<MyListItem> pList;
	private ArrayList<MyListItem> cList;
	private ArrayList<MyListItem> aList;
	private int pPosition;
	private int cPosition;
	private int aPosition;
	@SuppressLint("InflateParams")
	public WheelPopupWindowUtil(Activity contenxt) {  
		super(contenxt);
		this.context = contenxt;
		inflater = (LayoutInflater) contenxt  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//年月日
	@SuppressLint("InflateParams")
	public void showDate(Date selectDate, final PopupCallBack<String> callBack) {
		// While a popup from an earlier call is still open, this call shows nothing and its
		// callback is never invoked.
		if (isShowing)
			return;
		isShowing = true;
		Date mDate;
		// A null date falls back to the current time.
		if (selectDate == null){
			mDate = new Date();
		} else {
			mDate = selectDate;
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		mMenuView = inflater.inflate(R.layout.popup_wheel_dateyear, null);
		final WheelView wheelView01 = (WheelView) mMenuView
				.findViewById(R.id.wheelView01);
		final WheelView wheelView02 = (WheelView) mMenuView
				.findViewById(R.id.wheelView02);
		final WheelView wheelView03 = (WheelView) mMenuView
				.findViewById(R.id.wheelView03);
		/*year month day*/
		wheelView01.setViewAdapter(new NumericWheelAdapter(context, 2000, 2099, "%d"));
		wheelView01.setCyclic(false);
		// Wheel indices are offsets: year 2024 selects index 24, the month index equals the
		// 0-based Calendar.MONTH, and the day index is the day minus one.
		wheelView01.setCurrentItem(calendar.get(Calendar.YEAR) - 2000);
		wheelView02.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
		wheelView02.setCyclic(true);
		wheelView02.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day count comes from the seeded month, for example 29 for February 2024.
		wheelView03.setViewAdapter(new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		wheelView03.setCyclic(true);
		wheelView03.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		/*配置*/
		OnWheelChangedListener yearMonthListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year = wheelView01.getCurrentItem() + 2000;
				int month = wheelView02.getCurrentItem() + 1;
				int day = wheelView03.getCurrentItem() + 1;
				selectTime = String.format("%d.%02d.%02d", year,month,day);
				// keep the day valid so the month does not roll over
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month-1);
				// Rebuilds the day wheel for the new month, for example with 28 entries for
				// February 2023 or 31 for March.
				wheelView03.setViewAdapter(new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			};
		};
		// Only the string is refreshed here, because moving the day wheel never changes the day
		// count.
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year = wheelView01.getCurrentItem() + 2000;
				int month = wheelView02.getCurrentItem() + 1;
				int day = wheelView03.getCurrentItem() + 1;
				selectTime = String.format("%d.%02d.%02d", year,month,day);
			};
		};
		wheelView01.addChangingListener(yearMonthListener);
		wheelView02.addChangingListener(yearMonthListener);
		wheelView03.addChangingListener(dayListener);
		
		// Cancel passes null to onNegativeButton. Both buttons dismiss the popup, which clears
		// isShowing.
		mMenuView.findViewById(R.id.room1_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callBack != null)
					callBack.onNegativeButton(null);
				dismiss();
			}
		});
		mMenuView.findViewById(R.id.room1_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The string is rebuilt from the wheels, so a value is produced even if no wheel
				// was moved. For example, indices 24, 1 and 8 give "2024.02.09".
				int year = wheelView01.getCurrentItem() + 2000;
				int month = wheelView02.getCurrentItem() + 1;
				int day = wheelView03.getCurrentItem() + 1;
				selectTime = String.format("%d.%02d.%02d", year,month,day);
				 if (callBack != null)
					callBack.onPositiveButton(selectTime);
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.WheelAnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing)
					return false;
				// A touch released above the top of wheel_container, which is outside the wheel
				// area, closes the popup. Every touch is consumed while the popup is shown.
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Anchored to the activity's decor view at bottom centre, at full width and content
		// height.
		showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	@Override
	public void dismiss() {
		// The flag is cleared before super.dismiss so that showDate can run again.
		isShowing = false;
		super.dismiss();
	}

	@SuppressWarnings("rawtypes")
	public static class PopupCallBack<T> {
		public void onPositiveButton(T selectJson) {}
		public void onNegativeButton(Object object) {}
		public void onButton(Object object, int index) {}
		public void onPositiveButton(T json1, T json2) {}
		public void onPositiveButton(T json1, T json2, T json3) {}
	}
	
	/** 是否为空 */
	public static boolean isEmpty(String text) {
		// Returns true for null, "" or text made only of spaces, tabs, CR and LF. The first other
		// character returns false, so " \t" is empty and " a" is not.
		if (text != null && !"".equals(text)) {
			for (int pos = 0; pos < text.length(); ++pos) {
				switch (text.charAt(pos)) {
					default:
						return false;
					case ' ':
					case '\t':
					case '\r':
					case '\n':
						break;
				}
			}
		}
		return true;
	}
}
