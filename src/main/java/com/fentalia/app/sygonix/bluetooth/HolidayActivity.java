package com.fentalia.app.sygonix.bluetooth;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.HolidayTimeAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;

import java.util.ArrayList;

/**
 * 对于每一个Time条目
 * 展示单个设备的假期设置
 */
public class HolidayActivity extends BleActivity {
    private ListView progLV;
    private HolidayTimeAdapter adapter;
    /**
     * Positions 0 to 7 each map to their own characteristic UUID. Any other position leaves uuid
     * null, and nothing is written.
     */
    private HolidayTimeAdapter.OnHolidaySettingChanged listener = new HolidayTimeAdapter.OnHolidaySettingChanged() {
        @Override
        public void onHolidaySettingChanged(int position) {
            String uuid = null;
            switch (position) {
                case 0:
                    uuid = "47e9ee20-47e9-11e4-8939-164230d1df67";
                    break;
                case 1:
                    uuid = "47e9ee21-47e9-11e4-8939-164230d1df67";
                    break;
                case 2:
                    uuid = "47e9ee22-47e9-11e4-8939-164230d1df67";
                    break;
                case 3:
                    uuid = "47e9ee23-47e9-11e4-8939-164230d1df67";
                    break;
                case 4:
                    uuid = "47e9ee24-47e9-11e4-8939-164230d1df67";
                    break;
                case 5:
                    uuid = "47e9ee25-47e9-11e4-8939-164230d1df67";
                    break;
                case 6:
                    uuid = "47e9ee26-47e9-11e4-8939-164230d1df67";
                    break;
                case 7:
                    uuid = "47e9ee27-47e9-11e4-8939-164230d1df67";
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
        // The adapter shows and edits mRoom.cometValues directly, and it exists only once fillView
        // has run.
        adapter = new HolidayTimeAdapter(this, mRoom.cometValues, listener);
        progLV.setAdapter(adapter);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // Reads the first holiday characteristic only when at least one device from the comet blue
        // list is available. A null or empty list skips the read.
        ArrayList<DeviceDetailsBean> ableScanBLEList = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        if (ableScanBLEList != null && ableScanBLEList.size() != 0) {
            bleService.readCharacteristic("47e9ee20-47e9-11e4-8939-164230d1df67");
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still open when the activity goes away is closed first.
        if (adapter != null && adapter.popupWindowUtil != null) {
            adapter.popupWindowUtil.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message UI_NEW_VALUE_FOR_CHARACTERISTIC carries the characteristic UUID as a String. Any of the eight holiday
            // UUIDs refreshes the list; other UUIDs are ignored.
            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                String uuid = (String) msg.obj;
                switch (uuid) {
                    case "47e9ee20-47e9-11e4-8939-164230d1df67":
                    case "47e9ee21-47e9-11e4-8939-164230d1df67":
                    case "47e9ee22-47e9-11e4-8939-164230d1df67":
                    case "47e9ee23-47e9-11e4-8939-164230d1df67":
                    case "47e9ee24-47e9-11e4-8939-164230d1df67":
                    case "47e9ee25-47e9-11e4-8939-164230d1df67":
                    case "47e9ee26-47e9-11e4-8939-164230d1df67":
                    case "47e9ee27-47e9-11e4-8939-164230d1df67":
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
