/*
 * Lets the user choose the heating temperature, the energy-saving (lower) temperature and the
 * offset from wheel dialogs. Each choice is stored in mRoom.cometValues.temperature, and then a
 * write of the temperature characteristic is queued. After Bluetooth and location are enabled, the
 * characteristic is read when a device is available, and handleMessage turns the reply back into
 * the three texts. Each selector returns early while a dialog is showing, so only one wheel is
 * open at a time.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.chars.Temperature;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.util.ArrayList;

import utils.DialogUtils;

public class SettingTemperature extends BleActivity {

    private RelativeLayout lowerRL;
    private RelativeLayout heatRL;
    private RelativeLayout offsetRL;

    private TextView lowerTemperatureTV;
    private TextView heatTemperatureTV;
    private TextView offsetTemperatureTV;
    /**
     * 21 entries from -5.0 to 5.0 in steps of 0.5, with 0.0 at index 10.
     */
    private String[] arrOffset = {"-5.0°C", "-4.5°C", "-4.0°C", "-3.5°C", "-3.0°C",
            "-2.5°C", "-2.0°C", "-1.5°C", "-1.0°C", "-0.5°C", "0.0°C", "0.5°C",
            "1.0°C", "1.5°C", "2.0°C", "2.5°C", "3.0°C", "3.5°C", "4.0°C",
            "4.5°C", "5.0°C",};

    /**
     * The first and last entries are replaced in initView by the localized off and on strings.
     * Between them lie 41 values from 8.0 to 28.0 in steps of 0.5.
     */
    private String[] arrLower = {"", "8.0°C", "8.5°C",
            "9.0°C", "9.5°C", "10.0°C", "10.5°C", "11.0°C", "11.5°C", "12.0°C",
            "12.5°C", "13.0°C", "13.5°C", "14.0°C", "14.5°C", "15.0°C",
            "15.5°C", "16.0°C", "16.5°C", "17.0°C", "17.5°C", "18.0°C",
            "18.5°C", "19.0°C", "19.5°C", "20.0°C", "20.5°C", "21.0°C",
            "21.5°C", "22.0°C", "22.5°C", "23.0°C", "23.5°C", "24.0°C",
            "24.5°C", "25.0°C", "25.5°C", "26.0°C", "26.5°C", "27.0°C",
            "27.5°C", "28.0°C", ""};

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_temperature);
        lowerRL = (RelativeLayout) findViewById(R.id.temperature_lower_rl);
        heatRL = (RelativeLayout) findViewById(R.id.temperature_heat_rl);
        offsetRL = (RelativeLayout) findViewById(R.id.temperature_offset_rl);

        lowerTemperatureTV = (TextView) findViewById(R.id.lower_temperature_tv);
        heatTemperatureTV = (TextView) findViewById(R.id.heat_temperature_tv);
        offsetTemperatureTV = (TextView) findViewById(R.id.offset_temperature_tv);

        // This must run before any dialog shows arrLower, or the end slots would show as empty
        // text.
        arrLower[0] = getString(R.string.off);
        arrLower[arrLower.length - 1] = getString(R.string.on);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.temperature));
        setActionBarLeft(R.mipmap.left_back);

        lowerRL.setOnClickListener(this);
        heatRL.setOnClickListener(this);
        offsetRL.setOnClickListener(this);

    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        ArrayList<DeviceDetailsBean> connDevices = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (connDevices == null || connDevices.size() == 0) {
            return;
        } else {
            bleService.readCharacteristic(GermanyUuids.COMET_TEMPERATURE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.temperature_heat_rl:
                selectTemperatureHeat();
                break;
            case R.id.temperature_lower_rl:
                selectTemperatureLower();
                break;
            case R.id.temperature_offset_rl:
                selectTemperatureOffset();
                break;
        }
    }

    private void selectTemperatureHeat() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The heating wheel reuses arrLower, so off and on can be chosen here too.
        // Temperature.String2TempNum is given the context to convert the chosen text.
        dialog = DialogUtils.showOneWheelDialog(SettingTemperature.this, arrLower,
                new DialogUtils.DialogCallBack<String>() {

                    @Override
                    public void onPositiveButton(String text) {
                        super.onPositiveButton(text);
                        heatTemperatureTV.setText(text);
                        mRoom.cometValues.temperature.heatingTemp = Temperature.String2TempNum(SettingTemperature.this, text);
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_TEMPERATURE);
                    }
                });
    }

    private void selectTemperatureLower() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showOneWheelDialog(SettingTemperature.this, arrLower,
                new DialogUtils.DialogCallBack<String>() {

                    @Override
                    public void onPositiveButton(String text) {
                        super.onPositiveButton(text);
                        lowerTemperatureTV.setText(text);
                        // The value is read back from the view just set. Entries are non-empty
                        // after initView, so the check only guards against an empty pick.
                        String lowerTemperature = lowerTemperatureTV.getText().toString();
                        if (!TextUtils.isEmpty(lowerTemperature)) {
                            mRoom.cometValues.temperature.energySavingTemp = Temperature.String2TempNum(SettingTemperature.this, lowerTemperature);
                            bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_TEMPERATURE);
                        }
                    }
                });
    }

    private void selectTemperatureOffset() {
        if (hasDialogShowing()) {
            return;
        }
        dialog = DialogUtils.showOneWheelDialog(SettingTemperature.this, arrOffset, new DialogUtils.DialogCallBack<String>() {
            @Override
            public void onPositiveButton(String text) {
                super.onPositiveButton(text);
                offsetTemperatureTV.setText(text);
                // The label changes even when the model is missing, but then nothing is stored or
                // written.
                if (mRoom.cometValues != null && mRoom.cometValues.temperature != null) {
                    String offsetTemperature = offsetTemperatureTV
                            .getText().toString();
                    if (!TextUtils.isEmpty(offsetTemperature)) {
                        // strip the trailing "°C"
                        String num = offsetTemperature.substring(0, offsetTemperature.length() - 2);
                        // For example, "-2.5°C" becomes "-2.5", which is parsed to -2.5 and
                        // converted to the device's number.
                        mRoom.cometValues.temperature.offsetsTemp = Temperature.SheShiDuTpTempNum(Double.valueOf(num));
                        bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_TEMPERATURE);
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String uuid = (String) msg.obj;
                switch (uuid) {
                    // All three texts come from the model, which holds the values decoded from the
                    // read.
                    case GermanyUuids.COMET_TEMPERATURE:
                        Temperature temperature = mRoom.cometValues.temperature;
                        lowerTemperatureTV.setText(Temperature
                                .TempNumToString(this, temperature.energySavingTemp));
                        heatTemperatureTV.setText(Temperature
                                .TempNumToString(this, temperature.heatingTemp));
                        // Raw offsets outside -10 to 10 are shown as invalid. That range holds 21
                        // values, one for each arrOffset entry.
                        if ((temperature.offsetsTemp < -10) || (temperature.offsetsTemp > 10)) {
                            offsetTemperatureTV.setText(getString(R.string.NAL_invalid));
                        } else {
                            offsetTemperatureTV
                                    .setText(String
                                            .format("%s°C",
                                                    Temperature.TempNumToSheShiDu(temperature.offsetsTemp)));
                        }
                        break;
                }
                break;
            // Every other message goes to the base activity.
            default:
                super.handleMessage(msg);
        }
    }

}
