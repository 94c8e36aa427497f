/*
 * Sets up the app when the process starts: it records the screen size, binds to BleService,
 * listens for screen-off broadcasts, turns LogUtils output off and sets two device flags. The
 * bound service arrives later through the connection callback and is kept in bleService, which
 * other code reaches through the static instance. If the service connection is lost, the app
 * exits.
 */
package com.fentalia.app.sygonix;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.bluetooth.BleService;
import com.fentalia.app.sygonix.bluetooth.SysIdleBroadCastReceiver;
import com.fentalia.app.sygonix.config.Common;
import com.ixralin.app.Util.AppManager;
import com.ixralin.app.crash.CustomCrashHandler;
import com.ixralin.java.Util.ShellUtils;

public class MyApplication extends Application {
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding completes asynchronously, so bleService stays null between bindService in
            // onCreate and this callback.
            bleService = ((BleService.BleBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
            LogUtils.e("onServiceDisconnected");
            // When the service goes away the whole app is shut down through AppManager instead of
            // binding again.
            AppManager.getAppManager().AppExit(MyApplication.this);
        }
    };
    public CustomCrashHandler mCustomCrashHandler;
    public static MyApplication instance;
    public BleService bleService;
    public RoomBean mCurrentRoom;
    public boolean isSamsung = false;
    public boolean isSamsungS5 = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static reference is already in place for everything started later in
        // this method.
        instance = this;
        // 异常处理初始化
        initExceptionHandler();

        getDeviceScreen();

        Intent bleIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding exists.
        bindService(bleIntent, conn, Context.BIND_AUTO_CREATE);

        // 注册屏幕关闭广播监听
        SysIdleBroadCastReceiver receiver = new SysIdleBroadCastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, mFilter);//注册，传入刚才实例化的intentfilter对象

        LogUtils.getLogConfig().configAllowLog(false)//是否输出日志
                .configTagPrefix("LOG")
                .configShowBorders(true)
                .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}")
                .configLevel(Log.VERBOSE);

        isSamsung = getString(R.string.NAL_samsung).equalsIgnoreCase(Build.BRAND);
        ShellUtils.CommandResult result = ShellUtils.execCommand(new String[]{"cat /sys/class/rfkill/rfkill0/name"}, false);
        if (!TextUtils.isEmpty(result.successMsg)) {
            // All three conditions must hold: the rfkill0 name read by the non-root shell command
            // starts with "bcm43", the API level is 23 (M) and the brand is Samsung. An empty or
            // failed read leaves the flag false.
            isSamsungS5 = result.successMsg.startsWith("bcm43") && Build.VERSION.SDK_INT == Build.VERSION_CODES.M && isSamsung;
        }
    }

    private void getDeviceScreen() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Common.DEVICE_SCREEN_WIDTH = displayMetrics.widthPixels;
        Common.DEVICE_SCREEN_HEIGHT = displayMetrics.heightPixels;
    }

    /**
     * 初始化异常捕捉
     */
    void initExceptionHandler() {
        mCustomCrashHandler = CustomCrashHandler.getInstance();
    }
}
