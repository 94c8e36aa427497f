/*
 * Home screen listing room names, with controls to create, rename and delete rooms. Names arrive
 * asynchronously: onStart asks the application's bleService, and the SHOW_ROOM message replaces
 * the static list and refreshes the adapter. Row menu actions check names against that list before
 * calling the service; a rename reloads the list from the database when done. The right action-bar
 * button adds a room, the left one opens settings, and a row tap opens that room's devices. The
 * progmatic room row is shown only when the "isOpen" preference is set, and pressing back twice
 * within 2 s closes the screen.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.RoomAdapter;
import com.fentalia.app.sygonix.base.BaseActivity;

import java.util.ArrayList;

import utils.DialogUtils;
import utils.MyToastUtil;

/**
 * 展示所有房间
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes the service posts back to uiHandler after a rename and after loading room
     * names.
     */
    private static final int CHANGE_TABLE_NAME_SUCCESS = 102;
    private static final int SHOW_ROOM = 101;
    private ListView roomLV;
    private Button addDevice;
    /**
     * Static, so it outlives this activity. Name checks in the dialogs and row positions in the
     * menu both rely on it matching what the adapter shows.
     */
    public static ArrayList<String> list = new ArrayList<>();
    private RoomAdapter adapter;
    private DataBaseService dbService;
    /**
     * Milliseconds of the last back press; starting at 0 makes the first press show the hint.
     */
    private long lastClickBack;// 上次点击Back键的时间
    private RelativeLayout roomRL;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_main);
        roomLV = (ListView) this.findViewById(R.id.room_lv);
        addDevice = (Button) this.findViewById(R.id.add_device);
        roomRL = (RelativeLayout) this.findViewById(R.id.progmatic_room_rl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made with the switch in MoreActivity shows when the
        // user returns.
        boolean open = this.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("isOpen", false);
        roomRL.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the application has no service yet, rooms are not loaded during this start.
        dbService = MyApplication.instance.bleService;
        if (dbService != null)
            dbService.showRoomInDataBase(uiHandler, SHOW_ROOM);
    }

    @Override
    protected void onStop() {
        adapter.closeMenu();
        super.onStop();
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left);
        setActionBarTitle(this.getResources().getString(R.string.room));
        setActionBarRight(R.mipmap.right);
        findViewById(R.id.progmatic_room_rl).setOnClickListener(this);
        addDevice.setOnClickListener(this);
        adapter = new RoomAdapter(this, list);
        roomLV.setAdapter(adapter);
        baseView.setVisibility(View.GONE);
        roomLV.setOnItemClickListener(this);
        adapter.setOnRightMenuListener(new RoomAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int which, final int position) {
                adapter.closeMenu();
                switch (which) {
                    case 1://重命名
                        // hasDialogShowing keeps a second dialog from opening over one already
                        // tracked in dialog.
                        if (hasDialogShowing()) return;
                        dialog = DialogUtils.showInputRoomDialog(MainActivity.this, getString(R.string.modify_room_name), new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String obj) {
                                // Limits bytes in the default charset, not characters. For
                                // example, a 7-character name of 3-byte UTF-8 characters is 21
                                // bytes and is rejected.
                                if (obj.getBytes().length > 20)
                                    MyToastUtil.showToastShort(MainActivity.this, R.string.Room_name_too_long);
                                else if (list.contains(obj) || TextUtils.equals(obj, getString(R.string.progmatic_room)))
                                    MyToastUtil.showToastShort(MainActivity.this, getString(R.string.table_already_exist));
                                else {
                                    super.onPositiveButton(obj);
                                    // The list is not edited here. The CHANGE_TABLE_NAME_SUCCESS
                                    // reply triggers a reload from the database instead.
                                    dbService.changeTableName(list.get(position), obj, uiHandler, CHANGE_TABLE_NAME_SUCCESS);
                                }
                            }
                        });
                        break;
                    case 2://删除
                        if (hasDialogShowing()) return;
                        dialog = DialogUtils.confirmDialog(getString(R.string.confirm_delete_room),
                                MainActivity.this, new DialogUtils.DialogCallBack() {
                                    @Override
                                    public void onPositiveButton(Object obj) {
                                        super.onPositiveButton(obj);
                                        // Removes the name locally and deletes the same room in
                                        // the database, without reloading the list.
                                        dbService.deleteRoomFromDB(list.remove(position));
                                        adapter.notifyData(list);
                                    }
                                });
                        break;
                }
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        gotoActivity(this, MoreActivity.class);
    }

    //点击两次返回关闭程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 ms shows the hint, and a press at 1500 ms finishes. A press at
            // 2500 ms would show the hint again, since the time is saved on every press.
            if ((System.currentTimeMillis() - lastClickBack) > 2000) {//间隔大于2s
                MyToastUtil.showToastShort(this, R.string.confirm_back_program);
            } else
                this.finish();
            lastClickBack = System.currentTimeMillis();
            // Consuming the back key stops the default handling from closing the screen on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doClickRightAction() {
        super.doClickRightAction();
        if (hasDialogShowing()) return;
        dialog = DialogUtils.showInputDialog(MainActivity.this, getString(R.string.new_room),
                new DialogUtils.DialogCallBack<String>() {
                    @Override
                    public void onPositiveButton(String obj) {
                        // An empty name is ignored without a message, and the dialog stays open.
                        if (TextUtils.isEmpty(obj)) return;
                        if (obj.getBytes().length > 20)
                            MyToastUtil.showToastShort(MainActivity.this, R.string.Room_name_too_long);
                        else if (list.contains(obj) || TextUtils.equals(obj, getString(R.string.progmatic_room)))
                            MyToastUtil.showToastShort(MainActivity.this, getString(R.string.room_already_exist, obj));
                        else {
                            // A new room is added to the list and the database directly, with no
                            // reload. The dialog is cancelled only on success.
                            list.add(obj);
                            adapter.notifyData(list);
                            dbService.createRoomInDataBase(obj);
                            dialog.cancel();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_device:
                gotoActivity(this, DeviceListActivity.class);
                break;
            case R.id.progmatic_room_rl:
                gotoActivity(this, ProgmaticDevicesActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // 跳转界面
        gotoActivity(this, RoomDevicesActivity.class, list.get(pos));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_ROOM:
                if (msg.obj instanceof ArrayList) {
                    // Replaces the static list reference, which later name checks and row
                    // positions depend on.
                    list = (ArrayList<String>) msg.obj;
                    adapter.notifyData(list);
                }
                break;
            case CHANGE_TABLE_NAME_SUCCESS:
                dbService.showRoomInDataBase(uiHandler, SHOW_ROOM);//重新读取数据库，刷新列表
                break;
        }
    }
}
