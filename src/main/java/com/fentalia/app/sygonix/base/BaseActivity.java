/*
 * Base screen that places each subclass layout inside a shared frame with a title bar, which has
 * left and right icons, left and right texts and a title. onCreate adds the screen to the
 * AppManager stack and then runs the initView, loadData and fillView hooks in that order;
 * onDestroy takes it off the stack again. setView must run before any title-bar setter or hide
 * method, because initActionBar is the only place those view fields are looked up. A UiHandler
 * exists from onStart until onPause of a finishing screen, and it forwards messages to
 * handleMessage through a weak reference. The class also hides the soft keyboard when a touch
 * lands outside the focused EditText, and offers navigation helpers that put extras under fixed
 * keys and slide the new screen in from the right.
 */
package com.fentalia.app.sygonix.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.ixralin.app.Util.AppManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Layout resource that initActionBar inflates into the frame; it is set only through setView.
     */
    private int layoutId;

    /**
     * Null before onStart and again after onPause of a finishing screen, so callers must check it
     * before posting.
     */
    protected UiHandler uiHandler;

    private LinearLayout rootLayout;

    protected RelativeLayout actionBarRL;

    private ImageView leftIV;

    private ImageView rightIV;

    public TextView leftTV;

    public TextView rightTV;

    /**
     * Dialog that hasDialogShowing checks; onStop dismisses it and sets it back to null.
     */
    public Dialog dialog;


    public TextView titleTV;


    public View baseView;


    /**
     * Created lazily on the first showLoadingDialog call and reused afterwards.
     */
    protected ProgressDialog mLoadingDialog;

    /**
     * 初始化控件
     */
    protected void initView() {

    }

    /**
     * 填充控件
     */

    protected void fillView() {

    }

    /**
     * 加载数据
     */

    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stack registration comes first, then the hooks: loadData runs before fillView, so
        // fillView can use anything loadData sets up synchronously.
        super.onCreate(savedInstanceState);
        //加入activity栈
        AppManager.getAppManager().addActivity(this);
        //初始化控件
        initView();
        //加载数据
        loadData();
        //填充控件
        fillView();
    }

    /**
     * Repeats the setup in the other onCreate, so a screen created through either path is
     * registered and initialised once: it calls the superclass's one-argument onCreate, as the
     * two-argument one would run this class's and so the setup twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState);
        //加入activity栈
        AppManager.getAppManager().addActivity(this);
        //初始化控件
        initView();
        //加载数据
        loadData();
        //填充控件
        fillView();

    }

    public void setView(int layoutId) {
        // Calling this again rebuilds the whole content view and looks up every title-bar view
        // afresh.
        this.layoutId = layoutId;
        initActionBar();
    }


    private void initActionBar() {
        // Replaces the entire content with the base frame; the subclass layout is then appended
        // inside activity_base_ll, filling its width and height.
        setContentView(R.layout.activity_base);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_base_ll);
        linearLayout.addView(LayoutInflater.from(this).inflate(layoutId, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        actionBarRL = (RelativeLayout) findViewById(R.id.action_bar_rl);
        titleTV = (TextView) findViewById(R.id.action_bar_title_tv);
        leftIV = (ImageView) findViewById(R.id.action_bar_left_iv);
        rightIV = (ImageView) findViewById(R.id.action_bar_right_iv);
        rootLayout = (LinearLayout) findViewById(R.id.layout_bar);
        rightTV = (TextView) findViewById(R.id.action_bar_right_tv);
        leftTV = (TextView) findViewById(R.id.action_bar_left_tv);

        baseView = findViewById(R.id.base_view);
        // Only the left icon, right icon and right text get this activity as click listener, so
        // these three are the views that onClick can route.
        leftIV.setOnClickListener(this);
        rightIV.setOnClickListener(this);
        rightTV.setOnClickListener(this);
    }

    public void setBackGround(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setBackGroundColor(int resId) {
        // The argument goes straight to setBackgroundColor, so it must be a colour value;
        // setActionBarBgColor instead resolves a colour resource id.
        rootLayout.setBackgroundColor(resId);
    }

    public void setActionBarTitle(int resId) {
        titleTV.setText(getResources().getString(resId));
    }

    public void setActionBarBgDrawable(int resId) {
        actionBarRL.setBackground(getResources().getDrawable(resId));
    }


    public void setActionBarLeft(int resId) {
        leftIV.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setActionBarRight(int resId) {
        rightIV.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setActionBarBgColor(int resId) {
        actionBarRL.setBackgroundColor(getResources().getColor(resId));
    }

    public void setActionBarTitle(String title) {
        titleTV.setText(title);
    }

    public void setActionBarRightText(String text) {
        rightTV.setText(text);
    }

    public void setActionBarLeftText(String text) {
        leftTV.setText(text);
    }

    // 隐藏标题栏
    public void doHiddenActionBar() {
        // GONE takes the bar out of the layout, so the content below moves up into its space.
        actionBarRL.setVisibility(View.GONE);
    }

    public void doHiddenRightAction() {
        rightIV.setVisibility(View.GONE);
    }

    public void doHiddenRightTextAction() {
        rightTV.setVisibility(View.GONE);
    }

    public void doHiddenLeftAction() {
        leftIV.setVisibility(View.GONE);
    }

    public void doHiddenLeftTextAction() {
        leftTV.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        // Removes the screen from the AppManager stack before the framework tears it down.
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 将handler定义为静态内部类，避免内存泄露
     *
     */
    protected static class UiHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep a destroyed screen in memory; once the
         * screen has been collected, incoming messages are dropped.
         */
        private final WeakReference<BaseActivity> mActivity;

        public UiHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Receives every message posted to uiHandler; the default does nothing.
     */
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through and nothing happens.
        switch (v.getId()) {
            case R.id.action_bar_left_iv:

                doClickLeftAction();

                break;
            case R.id.action_bar_right_iv:

                doClickRightAction();
                break;
            case R.id.action_bar_right_tv:

                doClickRightTextAction();
                break;
        }
    }

    /**
     * 点击左编辑事件
     */
    public void doClickLeftAction() {

    }

    /**
     * 点击左编辑文字事件
     */
    public void doClickLeftTextAction() {

    }

    /**
     * 点击右编辑事件
     */
    public void doClickRightAction() {

    }

    /**
     * 点击右编辑文字事件
     */
    public void doClickRightTextAction() {

    }


    /**
     * 跳转页面
     */
    public void gotoActivity(Context context, Class<? extends Activity> className) {
        // The context is used only to build the Intent; this activity starts the new screen and
        // applies the slide-in animation.
        Intent intent = new Intent(context, className);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转页面
     */
    public void gotoActivity(Context context, Class<? extends Activity> className, Serializable data) {
        Intent intent = new Intent(context, className);
        // The receiving screen must read the extra under the same key, "EXAR_DATA"; the other
        // helpers use "STRING_DATA" and "INTEGER_DATA".
        intent.putExtra("EXAR_DATA", data);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转页面
     */
    public void gotoActivity(Context context, Class<? extends Activity> className, Serializable data, String data2) {
        Intent intent = new Intent(context, className);
        intent.putExtra("EXAR_DATA", data);
        intent.putExtra("STRING_DATA", data2);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转页面
     */
    public void gotoActivity(Context context, Class<? extends Activity> className, Serializable data, int integerData) {
        Intent intent = new Intent(context, className);
        intent.putExtra("EXAR_DATA", data);
        intent.putExtra("INTEGER_DATA", integerData);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 跳转页面并finish
     */
    public void gotoActivityAndFinish(Context context, Class<? extends Activity> className) {
        Intent intent = new Intent(context, className);
        // Unlike the other helpers, this one sets no custom transition, so the default animation
        // is played.
        startActivity(intent);
        finish();
    }

    /**
     * 跳转页面 跳转返回Content
     */
    public void gotoActivityForResult(Context context, Class<? extends Activity> className, Serializable data, int requestCode) {
        Intent intent = new Intent(context, className);
        intent.putExtra("EXAR_DATA", data);
        // The requestCode comes back in this activity's onActivityResult.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }


    public void gotoActivityForResult(Context context, Class<? extends Activity> className, int requestCode) {
        Intent intent = new Intent(context, className);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    public void gotoActivityForResult(Context context, Class<? extends Activity> className, int integerData, int requestCode) {
        Intent intent = new Intent(context, className);
        intent.putExtra("INTEGER_DATA", integerData);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }


    @Override
    protected void onPause() {
        // Only a finishing screen drops its pending messages and releases the handler; a screen
        // that is merely paused keeps both, and onStart creates a new handler whenever the field
        // is null.
        if (isFinishing() && uiHandler != null) {//UiHandler将A引用，如果不清空会产生内存泄露
            uiHandler.removeCallbacksAndMessages(null);  //清空消息列表
            uiHandler = null;
        }
        super.onPause();
    }


    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, 0);
            // When the dialog has no window it returns without showing it, yet the dialog is kept,
            // so a later call goes to the else branch and calls show().
            if (mLoadingDialog.getWindow() == null) {
                return;
            }
            mLoadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            mLoadingDialog.show();
            // The custom layout is set only after show(), and the dialog cannot be cancelled by
            // the back key or by touches outside it.
            mLoadingDialog.setContentView(R.layout.progress_dialog);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        } else {
            mLoadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * drawable型转换成bitmap
     *
     */
    protected Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // The drawable must report a positive intrinsic width and height, because
        // Bitmap.createBitmap rejects sizes of zero or less.
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                : Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // draw paints within the drawable's bounds, so setting them to the full bitmap size makes
        // the content fill the bitmap.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 密码输入框是否加密
     *
     *
     */
    protected void inputIsEncrypt(EditText edittext, CheckBox checkbox) {
        // Only the exact class-text-plus-password type is treated as hidden: it becomes visible
        // with the box checked, and any other type, including visible password, becomes hidden
        // with the box unchecked.
        if (edittext.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 密码可见
            checkbox.setChecked(true);
            edittext.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {// 密码不可见
            checkbox.setChecked(false);
            edittext.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor at the end of the current text once the input type has changed.
        edittext.setSelection(edittext.getText().length());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on the initial press, and the event is always passed on, so the
        // touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // v cannot be null here, because isShouldHideInput returns false for a null view.
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     *
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the view's window position; for example, an EditText at
        // (100, 200) that is 300 wide and 50 tall counts as hit only for 100 < x < 400 and 200 < y
        // < 250, so points on its edges count as outside and hide the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] location = { 0, 0 };
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // Touches made while a non-EditText view has focus, or while nothing has focus, never hide
        // the keyboard.
        return false;
    }

    /**
     * 隐藏键盘
     *
     */
    private void hideSoftInput(IBinder token) {
        // A null token, for example from a view that is not attached to a window, leaves the
        // keyboard alone.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean hasDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps an existing handler across stop and start, so a single instance serves until the
        // screen finishes.
        if (uiHandler == null) {
            uiHandler = new UiHandler(this);
        }
    }

    @Override
    protected void onStop() {
        // The loading dialog is only dismissed and is kept for reuse, whereas the general dialog
        // is dismissed and released.
        dismissLoadingDialog();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onStop();
    }

    /**
     * 判断当前手机是否有网络
     *
     *
     */
    public static boolean isConnected(Context mContext) {

        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports true only when an active network exists, reports itself connected and is in the
        // CONNECTED state; a missing service or a missing network gives false.
        if (conn != null) {
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }
}
