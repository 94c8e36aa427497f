/*
 * Shows a room's weekly heating schedule and its settings toggles, and keeps them in step with the
 * thermostat over BLE. Once Bluetooth and location are enabled, it reads the flags characteristic
 * and the seven daily switch-point characteristics, and the replies refresh the toggles through
 * handleMessage. User actions first change the shared mRoom.cometValues model and then queue
 * delayed characteristic writes through bleService. Before each batch of writes, waitWriteComplete
 * is set to the number of expected writes, which is the writes per device times the number of
 * available devices. The rows open sub-screens for temperature, window protection and holiday, and
 * the finish action closes this screen and broadcasts "finish".
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.WeekTimeAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.util.ArrayList;

public class SettingActivity extends BleActivity {

    private RelativeLayout heatingRL;
    private RelativeLayout holidayRL;
    private RelativeLayout openProtectRL;

    private ToggleButton toggleHeating;
    private ToggleButton toggleIndividual;
    private ToggleButton toggleChildLock;

    private ListView weekLV;
    private WeekTimeAdapter adapter;
    // number of switch point characteristics received since the last read
    private int hasReceivedSwitchPoint = 0;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.setting_activity);
        heatingRL = (RelativeLayout) findViewById(R.id.heating_temperature);
        holidayRL = (RelativeLayout) findViewById(R.id.settings_holiday);
        openProtectRL = (RelativeLayout) findViewById(R.id.open_protect);

        toggleHeating = (ToggleButton) findViewById(R.id.toggle_heating);
        toggleIndividual = (ToggleButton) findViewById(R.id.toggle_individual);
        toggleChildLock = (ToggleButton) findViewById(R.id.toggle_child_lock);

        weekLV = (ListView) findViewById(R.id.week_lv);
    }

    @Override
    protected void fillView() {
        super.fillView();
        // Without a room, nothing is wired: no title, adapter or click listeners are set.
        if (mRoom == null) {
            return;
        }
        setActionBarTitle(mRoom.getText());
        setActionBarRightText(getString(R.string.finish));
        rightTV.setTextColor(getResources().getColor(R.color.white));
        doHiddenRightAction();
        setActionBarLeft(R.mipmap.left_back);

        // The adapter works on the same cometValues object that onClick and handleMessage change,
        // so notifyDataSetChanged is enough to show their edits.
        adapter = new WeekTimeAdapter(this, mRoom.cometValues,
                switchPointChangeListener);

        weekLV.setAdapter(adapter);

        heatingRL.setOnClickListener(this);
        holidayRL.setOnClickListener(this);
        openProtectRL.setOnClickListener(this);

        toggleHeating.setOnClickListener(this);
        toggleIndividual.setOnClickListener(this);
        toggleChildLock.setOnClickListener(this);

    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        finishAndBroadcastFinish();
    }

    /**
     * finish current activity and broadcast "finish" so that other
     * activities close as well
     */
    private void finishAndBroadcastFinish() {
        finish();
        Intent intent = new Intent();
        intent.setAction("finish");
        sendBroadcast(intent);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // The reads are queued only when at least one device is available; a null or empty list
        // returns without reading anything.
        ArrayList<DeviceDetailsBean> connDevices = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (connDevices == null || connDevices.size() == 0) {
            return;
        } else {
            // The counter is reset so that the seven switch-point replies of this batch are
            // counted from zero in handleMessage.
            hasReceivedSwitchPoint = 0;
            // reading charc
            bleService.readCharacteristic(GermanyUuids.COMET_FLAGS);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_MONDAY);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_TUESDAY);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_THURSDAY);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_FRIDAY);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_SATURDAY);
            bleService.readCharacteristic(GermanyUuids.COMET_SWITCH_POINT_SUNDAY);

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.heating_temperature:
                gotoActivity(SettingActivity.this, SettingTemperature.class);
                break;
            case R.id.open_protect:
                gotoActivity(SettingActivity.this, ProtectWindowActivity.class);
                break;
            case R.id.settings_holiday:
                gotoActivity(SettingActivity.this, HolidayActivity.class);
                break;
            case R.id.toggle_child_lock:
                // The new child-lock state is stored in the model first, because the write then
                // sends the model's flags.
                mRoom.cometValues.flags.childProtected = toggleChildLock.isChecked();
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_FLAGS);

                break;
            case R.id.toggle_heating:
                mRoom.cometValues.on4HeatingPeriodsPerDayChanged(toggleHeating.isChecked());
                adapter.notifyDataSetChanged();
                // Every day is rewritten, 7 writes per device; for example, 2 available devices
                // give 7 * 2 = 14 expected writes.
                int count = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size();
                waitWriteComplete = 7 * count;
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_MONDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_TUESDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_THURSDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_FRIDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_SATURDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_SUNDAY);
                break;
            case R.id.toggle_individual:
                // Switching individual mode off copies the schedule through
                // onIndividualHeatChanged(false), then writes Tuesday to Friday and Sunday, which
                // is 5 writes per device. Switching it on writes nothing and only changes the
                // adapter's mode.
                if (!toggleIndividual.isChecked()) {
                    mRoom.cometValues.onIndividualHeatChanged(false);
                    count = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size();
                    waitWriteComplete = 5 * count;

                    bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_TUESDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_THURSDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_FRIDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_SUNDAY);
                }
                // The adapter's mode follows the toggle in both directions, so the list redraws to
                // match.
                adapter.setHandleOnInvalidatedHeat(toggleIndividual.isChecked());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt mGatt, BluetoothDevice mDevice,
                                                boolean isConnected) {
        // The first device in the room's list is checked for null. A disconnect then clears the
        // expected-write count before the base class handles the status change.
        DeviceDetailsBean device = mRoom.getCometBlueList().get(0);
        if (device != null) {
            if (!isConnected) {
                waitWriteComplete = 0;
            }
        }
        super.uiDeviceConnectionStatusChanged(mGatt, mDevice, isConnected);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message UI_NEW_VALUE_FOR_CHARACTERISTIC carries a characteristic UUID in obj.
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String uuid = (String) msg.obj;
                switch (uuid) {
                    case GermanyUuids.COMET_SWITCH_POINT_MONDAY:
                    case GermanyUuids.COMET_SWITCH_POINT_TUESDAY:
                    case GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY:
                    case GermanyUuids.COMET_SWITCH_POINT_THURSDAY:
                    case GermanyUuids.COMET_SWITCH_POINT_FRIDAY:
                    case GermanyUuids.COMET_SWITCH_POINT_SATURDAY:
                    case GermanyUuids.COMET_SWITCH_POINT_SUNDAY:
                        // Any switch-point reply is counted, duplicates included. From the seventh
                        // reply onward, every further reply refreshes the toggles again.
                        hasReceivedSwitchPoint++;
                        if (hasReceivedSwitchPoint >= 7) {
                            // The heating toggle mirrors weatherIs4PeriodsPerDay, and the
                            // individual toggle and the adapter mode mirror isIndividualMode.
                            if (mRoom.cometValues.weatherIs4PeriodsPerDay()) {
                                toggleHeating.setChecked(true);
                            } else {
                                toggleHeating.setChecked(false);
                            }
                            boolean individualMode = mRoom.cometValues.isIndividualMode();
                            toggleIndividual.setChecked(individualMode);
                            adapter.setHandleOnInvalidatedHeat(individualMode);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case GermanyUuids.COMET_FLAGS:
                        // The child-lock toggle is set only when the model and its flags exist;
                        // otherwise it keeps its current state.
                        if (mRoom.cometValues != null && mRoom.cometValues.flags != null) {
                            toggleChildLock.setChecked(mRoom.cometValues.flags.childProtected);
                        }
                        break;
                }
                break;
            case DISMISS_LOADING_DIALOG:
                dismissLoadingDialog();
                break;
            // All other message kinds, such as connection events, are left to the base activity.
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * The adapter calls this listener with the index of the edited row, and the index picks the
     * day characteristic to write. Rows 0 to 6 map to Monday to Sunday. Sunday is the starting
     * value, so row 6 needs no assignment, and any other index sets null so that nothing is
     * written.
     */
    private WeekTimeAdapter.OnSwitchPointChangeListener switchPointChangeListener = new WeekTimeAdapter.OnSwitchPointChangeListener() {

        @Override
        public void onSwitchPointChanged(int item) {
            int count = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size();
            // One write per device by default, for the single day written at the end.
            waitWriteComplete = count * 1;
            String uuidString = GermanyUuids.COMET_SWITCH_POINT_SUNDAY;
            switch (item) {
                case 0:
                    // When the list has exactly 2 rows, an edit to row 0 is also copied to Tuesday
                    // to Friday. Those 4 writes plus Monday's make 5 per device; for example, 3
                    // devices give 15.
                    if (adapter.getCount() == 2) {
                        mRoom.cometValues.onIndividualHeatChanged(false);
                        count = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size();
                        waitWriteComplete = count * 5;

                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_TUESDAY);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_THURSDAY);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_FRIDAY);
                    }
                    uuidString = GermanyUuids.COMET_SWITCH_POINT_MONDAY;
                    break;
                case 1:
                    uuidString = GermanyUuids.COMET_SWITCH_POINT_TUESDAY;
                    break;
                case 2:
                    uuidString = GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY;
                    break;
                case 3:
                    uuidString = GermanyUuids.COMET_SWITCH_POINT_THURSDAY;
                    break;
                case 4:
                    uuidString = GermanyUuids.COMET_SWITCH_POINT_FRIDAY;
                    break;
                case 5:
                    // When the list has exactly 2 rows, an edit to row 5 is also copied to Sunday.
                    // Sunday plus Saturday make 2 writes per device; for example, 3 devices give
                    // 6.
                    if (adapter.getCount() == 2) {
                        mRoom.cometValues.onIndividualHeatChanged(false);
                        count = mRoom.getAvailableDevices(mRoom.getCometBlueList()).size();
                        waitWriteComplete = count * 2;

                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_SWITCH_POINT_SUNDAY);
                    }
                    uuidString = GermanyUuids.COMET_SWITCH_POINT_SATURDAY;
                    break;
                case 6:
                    break;
                default:
                    uuidString = null;
                    break;
            }

            // isEmpty also covers the null set for an unknown row, so no write is queued for it.
            if (!TextUtils.isEmpty(uuidString)) {
                bleService.writeCharacteristicWithDelay(uuidString);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that no view handled.
        return true;
    }
}
