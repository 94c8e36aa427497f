/*
 * Shows the eight holiday entries for mRoom's devices and writes a matching Bluetooth
 * characteristic when one is edited. The adapter draws from mRoom.cometValues. An edit at row n
 * makes bleService write holiday characteristic n+1. Once Bluetooth and location are on, the first
 * holiday characteristic is read if mRoom reports any available devices. Each
 * UI_NEW_VALUE_FOR_CHARACTERISTIC message carrying a holiday UUID then redraws the list. Any popup
 * the adapter holds is dismissed when the screen is destroyed.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.HolidayTimeAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.util.ArrayList;

/**
 * 对于每一个Time条目
 * 展示单个设备的假期设置
 */
public class HolidayActivity extends BleActivity {
    private ListView progLV;
    private HolidayTimeAdapter adapter;
    /**
     * Maps row index to holiday characteristic. For example, position 3 writes COMET_HOLIDAY_4. A
     * position outside 0–7 leaves uuid null, and nothing is written.
     */
    private HolidayTimeAdapter.OnHolidaySettingChanged listener = new HolidayTimeAdapter.OnHolidaySettingChanged() {
        @Override
        public void onHolidaySettingChanged(int position) {
            String uuid = null;
            switch (position) {
                case 0:
                    uuid = GermanyUuids.COMET_HOLIDAY_1;
                    break;
                case 1:
                    uuid = GermanyUuids.COMET_HOLIDAY_2;
                    break;
                case 2:
                    uuid = GermanyUuids.COMET_HOLIDAY_3;
                    break;
                case 3:
                    uuid = GermanyUuids.COMET_HOLIDAY_4;
                    break;
                case 4:
                    uuid = GermanyUuids.COMET_HOLIDAY_5;
                    break;
                case 5:
                    uuid = GermanyUuids.COMET_HOLIDAY_6;
                    break;
                case 6:
                    uuid = GermanyUuids.COMET_HOLIDAY_7;
                    break;
                case 7:
                    uuid = GermanyUuids.COMET_HOLIDAY_8;
                    break;
            }
            if (!TextUtils.isEmpty(uuid))
                bleService.writeCharacteristicWithDelay(uuid);
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.prog_time_activity);
        progLV = (ListView) findViewById(R.id.prog_lv);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.holiday_setting));
        setActionBarLeft(R.mipmap.left_back);
        // The message handler only calls notifyDataSetChanged and hands over no data, so rows
        // redraw from this mRoom.cometValues reference.
        adapter = new HolidayTimeAdapter(this, mRoom.cometValues, listener);
        progLV.setAdapter(adapter);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // A null or empty list of available devices means no read is started.
        ArrayList<DeviceDetailsBean> ableScanBLEList = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (ableScanBLEList != null && ableScanBLEList.size() != 0) {
            bleService.readCharacteristic(GermanyUuids.COMET_HOLIDAY_1);
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still open when the screen closes is dismissed first, so it does not outlive the
        // activity window.
        if (adapter != null && adapter.popupWindowUtil != null) {
            adapter.popupWindowUtil.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message UI_NEW_VALUE_FOR_CHARACTERISTIC carries the characteristic UUID as a String. Any of the eight holiday
            // UUIDs refreshes the list; other UUIDs are ignored.
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String uuid = (String) msg.obj;
                switch (uuid) {
                    case GermanyUuids.COMET_HOLIDAY_1:
                    case GermanyUuids.COMET_HOLIDAY_2:
                    case GermanyUuids.COMET_HOLIDAY_3:
                    case GermanyUuids.COMET_HOLIDAY_4:
                    case GermanyUuids.COMET_HOLIDAY_5:
                    case GermanyUuids.COMET_HOLIDAY_6:
                    case GermanyUuids.COMET_HOLIDAY_7:
                    case GermanyUuids.COMET_HOLIDAY_8:
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
