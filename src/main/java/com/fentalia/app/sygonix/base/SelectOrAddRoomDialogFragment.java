/*
 * Dialog that lets the user either pick one room from a list or type a new room name, then reports
 * the choice through OnDialogClicked. The mode is held jointly by selectedPosition and the
 * checkbox: a list index with the box unchecked means an existing room, and -1 with the box
 * checked means new-room input. setList stores the rooms and picks the default position,
 * onViewCreated wires the views and reapplies setList, and onResume pushes the state into the
 * checkbox and the adapter highlight.
 */
package com.fentalia.app.sygonix.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.SelectRoomDialogAdapter;

import java.util.ArrayList;

import utils.MyToastUtil;

public class SelectOrAddRoomDialogFragment extends DialogFragment {

    private ArrayList<String> list;
    private SelectRoomDialogAdapter adapter;
    /**
     * Index into list of the picked room, or -1 for new-room mode; the caller learns which mode
     * applied from the boolean passed to onConfirmClicked.
     */
    private int selectedPosition = -1;

    private EditText newRoomEt;
    private CheckBox selectedCb;
    private OnDialogClicked callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.select_or_add_room_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView titleTv = view.findViewById(R.id.action_bar_title_tv);
        ListView roomLv = view.findViewById(R.id.room_lv);
        newRoomEt = view.findViewById(R.id.new_room_et);
        View roomTv = view.findViewById(R.id.room_tv);
        roomTv.setVisibility(View.GONE);
        selectedCb = view.findViewById(R.id.selected_cb);
        View addNewRoomGv = view.findViewById(R.id.add_new_room_gv);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        titleTv.setText(getString(R.string.select_or_add_new_room));
        adapter = new SelectRoomDialogAdapter(getActivity());
        roomLv.setAdapter(adapter);
        roomLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a listed room leaves new-room mode, so confirm then reads from the list
                // instead of the text field.
                selectedCb.setChecked(false);
                selectedPosition = position;
                adapter.notifyData(list, selectedPosition);
            }
        });
        addNewRoomGv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCb.isChecked())
                    return;
                selectedCb.setChecked(true);
                // -1 marks "new room" mode, reported to the callback on confirm
                selectedPosition = -1;
                adapter.notifyData(list, -1);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confirmedStr = null;
                if (selectedCb.isChecked()) {
                    // The name is trimmed first, so "  Kitchen " is checked and reported as
                    // "Kitchen", and an entry of only spaces counts as empty.
                    String newRoom = newRoomEt.getText().toString().trim();
                    if (TextUtils.isEmpty(newRoom)) {
                        MyToastUtil.showToastShort(getActivity(), R.string.input_room_name);
                        return;
                    }
                    if (list != null && list.size() > 0) {
                        // The duplicate check is an exact, case-sensitive match, so "kitchen"
                        // passes when "Kitchen" already exists.
                        for (String currentRoom : list) {
                            if (TextUtils.equals(newRoom, currentRoom)) {
                                MyToastUtil.showToastShort(getActivity(), String.format(getString(R.string.room_already_exist), newRoom));
                                return;
                            }
                        }
                    }
                    // The limit is on encoded bytes in the platform default charset (UTF-8 on
                    // Android), not on characters: 20 ASCII letters pass, but 7 three-byte
                    // characters make 21 bytes and are rejected.
                    if (newRoom.getBytes().length > 20) {
                        MyToastUtil.showToastShort(getActivity(), R.string.Room_name_too_long);
                        return;
                    }
                    confirmedStr = newRoom;
                } else {
                    // Confirm does nothing when there are no rooms or the index is stale, for
                    // example position 3 after the list has shrunk to 2 entries.
                    if (list == null || list.size() == 0 || selectedPosition == -1 || selectedPosition >= list.size())
                        return;
                    confirmedStr = list.get(selectedPosition);
                }
                // This handler never dismisses the dialog itself; the boolean is true only in
                // new-room mode.
                if (callback != null && !TextUtils.isEmpty(confirmedStr))
                    callback.onConfirmClicked(confirmedStr, selectedPosition == -1);
            }
        });
        // Re-runs setList on the stored list, so each new view resets selectedPosition to 0 (first
        // room) or -1 (no rooms).
        setList(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears any typed name and brings the checkbox and the adapter highlight in
        // line with selectedPosition, so an empty list opens straight in new-room mode.
        newRoomEt.setText(null);
        selectedCb.setChecked(selectedPosition == -1);
        adapter.notifyData(list, selectedPosition);
    }

    /**
     * Safe to call before the view exists, because it only stores the reference and chooses the
     * default position.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
        if (list == null || list.size() == 0)
            selectedPosition = -1;
        else
            selectedPosition = 0;
    }

    public void setDialogClickListener(OnDialogClicked callback) {
        this.callback = callback;
    }

    public interface OnDialogClicked {
        void onConfirmClicked(String confirmedStr, boolean isInuputNewRoom);
    }
}
