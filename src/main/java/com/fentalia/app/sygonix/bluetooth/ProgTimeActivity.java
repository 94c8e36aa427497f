/*
 * Screen for reading and editing a PROGtime device's flags and weekly switch points over Bluetooth
 * LE, and for copying them to the room's other PROGtime devices. Once Bluetooth and location are
 * ready it reads the flags and all seven day characteristics. The results come back as
 * UI_NEW_VALUE_FOR_CHARACTERISTIC messages, which set the toggles and refresh the list. User edits
 * change the shared progtimeValues and queue writes, and waitWriteComplete is set to the number of
 * writes queued. Each successful write to the current device is followed by a
 * PROGTIME_START_DATENTRANSFER write. Writes to other devices mark a synchronism, and once the
 * loading dialog is dismissed with no writes pending, that start write is sent to every other
 * available device.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.ProgtimeSwitchPointAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.ProgtimeChars;
import com.fentalia.app.sygonix.bean.chars.ProgtimeFlag;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.util.ArrayList;

/**
 * The Activity is itself the click listener for the six controls; onClick passes every click to
 * the base class before handling the ones it knows.
 */
public class ProgTimeActivity extends BleActivity {

    private ToggleButton childLockToggle;
    private ToggleButton heatingToggle;
    private ToggleButton individualToggle;
    private Button synchronismBtn;
    private ToggleButton manualToggle;
    private ToggleButton deviceOnToggle;
    private ListView progtimeLV;
    /**
     * This is the same object as mRoom.progtimeValues, so edits made here and by the adapter are
     * what the service writes out.
     */
    public ProgtimeChars progtimeValues;
    private ProgtimeSwitchPointAdapter adapter = null;
    /**
     * The device being edited, chosen in loadData by list index; uiWriteComplete compares its
     * address to tell a local write from a synchronism write.
     */
    private DeviceDetailsBean currentDevice = null;
    /**
     * Set by a successful write to another device of the room, and cleared in handleMessage just
     * before the start-transfer writes go out to those devices.
     */
    private boolean isInSynchronism;

    /**
     * Maps a switch-point row index to its day characteristic: 0 is Monday through 5 Saturday,
     * while 6 keeps the Sunday default and any other index writes nothing.
     */
    private ProgtimeSwitchPointAdapter.OnSwitchPointChangeListener changeListener =
            new ProgtimeSwitchPointAdapter.OnSwitchPointChangeListener() {
        @Override
        public void onSwitchPointChanged(int switchPointIndex) {
            // Default of one pending write for the single day below; the branches with extra
            // writes raise it so the count matches what they queue.
            waitWriteComplete = 1;
            String characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY;

            switch (switchPointIndex) {
                case 0:
                    // With only two rows, row 0 stands for the whole working week. Individual mode
                    // is switched off and Tuesday to Friday are written along with Monday, which
                    // is 4 + 1 = 5 writes.
                    if (adapter.getCount() == 2) {
                        progtimeValues.onIndividualHeatChanged(false);
                        waitWriteComplete = 5;
                        bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY);
                    }
                    characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY;
                    break;
                case 1:
                    characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY;
                    break;
                case 2:
                    characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY;
                    break;
                case 3:
                    characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY;
                    break;
                case 4:
                    characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY;
                    break;
                case 5:
                    // The same two-row case for the weekend row: Sunday is written along with
                    // Saturday, which is 2 writes.
                    if (adapter.getCount() == 2) {
                        progtimeValues.onIndividualHeatChanged(false);
                        waitWriteComplete = 2;
                        bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY);
                    }
                    characteristicToWrite = GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY;
                    break;
                case 6:
                    break;
                default:
                    characteristicToWrite = null;
                    break;
            }
            // Guards the default branch, where characteristicToWrite is null and nothing is sent.
            if (!TextUtils.isEmpty(characteristicToWrite)) {
                bleService.writeCharacteristicWithDelay(characteristicToWrite);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.progtime_activity);
        progtimeLV = (ListView) findViewById(R.id.progtime_lv);
        childLockToggle = (ToggleButton) findViewById(R.id.toggle_child_lock_progtime);
        heatingToggle = (ToggleButton) findViewById(R.id.toggle_heating_progtime);
        individualToggle = (ToggleButton) findViewById(R.id.toggle_individual_progtime);
        synchronismBtn = (Button) findViewById(R.id.synchronism_btn);
        manualToggle = (ToggleButton) findViewById(R.id.toggle_manual_progtime);
        deviceOnToggle = (ToggleButton) findViewById(R.id.toggle_device_on);
    }

    @Override
    protected void loadData() {
        super.loadData();
        progtimeValues = mRoom.progtimeValues;
        // Picks the device by the "INTEGER_DATA" extra, defaulting to index 0; an index outside
        // the progtime list throws.
        currentDevice = mRoom.getProgtimeBlueList().get(getIntent().getIntExtra("INTEGER_DATA", 0));
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.PROGtime));
        setActionBarLeft(R.mipmap.left_back);
        setActionBarRightText(getString(R.string.finish));
        // rightTV comes from the base class and carries the "finish" text set just above.
        rightTV.setTextColor(getResources().getColor(R.color.white));
        doHiddenRightAction();

        // The adapter gets the shared progtimeValues and changeListener, so each row edit goes
        // straight to a Bluetooth write.
        adapter = new ProgtimeSwitchPointAdapter(this, progtimeValues, changeListener);
        progtimeLV.setAdapter(adapter);

        childLockToggle.setOnClickListener(this);
        heatingToggle.setOnClickListener(this);
        individualToggle.setOnClickListener(this);
        manualToggle.setOnClickListener(this);
        deviceOnToggle.setOnClickListener(this);
        synchronismBtn.setOnClickListener(this);
    }

    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        finishAndBroadcastFinish();
    }

    /**
     * Closes this screen and sends a broadcast with action "finish" so any receiver listening for
     * it can react.
     */
    private void finishAndBroadcastFinish() {
        finish();
        Intent i = new Intent();
        i.setAction("finish");
        sendBroadcast(i);
    }

    /**
     * Counts switch-point read results since the last batch of reads; the day rows and toggles are
     * refreshed only once all seven have arrived.
     */
    private int hasReceivedSwitchPoint;

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();

        // Reset before queuing the reads, so a second trip through here waits for seven new
        // results again. The flags read is not counted, which gives eight reads in total.
        hasReceivedSwitchPoint = 0;
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_FLAGS);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY);
        bleService.readCharacteristic(currentDevice, GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY);
    }
    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {

        // Ignores callbacks without a room, GATT or characteristic, and below that any from
        // devices outside this room.
        if (mRoom == null || gatt == null || ch == null)
            return;
        if (!mRoom.weatherDeviceBelongTheRoom(gatt.getDevice().getAddress()))
            return;

        // The start-transfer characteristic is left out on purpose. Otherwise its own completion
        // would queue another start write without end. The UUID is compared in lowercase, so the
        // constant has to be lowercase to match.
        if (status == BluetoothGatt.GATT_SUCCESS
                && !TextUtils.equals(ch.getUuid().toString().toLowerCase(), GermanyUuids.PROGTIME_START_DATENTRANSFER)) {
            // A write to the edited device is followed by a start-transfer write to it. A write to
            // any other device only marks the synchronism, and the start writes for those devices
            // are sent later in handleMessage.
            if (TextUtils.equals(gatt.getDevice().getAddress(), currentDevice.getAddress()))
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_START_DATENTRANSFER);
            else
                isInSynchronism = true;
        }

        super.uiWriteComplete(gatt, ch, status);
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt, BluetoothDevice device, boolean isConnected) {
        // Once a device disconnects, the pending-write count is cleared so the screen stops
        // waiting for writes that can no longer complete. This reads element 0, so an empty list
        // throws.
        if (mRoom.getProgtimeBlueList().get(0) != null && !isConnected) {
            waitWriteComplete = 0;
        }
        super.uiDeviceConnectionStatusChanged(gatt, device, isConnected);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // write complete
            case DISMISS_LOADING_DIALOG:
                dismissLoadingDialog();
                // Returns while writes are still pending or no synchronism write happened. The
                // start transfer to the other devices therefore runs only once, after the last
                // queued write finishes.
                if (waitWriteComplete > 0 || !isInSynchronism)
                    return;

                // Cleared first so the next dismissal does not send the start writes again.
                isInSynchronism = false;
                ArrayList<DeviceDetailsBean> list = mRoom.getAvailableDevices(mRoom.getProgtimeBlueList());
                // The edited device is removed because it already got its own start write after
                // each of its writes. With three available devices, two remain and
                // waitWriteComplete becomes 2.
                list.remove(currentDevice);
                waitWriteComplete = list.size();
                for (DeviceDetailsBean device : list)
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_START_DATENTRANSFER);
                break;
            // read complete
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                // For this message, obj holds the UUID string of the characteristic that was read.
                switch ((String)msg.obj) {
                    case GermanyUuids.PROGTIME_FLAGS:
                        ProgtimeFlag flags = progtimeValues.flags;

                        // lower two bits hold the mode, 1 means manual
                        if ((flags.mode & 3) == 1) {
                            manualToggle.setChecked(true);
                            deviceOnToggle.setChecked(progtimeValues.flags.setOnInManual);
                            deviceOnToggle.setClickable(true);
                        } else {
                            manualToggle.setChecked(false);
                            deviceOnToggle.setChecked(false);
                            deviceOnToggle.setClickable(false);
                        }

                        childLockToggle.setChecked(flags.childProof);
                        break;

                    case GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY:
                    case GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY:
                    case GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY:
                    case GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY:
                    case GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY:
                    case GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY:
                    case GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY:

                        // The count goes on rising past seven, so any later switch-point read also
                        // refreshes the heating toggle, the individual toggle and the list.
                        if (++hasReceivedSwitchPoint >= 7) {
                            if (progtimeValues.weatherIs4PeriodsPerDay())
                                heatingToggle.setChecked(true);
                            else
                                heatingToggle.setChecked(false);

                            boolean isIndi = progtimeValues.isIndividualMode();
                            individualToggle.setChecked(isIndi);
                            adapter.setHandleOnInvalidatedHeat(isIndi);
                            adapter.notifyDataSetChanged();
                        }

                        break;

                    default:
                        break;
                }
                break;
            case WRITE_CHARACTERISTIC:
                // obj carries a characteristic UUID string.
                if (!(msg.obj instanceof String))
                    return;
                String uuid = (String)msg.obj;
                // The UUID alone decides the target. COMET_BLUE characteristics go to the base
                // class, PROGTIME_BLUE ones are written to currentDevice, and any other type is
                // dropped.
                int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);
                switch (deviceType) {
                    case GermanyUuids.COMET_BLUE:
                        super.handleMessage(msg);
                        break;
                    case GermanyUuids.PROGTIME_BLUE:
                        bleService.writeCharacteristic(currentDevice, uuid);
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toggle_manual_progtime:
                if (manualToggle.isChecked()) {
                    // Mode 0x01 is the value the flags handler reads as manual. Turning manual off
                    // writes 0x02, and device-on is cleared and locked to match.
                    progtimeValues.flags.mode = 0x01;
                    deviceOnToggle.setChecked(progtimeValues.flags.setOnInManual);
                    deviceOnToggle.setClickable(true);
                } else {
                    progtimeValues.flags.mode = 0x02;
                    deviceOnToggle.setChecked(false);
                    deviceOnToggle.setClickable(false);
                }
                // Mode, device-on and child lock all share one flags characteristic, so each of
                // these toggles rewrites the whole flags value.
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_FLAGS);
                break;

            case R.id.toggle_device_on:
                progtimeValues.flags.setOnInManual = deviceOnToggle.isChecked();
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_FLAGS);
                break;

            case R.id.toggle_child_lock_progtime:
                progtimeValues.flags.childProof = childLockToggle.isChecked();
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_FLAGS);
                break;

            case R.id.toggle_heating_progtime:
                // Changing the number of heating periods per day alters every day, so the list is
                // refreshed and all seven days are rewritten, giving waitWriteComplete = 7.
                progtimeValues.on4HeatingPeriodsPerDayChanged(heatingToggle.isChecked());
                adapter.notifyDataSetChanged();
                waitWriteComplete = 7;
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY);
                bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY);
                break;

            case R.id.toggle_individual_progtime:
                // Turning individual mode off recomputes the values and rewrites Tuesday to Friday
                // and Sunday, five writes in all; Monday and Saturday are not written here.
                // Turning it on writes nothing and only changes how the adapter handles rows.
                if (!individualToggle.isChecked()) {
                    progtimeValues.onIndividualHeatChanged(false);
                    waitWriteComplete = 5;
                    bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY);
                    bleService.writeCharacteristicWithDelay(GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY);
                }
                adapter.setHandleOnInvalidatedHeat(individualToggle.isChecked());
                adapter.notifyDataSetChanged();
                break;

            case R.id.synchronism_btn:
                ArrayList<DeviceDetailsBean> list = mRoom.getAvailableDevices(mRoom.getProgtimeBlueList());
                list.remove(currentDevice);
                // Each other device gets the flags plus seven days, which is eight writes. With
                // three available devices, two are others, so 16 writes are pending. Their
                // successful completions set isInSynchronism in uiWriteComplete.
                waitWriteComplete = list.size() * 8;
                for (DeviceDetailsBean device : list) {
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_FLAGS);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY);
                    bleService.writeCharacteristic(device, GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY);
                }
                break;
            default:
                break;
        }
    }
}
