/*
 * Binds a list of ProfileBean rows into swipeable list items, each showing a name, a selection
 * checkbox and two action areas revealed by swiping. generateView only inflates a row and attaches
 * a ViewHolder, and fillValues later fills that holder and wires its clicks. A tap on either
 * action area closes the row and reports a numeric tag plus the row position through
 * onRightMenuListener. The swipe callbacks share isOpen and swipelayout across all rows, so
 * closeMenu acts on the row most recently reported as opened.
 */
package com.fentalia.app.sygonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BaseSwipeAdapter;
import com.fentalia.app.sygonix.bean.ProfileBean;
import com.fentalia.app.sygonix.widget.swip.SimpleSwipeListener;
import com.fentalia.app.sygonix.widget.swip.SwipeLayout;

import java.util.ArrayList;

public class ProgmaticDevicesAdapter extends BaseSwipeAdapter {

    private Context context;
    private ArrayList<ProfileBean> list;
    private onRightMenuListener onRightMenuListener;

    public ProgmaticDevicesAdapter(Context context, ArrayList<ProfileBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the caller's list reference and redraws, so later changes to that same list appear
     * on the next redraw without another call.
     */
    public void notifyData(ArrayList<ProfileBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * Shared by every row: any row opening sets it and stores that layout in swipelayout, and any
     * row closing clears it, even while another row stays open.
     */
    private boolean isOpen = false;
    private SwipeLayout swipelayout;

    public void closeMenu() {//隐藏滑块(Menu)
        if (swipelayout != null) {
            this.swipelayout.close();
        }
    }


    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Returns the same id the ViewHolder looks up, so the swipe container is the SwipeLayout
     * inside each inflated row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) { //通过这个方法，系统才能找到正真的内容布局，实现部分效果
        return R.id.swipe;
    }

    /**
     * A null list counts as empty; getItem has no such guard, so positions must stay below the
     * list size.
     */
    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public ProfileBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View generateView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given its holder; a recycled convertView keeps its
        // holder, and all data is bound in fillValues.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_porgmatic, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        return convertView;
    }

    public void setOnRightMenuListener(onRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    /**
     * 提供给外部实现得接口
     */
    public interface onRightMenuListener {
        public void onRightMenuListener(int tag, int position);
    }

    public void fillValues(final int position, View convertView) {
        ProfileBean profile = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        String name = profile.simpleName;
        // The suffix is joined without a separator and skipped when null; e.g. simpleName "Lamp"
        // with indexStr "2" shows "Lamp2".
        if (profile.indexStr != null) {
            name = name + profile.indexStr;
        }
        holder.itemDevicesTV.setText(name);
        holder.cb.setChecked(profile.isSelected);
        holder.modificationRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    // The tag on the action area is parsed as an int, so it must hold a numeric
                    // string or parseInt throws; the listener gets it with the position captured
                    // when the row was bound.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.modificationRL.getTag().toString()), position);
                }
            }
        });
        holder.deleteRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.deleteRL.getTag().toString()), position);
                }
            }
        });
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                swipelayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;
            }
        });
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the bean itself, so the choice survives row recycling and is
                // read back by setChecked on the next bind.
                profile.isSelected = !profile.isSelected;
            }
        });
    }

    private class ViewHolder {
        private RelativeLayout modificationRL;
        private RelativeLayout deleteRL;
        private SwipeLayout swipe;
        private TextView itemDevicesTV;
        private CheckBox cb;

        ViewHolder(View view) {
            modificationRL = (RelativeLayout) view.findViewById(R.id.modification_rl);
            deleteRL = (RelativeLayout) view.findViewById(R.id.delete_ll);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            itemDevicesTV = (TextView) view.findViewById(R.id.item_devices_tv);
            cb = (CheckBox) view.findViewById(R.id.cb);
        }
    }
}
