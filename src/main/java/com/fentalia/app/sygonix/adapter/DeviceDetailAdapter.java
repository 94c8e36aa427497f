/*
 * Shows a room's devices in a swipeable list. Each row has a connection dot, the device name, and
 * either a clock icon or a battery bar with a percentage. setList replaces the data and refreshes
 * the list; a row gets a holder in generateView, is bound through initializeViews and gets its
 * battery values and menu handlers in fillValues. Swiping a row open records it so closeMenu can
 * shut it. The two menu buttons report their id and row position to onRightMenuListener, and
 * tapping the clock reports the row to WidgetClickListener.
 */
package com.fentalia.app.sygonix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BaseSwipeAdapter;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.widget.swip.SimpleSwipeListener;
import com.fentalia.app.sygonix.widget.swip.SwipeLayout;

import java.util.ArrayList;

public class DeviceDetailAdapter extends BaseSwipeAdapter {

    private LayoutInflater layoutInflater;
    private RoomBean roomBean;
    private ArrayList<DeviceDetailsBean> list = new ArrayList<DeviceDetailsBean>();
    private Context context;

    public DeviceDetailAdapter(Context context, RoomBean roomBean) {
        this.context = context;
        this.roomBean = roomBean;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row's swipe container is found by the same view id, whatever the position.
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder holder = null;
        // Only a newly inflated row gets a ViewHolder; a recycled view already carries one in its
        // tag, and the row is bound below either way.
        if (v == null) {
            v = layoutInflater.inflate(R.layout.item_device_detail, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        initializeViews(getItem(i), i, (ViewHolder) v.getTag());
        return v;
    }

    @Override
    public DeviceDetailsBean getItem(int i) {
        // A null list, possible after setList(null), yields null here and zero from getCount.
        if (list == null) {
            return null;
        }
        return list.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a recycled view is bound here before the base class handles it; a null view is
        // passed on unbound.
        if (v != null) {
            initializeViews(getItem(position), position, (ViewHolder) v.getTag());
        }
        return super.getView(position, v, parent);
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * False until the first swipe or setOpen, so isOpen() can be asked before either.
     */
    private Boolean isOpen = false;
    /**
     * The row most recently swiped open; it is not cleared when that row closes.
     */
    private SwipeLayout swipeLayout;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public void closeMenu() {
        if (swipeLayout != null) {
            swipeLayout.close();
        }
    }

    @Override
    public void fillValues(int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Negative battery readings show as 0: for example -1 gives "0" and an empty bar, while 57
        // gives "57" and progress 57.
        int percent = getItem(position).battery >= 0 ? getItem(position).battery : 0;
        holder.batteryTV.setText(String.valueOf(percent));
        holder.battery.setProgress(percent);
        holder.modificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The row closes before the listener runs. The id passed is the button's tag
                // parsed as an integer, so each menu button needs a numeric tag or parseInt throws
                // NumberFormatException.
                holder.swipe.close(); // when click menu
                if (onRightMenuListener != null)
                    onRightMenuListener.onRightMenuClicked(Integer.parseInt(holder.modificationLayout.getTag().toString()), position);
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                holder.swipe.close(); // when click menu
                if (onRightMenuListener != null)
                    onRightMenuListener.onRightMenuClicked(Integer.parseInt(holder.deleteLayout.getTag().toString()), position);
            }
        });
        // Opening any row sets the shared isOpen flag and remembers that row; closing any row
        // clears the flag.
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                swipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;
            }
        });

    }

    public interface onRightMenuListener {
        void onRightMenuClicked(int id, int position);
    }

    private onRightMenuListener onRightMenuListener;

    public void setOnRightMenuListener(onRightMenuListener listener) {
        onRightMenuListener = listener;
    }

    public interface WidgetClickListener {

        void onClockClicked(int position);
    }

    private WidgetClickListener widgetListener;

    public void setWidgetClickListener(WidgetClickListener listener) {
        widgetListener = listener;
    }

    protected class ViewHolder {
        public TextView deviceName;
        protected ImageView time1;
        protected SwipeLayout swipe;
        protected RelativeLayout modificationLayout;
        protected RelativeLayout deleteLayout;
        protected ProgressBar battery;
        public TextView batteryTV;
        public TextView percentTV;
        public TextView settingsColor;
        protected int position;

        public ViewHolder(View itemView) {
            deviceName = itemView.findViewById(R.id.device_name);
            time1 = itemView.findViewById(R.id.time1);
            swipe = itemView.findViewById(R.id.swipe);
            modificationLayout = itemView.findViewById(R.id.modification_rl);
            deleteLayout = itemView.findViewById(R.id.delete_rl);
            battery = itemView.findViewById(R.id.battery);
            batteryTV = itemView.findViewById(R.id.battery_tv);
            percentTV = itemView.findViewById(R.id.percent_tv);
            settingsColor = itemView.findViewById(R.id.settings_color);
            time1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reports the position last stored by initializeViews, not the one at inflate
                    // time.
                    if (widgetListener != null)
                        widgetListener.onClockClicked(position);
                }
            });

        }

    }

    protected void initializeViews(DeviceDetailsBean deviceBean, int position, ViewHolder holder) {
        // A null item leaves the row showing whatever it was last bound with.
        if (null == deviceBean) {
            return;
        }
        if (deviceBean.connected) {
            holder.settingsColor.setBackgroundResource(R.drawable.bottom_oval_green);
        } else {
            holder.settingsColor.setBackgroundResource(R.drawable.bottom_oval_red);
        }
        holder.deviceName.setText(deviceBean.showName);
        // Rows whose original name matches the NAL_progtime_blue string show the clock icon and no
        // battery. For all others the clock is INVISIBLE rather than GONE, so it still takes up
        // its space.
        if (TextUtils.equals(deviceBean.originalName, context.getString(R.string.NAL_progtime_blue))) {
            holder.time1.setVisibility(View.VISIBLE);
            holder.battery.setVisibility(View.GONE);
            holder.batteryTV.setVisibility(View.GONE);
            holder.percentTV.setVisibility(View.GONE);
        } else {
            holder.time1.setVisibility(View.INVISIBLE);
            holder.battery.setVisibility(View.VISIBLE);
            holder.batteryTV.setVisibility(View.VISIBLE);
            holder.percentTV.setVisibility(View.VISIBLE);
        }
        // Stored for the clock click handler set up in ViewHolder.
        holder.position = position;
    }

    public void setList(ArrayList<DeviceDetailsBean> list) {
        this.list = list;
        // Triggers a redraw, so every visible row is bound again from the new list.
        notifyDataSetChanged();
    }
}
