/*
 * Builds the settings screen: a switch that stores whether the mobile network may be used, plus
 * rows for clearing the cache, logging out and opening the about page. The stored "allowMobile"
 * flag is written when the switch changes and read back in every onResume. Clearing the cache
 * sends the "wx1758.cleancache" broadcast, which Activity_TabPage receives to clear its WebView,
 * and then deletes the WebView databases here. Logging out wipes cookies and the saved token, then
 * broadcasts to WxgameReceiver and closes the screen. The UpgradeAction callbacks only show toasts
 * or close the screen.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.calsania.vspace.R;
import cn.calsania.vspace.receiver.WxgameReceiver;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.dl.UpgradeAction;
import com.meltelix.gamestore.utils.CookieUtil;
import com.meltelix.gamestore.view.SlideButton;

@SuppressLint({ "CommitPrefEdits", "InflateParams" })
public class Activity_SettingsPage extends BaseActivity implements UpgradeAction {
    // Order matters: initView must find the views before initListener and init use them, or those
    // calls fail on null fields.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View v = mInflater.inflate(R.layout.page_settings, null);
        setContentView(v);
        initView();
        initListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so this stored value replaces the true that init() sets; a
        // missing key counts as allowed.
        boolean b = sp.getBoolean("allowMobile", true);
        wifibtn.setCheckState(b);
    }

    private SlideButton wifibtn;
    private RelativeLayout settings_item_cache;
    private RelativeLayout settings_item_logout;
    private RelativeLayout settings_item_about;

    private void initView() {
        wifibtn = (SlideButton) findViewById(R.id.settings_item_wifi);
        settings_item_cache = (RelativeLayout) findViewById(R.id.settings_item_cache);
        settings_item_logout = (RelativeLayout) findViewById(R.id.settings_item_logout);
        settings_item_about = (RelativeLayout) findViewById(R.id.settings_item_about);
        // The logout row is shown only when the user counts as logged in: either a non-empty saved
        // token, or no token but a cookie reported by CookieUtil.
        String userToken = sp.getString("userToken", "");
        if (userToken == null || userToken.length() < 1) {
            if (CookieUtil.hasCookie(this)) {
                // Any non-empty value works here, because the only check below is whether the
                // trimmed token is blank.
                userToken = "taskd";
            } else {
                userToken = "";
            }
        }
        if (userToken == null || userToken.trim().equals("")) {
            settings_item_logout.setVisibility(View.GONE);
        } else {
            settings_item_logout.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        // All these views are handled by onClick below, which switches on the view id.
        findViewById(R.id.setting_header_back).setOnClickListener(this);
        findViewById(R.id.setting_header_backbutton).setOnClickListener(this);
        findViewById(R.id.settings_header_logo).setOnClickListener(this);
        settings_item_about.setOnClickListener(this);
        settings_item_cache.setOnClickListener(this);
        settings_item_logout.setOnClickListener(this);
    }

    private void init() {
        // Starts as checked; onResume sets the real stored value right after.
        wifibtn.setCheckState(true);
        wifibtn.OnChangedListener(new SlideButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // Every toggle is logged to StatService, and the new state is then saved under
                // "allowMobile".
                StatService.onEvent(Activity_SettingsPage.this, "SettingsPage_Wifibtn", "wifi-3G切换");
                if (CheckState) {
                    editor.putBoolean("allowMobile", true);
                } else {
                    editor.putBoolean("allowMobile", false);
                }
                // commit() writes synchronously, so the value is stored before onResume reads it
                // again.
                editor.commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The three header views all do the same thing and just close the page.
        case R.id.setting_header_back:
        case R.id.setting_header_backbutton:
        case R.id.settings_header_logo:
            finish();
            break;
        // 关于我们
        case R.id.settings_item_about:
            StatService.onEvent(this, "SettingsPage_about", "关于我们");
            Intent intent = new Intent(Activity_SettingsPage.this, Activity_About.class);
            startActivity(intent);
            break;
        // 清除缓存
        case R.id.settings_item_cache:

            new AlertDialog.Builder(this).setTitle("清除缓存").setMessage("确定要清除缓存吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Activity_TabPage registers for this action and clears its WebView
                            // history and cache when it receives it.
                            Intent clean = new Intent("wx1758.cleancache");
                            sendBroadcast(clean);
                            // The toast below always reports success, whether or not these
                            // databases existed.
                            deleteDatabase("webview.db");
                            deleteDatabase("webviewCache.db");
                            Toast.makeText(Activity_SettingsPage.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                        }
                    }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

            break;
        // 注销
        case R.id.settings_item_logout:
            StatService.onEvent(this, "SettingsPage_logout", "注销");
            // The cookie jar, the cookie copy in preferences and the token are all cleared, so
            // initView hides the logout row the next time the page opens.
            CookieUtil.removerAllCookie(this);
            CookieUtil.setSpCookie(this, "");
            sp.edit().putString("userToken", "").commit();

            // Tells WxgameReceiver about the login state change, using the receiver's own action
            // and key constants.
            Intent logoutIntent = new Intent(WxgameReceiver.BROADCAST_ACTION);
            logoutIntent.putExtra(WxgameReceiver.BROADCAST_KEY, WxgameReceiver.KEY_WEIXIN_LOGINED);
            sendBroadcast(logoutIntent);

            Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
            settings_item_logout.setVisibility(View.GONE);
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = true;
        switch (keyCode) {
        // Back closes the page. Menu and search are swallowed by returning true; all other keys go
        // to the superclass.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
            break;
        default:
            b = super.onKeyUp(keyCode, event);
            break;
        }
        return b;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void exitApp() {
        this.finish();
    }

    @Override
    public void download() {
        // The "start download" toast appears only while "fileIsExists" is false or absent.
        boolean fileIsExists = sp.getBoolean("fileIsExists", false);
        if (!fileIsExists) {
            Toast.makeText(Activity_SettingsPage.this, "开始下载", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void alreadyNewest() {
        Toast.makeText(Activity_SettingsPage.this, "您已是最新版本", Toast.LENGTH_LONG).show();
    }

}
