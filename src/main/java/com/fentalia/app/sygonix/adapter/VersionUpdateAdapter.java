/*
 * Feeds a list view with one row per device, showing its display name and a status dot that is
 * green when the device is connected and red when it is not. setList swaps in a new backing list
 * and removeItem drops a single entry, and each triggers a redraw through notifyDataSetChanged.
 * getView reuses recycled rows by keeping a ViewHolder in each row's tag, then hands the holder to
 * initializeViews to fill.
 */
package com.fentalia.app.sygonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;

import java.util.ArrayList;

public class VersionUpdateAdapter extends BaseAdapter {


    /**
     * Starts empty so the adapter can be drawn before setList is called; if setList passes null,
     * getCount reports zero rows, so getItem is never reached.
     */
    private ArrayList<DeviceDetailsBean> list = new ArrayList<>();


    private LayoutInflater layoutInflater;
    private final Context context;

    public VersionUpdateAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setList(ArrayList<DeviceDetailsBean> list) {
        // Keeps the caller's list object rather than its contents, so later edits the caller makes
        // appear after the next refresh.
        this.list = list;
        notifyDataSetChanged();


    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DeviceDetailsBean getItem(int position) {
        // Relies on the list view asking only for positions 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_version_update, null);
            holder = new ViewHolder(convertView);
            // The holder stored here is read back through getTag below, so a recycled row skips
            // the findViewById lookups.
            convertView.setTag(holder);
        }
        final DeviceDetailsBean deviceBean = getItem(position);
        //初始化
        initializeViews(deviceBean, position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected void initializeViews(DeviceDetailsBean deviceBean, int position, ViewHolder holder) {
        // A null entry leaves the row's views as they were, which on a recycled row is the last
        // device it showed.
        if (deviceBean != null) {
            //设置图标的颜色 连接了就是绿色没有连接就是红色的
            if (deviceBean.connected) {
                holder.settingsColor.setBackgroundResource(R.drawable.bottom_oval_green);
            } else {
                holder.settingsColor.setBackgroundResource(R.drawable.bottom_oval_red);
            }
            holder.deviceTV.setText(deviceBean.showName);

        }
    }


    public class ViewHolder {
        public TextView deviceTV;//设备名称
        public TextView settingsColor;


        public ViewHolder(View view) {


            deviceTV = (TextView) view.findViewById(R.id.item_device_tv);
            settingsColor = (TextView) view.findViewById(R.id.item_settings_color);
        }
    }

    public void removeItem(DeviceDetailsBean deviceBean) {
        // remove matches with equals and drops only the first match; the list is redrawn only when
        // something was actually removed, and a null list is ignored.
        if (list != null && list.remove(deviceBean)) {
            notifyDataSetChanged();
        }
    }


}
