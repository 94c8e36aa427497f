/*
 * Shows room names, each with a checkbox, and checks at most one row. notifyData replaces both the
 * list and the selected index, and getView compares each row's position with that index while
 * binding, so one call updates which row is checked.
 */
package com.fentalia.app.sygonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomDialogAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<String> list = new ArrayList<>();
    /**
     * -1 matches no position, so no box is checked until notifyData supplies an index.
     */
    private int selectedPosition = -1;

    public SelectRoomDialogAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void notifyData(List<String> list, int selectedPosition) {
        this.list = list;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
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
    public String getItem(int position) {
        // A null list gives null here and 0 from getCount, so the list asks for no rows.
        if (list == null) {
            return null;
        } else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_select_room_dialog, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // Every bind sets the checkbox state, so a recycled row cannot keep an earlier row's check
        // mark.
        initializeViews(getItem(position), selectedPosition == position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(String string, boolean isSelected, ViewHolder holder) {
        holder.roomTv.setText(string);
        holder.checkedCb.setChecked(isSelected);
    }

    protected class ViewHolder {
        protected TextView roomTv;
        protected CheckBox checkedCb;

        public ViewHolder(View view) {
            roomTv = (TextView) view.findViewById(R.id.room_tv);
            checkedCb = (CheckBox) view.findViewById(R.id.selected_cb);
            // Each inflated row hides the text field its layout contains, leaving only the name
            // and the checkbox.
            view.findViewById(R.id.new_room_et).setVisibility(View.GONE);
        }
    }

}
