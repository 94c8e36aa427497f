/*
 * Settings screen showing the app's version name, a switch for the "isOpen" preference that
 * MainActivity reads to show its progmatic room row, and a link to the version list. The version
 * name comes from the package manager, with a fallback string if the lookup fails.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.base.BaseActivity;

/**
 * 更多设置界面
 */
public class MoreActivity extends BaseActivity {
    private TextView versionTV;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_more);
        versionTV = (TextView) this.findViewById(R.id.version_tv);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.settings));
        setActionBarLeft(R.mipmap.left_back);
        versionTV.setText(getString(R.string.version_name) + " " + getVersion());
        // Shows or hides the progmatic room row on the main screen (read there on resume).
        final SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
        Switch progmaticSwitch = (Switch) findViewById(R.id.progmatic_switch);
        progmaticSwitch.setChecked(config.getBoolean("isOpen", false));
        progmaticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves asynchronously. The main screen picks up the value on its next
                // onResume.
                config.edit().putBoolean("isOpen", isChecked).apply();
            }
        });
        findViewById(R.id.version_update_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.version_update_tv)
            gotoActivity(this, VersionListActivity.class);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        this.finish();
    }

    /**
     * 获取版本名称
     */
    public String getVersion() {
        PackageManager packageManager = this.getPackageManager();
        //获取当前应用的包信息
        try {
            // Looks up this app's own package with no extra flags; only versionName is used.
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            // Any failure returns the can_not_find_version_name string instead, so the label
            // always gets text.
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }
}
