/*
 * Edits the programme settings shared by one or more profiles whose names arrive in the
 * "EXAR_DATA" intent extra. loadData picks the first name's ProgmaticChars from
 * mRoom.progmaticValueMap. That entry drives the toggles and the switch-point list, so fillView
 * needs loadData to have run first. Each toggle click writes the new setting into every named
 * profile's entry in that same map. The adapter edits the first profile's days, and changeListener
 * copies each edited day to the other profiles. onDestroy hands the whole name list to
 * bleService.writeProfiles.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.ProgmaticSwitchPointAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.ProgmaticChars;

import java.util.ArrayList;

public class ProgmaticSettingsActivity extends BleActivity{

    private ListView pointLV;
    private ToggleButton progmaticChildLock, progmaticHeatingToggle, progmaticIndividualToggle;

    /**
     * Every change made on this screen is applied to each name in this list, not only the first.
     */
    private ArrayList<String> profileNames;
    /**
     * This is the first profile's entry in the map, not a copy; it is what the screen shows and
     * what changeListener copies days from.
     */
    private ProgmaticChars progmaticValue;
    private TextView progmaticHeatingTV, progmaticHolidayTV;

    private ProgmaticSwitchPointAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progmatic_settings);

        progmaticHeatingTV = findViewById(R.id.progmatic_heating_temperature_tv);
        progmaticHolidayTV = findViewById(R.id.progmatic_holiday_tv);

        progmaticChildLock = findViewById(R.id.progmatic_toggle_child_lock);
        progmaticHeatingToggle = findViewById(R.id.progmatic_toggle_heating);
        progmaticIndividualToggle = findViewById(R.id.progmatic_toggle_individual);

        pointLV = findViewById(R.id.progmatic_point_lv);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The list must hold at least one name, since get(0) throws on an empty list.
        profileNames = (ArrayList<String>) getIntent().getSerializableExtra("EXAR_DATA");
        progmaticValue = mRoom.progmaticValueMap.get(profileNames.get(0));
    }

    @Override
    protected void fillView() {
        super.fillView();

        setActionBarLeft(R.mipmap.left_back);
        setActionBarTitle(R.string.progmatic);

        // Only the first profile sets the initial toggle states; other profiles can differ until a
        // toggle click overwrites them all with one value.
        progmaticChildLock.setChecked(progmaticValue.mFlag.childProof);

        if (progmaticValue.weatherIs4PeriodsPerDay())
            progmaticHeatingToggle.setChecked(true);
        else
            progmaticHeatingToggle.setChecked(false);

        // The same flag checks the toggle and sets the adapter's mode, so the two agree from the
        // start.
        boolean isHandleOnInvalidated = progmaticValue.isIndividualMode();
        progmaticIndividualToggle.setChecked(isHandleOnInvalidated);
        // The adapter gets the first profile's entry to edit and the listener to report which day
        // changed.
        adapter = new ProgmaticSwitchPointAdapter(this, progmaticValue, changeListener);
        adapter.setHandleOnInvalidatedHeat(isHandleOnInvalidated);

        pointLV.setAdapter(adapter);

        progmaticHeatingTV.setOnClickListener(this);
        progmaticHolidayTV.setOnClickListener(this);
        progmaticChildLock.setOnClickListener(this);
        progmaticHeatingToggle.setOnClickListener(this);
        progmaticIndividualToggle.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Passes every named profile to bleService.writeProfiles, so changes made here in memory
        // are handed over when the screen closes.
        bleService.writeProfiles(profileNames);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both sub-screens get the same name list, so their edits also cover every profile.
            case R.id.progmatic_heating_temperature_tv:
                //每个时段的加热，降温，还原温度设置
                gotoActivity(this, ProgmaticTemperatureActivity.class, profileNames);
                break;
            case R.id.progmatic_holiday_tv:
                //假期预设
                gotoActivity(this, ProgmaticHolidayActivity.class, profileNames);
                break;
            case R.id.progmatic_toggle_child_lock:
                //儿童锁定
                for (String profileName : profileNames) {
                    mRoom.progmaticValueMap.get(profileName).mFlag.childProof = progmaticChildLock.isChecked();
                }
                break;
            case R.id.progmatic_toggle_heating:
                for (String profileName : profileNames) {
                    mRoom.progmaticValueMap.get(profileName).on4HeatingPeriodsPerDayChanged(progmaticHeatingToggle.isChecked());
                }
                // The list shows progmaticValue, which is one of the entries just changed, so it
                // must be redrawn.
                adapter.notifyDataSetChanged();
                break;
            case R.id.progmatic_toggle_individual:
                //单独设置是否开启
                if (!progmaticIndividualToggle.isChecked()) {
                    for (String profileName : profileNames) {
                        mRoom.progmaticValueMap.get(profileName).onIndividualHeatChanged(false);
                    }
                }
                adapter.setHandleOnInvalidatedHeat(progmaticIndividualToggle.isChecked());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter edits the first profile's day directly; this gives each profile its own copy of
     * that day. Indexes run 0 to 6, Monday to Sunday, and any other index is ignored.
     */
    private ProgmaticSwitchPointAdapter.OnSwitchPointChangeListener changeListener = new ProgmaticSwitchPointAdapter.OnSwitchPointChangeListener() {
        @Override
        public void onSwitchPointChanged(int index) {
            switch (index) {
                // Monday, or the working day, is copied even when there is only one profile. When
                // the adapter reports exactly two rows, individual heat is also cleared in each
                // profile.
                case 0: //周一
                    for (String profileName : profileNames) {
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.mondayOrWorkingDay = progmaticValue.mondayOrWorkingDay.clone();
                        if (adapter.getCount() == 2) {
                            progmaticChars.onIndividualHeatChanged(false);
                        }
                    }
                    break;
                // Tuesday to Friday and Sunday are copied only when there is more than one
                // profile. With one profile, progmaticValue already is that profile's entry, so
                // there is nothing to copy.
                case 1: //周二
                    if (profileNames.size() > 1) {
                        for (String profileName : profileNames) {
                            mRoom.progmaticValueMap.get(profileName).tuesday = progmaticValue.tuesday.clone();
                        }
                    }
                    break;
                case 2:
                    if (profileNames.size() > 1) {
                        for (String profileName : profileNames) {
                            mRoom.progmaticValueMap.get(profileName).wednesday = progmaticValue.wednesday.clone();
                        }
                    }
                    break;
                case 3:
                    if (profileNames.size() > 1) {
                        for (String profileName : profileNames) {
                            mRoom.progmaticValueMap.get(profileName).thursday = progmaticValue.thursday.clone();
                        }
                    }
                    break;
                case 4:
                    if (profileNames.size() > 1) {
                        for (String profileName : profileNames) {
                            mRoom.progmaticValueMap.get(profileName).friday = progmaticValue.friday.clone();
                        }
                    }
                    break;
                // Saturday, or the weekend, follows the same rule as Monday: it is always copied,
                // and individual heat is cleared when the adapter has two rows.
                case 5: //周六
                    for (String profileName : profileNames) {
                        ProgmaticChars progmaticChars = mRoom.progmaticValueMap.get(profileName);
                        progmaticChars.saturdayOrWeekend = progmaticValue.saturdayOrWeekend.clone();
                        if (adapter.getCount() == 2) {
                            progmaticChars.onIndividualHeatChanged(false);
                        }
                    }
                    break;
                case 6:
                    if (profileNames.size() > 1) {
                        for (String profileName : profileNames) {
                            mRoom.progmaticValueMap.get(profileName).sunday = progmaticValue.sunday.clone();
                        }
                    }
                    break;
            }
        }
    };
}
