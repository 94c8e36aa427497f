/*
 * Edits the holiday settings of one or more selected profiles. The first selected profile's values
 * are shown in an adapter, and each changed holiday is copied from them to the other selected
 * profiles in mRoom.progmaticValueMap. When the screen is destroyed, all selected profiles are
 * written through bleService. Every selected name must already have an entry in the map.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.widget.ListView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.ProgmaticHolidayAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.ProgmaticChars;

import java.util.ArrayList;

public class ProgmaticHolidayActivity extends BleActivity {
	private ListView progmaticHolidayLV;
	private ProgmaticHolidayAdapter adapter;
	private ProgmaticChars progmaticValue;
	private ArrayList<String> profileNames;

	@Override
	protected void initView() {
		super.initView();
		setView(R.layout.activity_progmatic_holiday);
		this.progmaticHolidayLV = (ListView) findViewById(R.id.progmatic_holiday_lv);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// The first name in this list is the profile that is edited, so the list must hold at
		// least one entry.
		profileNames = (ArrayList<String>) getIntent().getSerializableExtra("EXAR_DATA");
		// progmaticValue is the object stored in the map, not a copy, so the values the listener
		// copies come from the first profile's stored settings.
		progmaticValue = mRoom.progmaticValueMap.get(profileNames.get(0));
	}

	@Override
	protected void fillView() {
		super.fillView();
		setActionBarLeft(R.mipmap.left_back);
		setActionBarTitle(R.string.progmatic_holiday);
		
		adapter = new ProgmaticHolidayAdapter(this, progmaticValue,listener);
		this.progmaticHolidayLV.setAdapter(adapter);
	}

	// copies the changed holiday of the first selected profile to the other selected profiles
	private ProgmaticHolidayAdapter.OnHolidaySettingChanged listener = new ProgmaticHolidayAdapter.OnHolidaySettingChanged() {
		
		@Override
		public void onHolidaySettingChanged(int holidayIndex) {
			// holidayIndex 0 to 5 selects holiday1 to holiday6. Other values change nothing.
			switch (holidayIndex) {
			case 0:
				// Copying starts at index 1 to skip the source profile. clone() gives each other
				// profile its own value instead of a shared reference.
				for (int i = 1; i < profileNames.size(); i ++) {
					String profile = profileNames.get(i);
					mRoom.progmaticValueMap.get(profile).holiday1 = progmaticValue.holiday1.clone();
				}
				break;
			case 1:
				for (int i = 1; i < profileNames.size(); i ++) {
					String profile = profileNames.get(i);
					mRoom.progmaticValueMap.get(profile).holiday2 = progmaticValue.holiday2.clone();
				}
				break;
			case 2:
				for (int i = 1; i < profileNames.size(); i ++) {
					String profile = profileNames.get(i);
					mRoom.progmaticValueMap.get(profile).holiday3 = progmaticValue.holiday3.clone();
				}
				break;
			case 3:
				for (int i = 1; i < profileNames.size(); i ++) {
					String profile = profileNames.get(i);
					mRoom.progmaticValueMap.get(profile).holiday4 = progmaticValue.holiday4.clone();
				}
				break;
			case 4:
				for (int i = 1; i < profileNames.size(); i ++) {
					String profile = profileNames.get(i);
					mRoom.progmaticValueMap.get(profile).holiday5 = progmaticValue.holiday5.clone();
				}
				break;
			case 5:
				for (int i = 1; i < profileNames.size(); i ++) {
					String profile = profileNames.get(i);
					mRoom.progmaticValueMap.get(profile).holiday6 = progmaticValue.holiday6.clone();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		//write the new values to the selected profiles
		bleService.writeProfiles(profileNames);
		if (adapter != null && adapter.popupWindowUtil != null) {
			adapter.popupWindowUtil.dismiss();
		}
		super.onDestroy();
	}
}
