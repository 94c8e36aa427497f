/*
 * Edits the heating, saving and offset temperatures of every profile named in the "EXAR_DATA"
 * intent extra. fillView shows the first profile's values from mRoom.progmaticValueMap. Each of
 * the three rows opens a one-wheel dialog. Confirming a choice converts the chosen text with
 * Temperature and stores the byte in every named profile's map entry. The collected changes go to
 * bleService.writeProfiles in onDestroy.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.ProgmaticChars;
import com.fentalia.app.sygonix.bean.chars.Temperature;

import java.util.ArrayList;

import utils.DialogUtils;

public class ProgmaticTemperatureActivity extends BleActivity{

    private TextView progmaticLowerTV, progmaticHeatTV, progmaticOffsetTV;
    private RelativeLayout temperatureHeatRL, temperatureLowerRL, temperatureOffsetRL;

    private ProgmaticChars progmaticValue;

    private ArrayList<String> profileNames;


    /**
     * Holds 21 entries from -5.0 to 5.0 in steps of 0.5. The offset dialog's parser relies on
     * every entry ending in the two characters "°C".
     */
    private String[] arrOffset = new String[]{"-5.0°C", "-4.5°C", "-4.0°C", "-3.5°C", "-3.0°C", "-2.5°C", "-2.0°C", "-1.5°C", "-1.0°C", "-0.5°C", "0.0°C", "0.5°C", "1.0°C", "1.5°C", "2.0°C", "2.5°C", "3.0°C", "3.5°C", "4.0°C", "4.5°C", "5.0°C"};
    /**
     * Holds 41 values from 8.0 to 28.0 in steps of 0.5, with an empty first and last slot. The
     * heating and the saving dialogs both use this one array.
     */
    private String[] arrLower = new String[]{"","8.0°C","8.5°C","9.0°C","9.5°C","10.0°C","10.5°C","11.0°C","11.5°C","12.0°C","12.5°C","13.0°C","13.5°C","14.0°C","14.5°C","15.0°C","15.5°C","16.0°C","16.5°C","17.0°C","17.5°C","18.0°C","18.5°C","19.0°C","19.5°C","20.0°C","20.5°C","21.0°C","21.5°C","22.0°C","22.5°C","23.0°C","23.5°C","24.0°C","24.5°C","25.0°C","25.5°C","26.0°C","26.5°C","27.0°C","27.5°C","28.0°C",""};

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_progmatic_temeperature);

        progmaticLowerTV = findViewById(R.id.progmatic_lower_temperature_tv);
        progmaticHeatTV = findViewById(R.id.progmatic_heat_temperature_tv);
        progmaticOffsetTV = findViewById(R.id.progmatic_offset_temperature_tv);

        temperatureHeatRL = findViewById(R.id.temperature_heat_rl);
        temperatureLowerRL = findViewById(R.id.temperature_lower_rl);
        temperatureOffsetRL = findViewById(R.id.temperature_offset_rl);

        // Fills the two reserved ends, so the wheel starts with the off label and ends with the on
        // label. When one of these is chosen, String2TempNum receives that label.
        arrLower[0] = getString(R.string.off);
        arrLower[arrLower.length - 1] = getString(R.string.on);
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
        setActionBarTitle(R.string.progmatic_settings);

        progmaticHeatTV.setText(Temperature.TempNumToString(this, progmaticValue.heatingTmperature));
        progmaticLowerTV.setText(Temperature.TempNumToString(this, progmaticValue.savingTemperature));
        // The offset has no single-call formatter here, so the number text and the unit string are
        // joined.
        progmaticOffsetTV.setText(Temperature.TempNumToSheShiDu(progmaticValue.offset) + getString(R.string.NAL_temperature_unit));

        temperatureHeatRL.setOnClickListener(this);
        temperatureLowerRL.setOnClickListener(this);
        temperatureOffsetRL.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Passes every edited profile to bleService.writeProfiles; the dialogs themselves only
        // change the in-memory map.
        bleService.writeProfiles(profileNames);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.temperature_heat_rl:
                selectTemperatureHeatDialog();
                break;
            case R.id.temperature_lower_rl:
                selectTemperatureLowerDialog();
                break;
            case R.id.temperature_offset_rl:
                selectTemperatureOffsetDialog();
                break;
            default:
                break;
        }
    }

    private void selectTemperatureHeatDialog() {
        // While a dialog is still showing, a second tap opens nothing, so only one wheel can be
        // open at a time.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showOneWheelDialog(this, arrLower, new DialogUtils.DialogCallBack<String>() {
            @Override
            public void onPositiveButton(String selectStr) {
                super.onPositiveButton(selectStr);
                progmaticHeatTV.setText(selectStr);
                // The value read back from the TextView is the selectStr just set. An empty choice
                // updates only the label and leaves the profiles unchanged.
                String str = progmaticHeatTV.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    // The cast keeps only the low 8 bits of String2TempNum's result; each profile
                    // gets the same byte.
                    byte temperature = (byte) Temperature.String2TempNum(ProgmaticTemperatureActivity.this, str);
                    for (String profileName : profileNames) {
                        mRoom.progmaticValueMap.get(profileName).heatingTmperature = temperature;
                    }
                }
            }
        });
    }


    private void selectTemperatureLowerDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Uses the same arrLower wheel as the heating dialog, including its off and on ends.
        dialog = DialogUtils.showOneWheelDialog(this, arrLower, new DialogUtils.DialogCallBack<String>() {
            @Override
            public void onPositiveButton(String selectStr) {
                super.onPositiveButton(selectStr);
                progmaticLowerTV.setText(selectStr);
                if (!TextUtils.isEmpty(selectStr)) {
                    byte temperature = (byte) Temperature.String2TempNum(ProgmaticTemperatureActivity.this, selectStr);
                    for (String profileName : profileNames) {
                        mRoom.progmaticValueMap.get(profileName).savingTemperature = temperature;
                    }
                }
            }
        });
    }


    private void selectTemperatureOffsetDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showOneWheelDialog(this, arrOffset, new DialogUtils.DialogCallBack<String>() {
            @Override
            public void onPositiveButton(String selectStr) {
                super.onPositiveButton(selectStr);
                progmaticOffsetTV.setText(selectStr);
                if (!TextUtils.isEmpty(selectStr)) {
                    // Dropping the last two characters leaves the number, for example "-2.5°C"
                    // becomes "-2.5". Only entries from arrOffset reach here, so Double.valueOf always
                    // gets a numeric string.
                    byte temperature = (byte)Temperature.SheShiDuTpTempNum(Double.valueOf(selectStr.substring(0, selectStr.length()-2)));
                    // As in the other dialogs, the converted byte goes into every profile's map
                    // entry and is sent only in onDestroy.
                    for (String profileName : profileNames) {
                        mRoom.progmaticValueMap.get(profileName).offset = temperature;
                    }
                }
            }
        });
    }

}
