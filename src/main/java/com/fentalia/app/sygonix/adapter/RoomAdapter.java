/*
 * Lists room names in swipeable rows whose hidden modification and delete areas report back
 * through OnRightMenuListener. generateView inflates a row and attaches a ViewHolder, and
 * fillValues sets the name and wires the clicks and swipe callbacks. isOpen and swipeLayout are
 * shared by all rows and track the row last reported as opened, which closeMenu closes; setOpen
 * lets a caller override the flag.
 */
package com.fentalia.app.sygonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BaseSwipeAdapter;
import com.fentalia.app.sygonix.widget.swip.SimpleSwipeListener;
import com.fentalia.app.sygonix.widget.swip.SwipeLayout;

import java.util.ArrayList;

public class RoomAdapter extends BaseSwipeAdapter {

    private Context context;
    private ArrayList<String> list;
    private OnRightMenuListener onRightMenuListener;

    public RoomAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the caller's list reference and redraws; a null list then shows no rows because
     * getCount reports 0.
     */
    public void notifyData(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    /**
     * No range or null guard: position must be below getCount, which reports 0 for a null list.
     */
    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Boxed, but only ever assigned true or false, so the unboxing in isOpen() never meets null.
     */
    private Boolean isOpen = false;
    private SwipeLayout swipeLayout;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Closes only the layout last passed to onOpen; rows opened earlier are not touched by this
     * call.
     */
    public void closeMenu() {//隐藏滑块(Menu)
        if (swipeLayout != null) {
            swipeLayout.close();
        }

    }

    @Override
    public View generateView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_activity, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final String item = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.roomTV.setText(item);
        holder.modification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    // The tag on each action area must parse as an int or parseInt throws; the
                    // listener gets it with the row position captured when the row was bound.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.modification.getTag().toString()), position);
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.deleteLayout.getTag().toString()), position);
                }
            }
        });
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                swipeLayout = layout;
            }

            // Any row closing sets the shared flag to false, even if another row was opened later
            // and is still open.
            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;
            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) { //通过这个方法，系统才能找到正真的内容布局，实现部分效果
        return R.id.swipe;
    }

    /**
     * 提供给外部实现得接口
     */
    public interface OnRightMenuListener {
        public void onRightMenuListener(int tag, int position);
    }

    public void setOnRightMenuListener(OnRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    protected class ViewHolder {
        private RelativeLayout deleteLayout;
        private RelativeLayout modification;
        private SwipeLayout swipe;
        private TextView roomTV;

        public ViewHolder(View view) {
            // These ids must exist in item_room_activity, and swipe must match the id from
            // getSwipeLayoutResourceId.
            deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_layout);
            modification = (RelativeLayout) view.findViewById(R.id.modification_layout);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            roomTV = (TextView) view.findViewById(R.id.room_tv);
        }
    }
}
