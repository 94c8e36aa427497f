/*
 * Shows and edits open-window protection: a detection threshold of low, middle or high, and a
 * detection timer chosen from 10 to 60 in steps of 10. Once Bluetooth and location are enabled, it
 * asks bleService to read COMET_TEMPERATURE. handleMessage then fills both rows from
 * mRoom.cometValues.temperature when that read is reported. Each dialog confirmation changes one
 * field of that shared Temperature object and asks bleService.writeCharacteristicWithDelay to
 * write COMET_TEMPERATURE.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.chars.Temperature;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.util.ArrayList;

import utils.DialogUtils;

public class ProtectWindowActivity extends BleActivity{

    private RelativeLayout thresholdTemperRL;
    private RelativeLayout timeTemperRL;
    private TextView thresholdTemperTV;
    private TextView timeTemperTV;
    /**
     * The labels are filled in initView in the order low, middle, high, which is also the wheel's
     * order. DetectionThresholdStr2Num maps a chosen label back to its number.
     */
    private String[] windowsDetectionThreshold = new String[3];
    /**
     * Every entry is plain decimal digits, so Integer.valueOf can parse any of them, for example
     * "30" becomes 30.
     */
    private String[] windowsDetectTimer = new String[]{"10","20","30","40","50","60"};

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.protect_window_activity);

        thresholdTemperRL = findViewById(R.id.threshold_temperature_rl);
        timeTemperRL = findViewById(R.id.time_temperature_rl);

        thresholdTemperTV = findViewById(R.id.threshold_temperature_tv);
        timeTemperTV = findViewById(R.id.time_temperature_tv);

        // The labels come from string resources, so they are loaded here rather than when the
        // field is set up.
        windowsDetectionThreshold[0] = getResources().getString(R.string.low);
        windowsDetectionThreshold[1] = getResources().getString(R.string.middle);
        windowsDetectionThreshold[2] = getResources().getString(R.string.high);
    }

    @Override
    protected void fillView() {
        super.fillView();

        setActionBarTitle(getString(R.string.open_protect));
        setActionBarLeft(R.mipmap.left_back);

        thresholdTemperRL.setOnClickListener(this);
        timeTemperRL.setOnClickListener(this);

    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        //窗口检测特征码
        ArrayList<DeviceDetailsBean> availDevices = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        // Without an available device in the room's Comet Blue list, no read is started and the
        // two rows are never filled.
        if (availDevices == null || availDevices.size() == 0)
            return ;
        // The answer arrives in handleMessage as message UI_NEW_VALUE_FOR_CHARACTERISTIC carrying this uuid.
        bleService.readCharacteristic(GermanyUuids.COMET_TEMPERATURE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.threshold_temperature_rl:
                selectWindowsDetectionThreshold();
                break;
            case R.id.time_temperature_rl:
                selectWindowOpenMinutes();
                break;
            default:
                break;
        }
    }

    private void selectWindowsDetectionThreshold() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showOneWheelDialog(this, windowsDetectionThreshold, new DialogUtils.DialogCallBack<String>() {
            @Override
            public void onPositiveButton(String selectStr) {
                super.onPositiveButton(selectStr);
                thresholdTemperTV.setText(selectStr);
                // Until a value has been read into cometValues.temperature, a choice only changes
                // the label and nothing is written.
                if (mRoom.cometValues != null && mRoom.cometValues.temperature != null) {
                    String str = thresholdTemperTV.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        LogUtils.d(str);
                        mRoom.cometValues.temperature.windowsDetectionThreshold = Temperature.DetectionThresholdStr2Num(ProtectWindowActivity.this, str);
                        LogUtils.d(mRoom.cometValues.temperature.windowsDetectionThreshold);
                        // Only the threshold field was changed; writing COMET_TEMPERATURE sends
                        // the timer too, with whatever value it holds now.
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_TEMPERATURE);
                    }
                }
            }
        });
    }


    private void selectWindowOpenMinutes() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showOneWheelDialog(this, windowsDetectTimer, new DialogUtils.DialogCallBack<String>() {
            @Override
            public void onPositiveButton(String selectStr) {
                super.onPositiveButton(selectStr);
                timeTemperTV.setText(selectStr);
                // Same rule as the threshold: without a value read from the device, only the label
                // changes.
                if (mRoom.cometValues != null && mRoom.cometValues.temperature != null) {
                    String str = timeTemperTV.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        mRoom.cometValues.temperature.windowsDetectionTimer = Integer.valueOf(str);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_TEMPERATURE);
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(Message m) {
        // For message UI_NEW_VALUE_FOR_CHARACTERISTIC, obj must be a non-null String uuid, or the switch throws. Other
        // messages go to the base class.
        switch (m.what) {
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String uuid = (String)m.obj;
                switch (uuid) {
                    case GermanyUuids.COMET_TEMPERATURE:
                        // Both rows are filled only when the read stored a Temperature; otherwise
                        // they keep their earlier text.
                        if (mRoom.cometValues != null && mRoom.cometValues.temperature != null) {
                            Temperature temperature = mRoom.cometValues.temperature;
                            // The stored number is turned back into the same labels the dialog
                            // offers, and the timer is shown in decimal with %d.
                            thresholdTemperTV.setText(Temperature.DetectionThresholdNum2Str(this, temperature.windowsDetectionThreshold));
                            timeTemperTV.setText(String.format("%d", temperature.windowsDetectionTimer));
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Every message other than UI_NEW_VALUE_FOR_CHARACTERISTIC is left to the base
                // class.
                super.handleMessage(m);
                break;
        }
    }
}
