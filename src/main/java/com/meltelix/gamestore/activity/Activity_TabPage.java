/*
 * Hosts the main screen: two footer radio buttons switch between two fragments that already exist
 * in the layout, and a badge on the second button shows a stored count. highlightTab is the single
 * path for changing tabs: it checks the button, shows the fragment and redraws the badge.
 * showFragment reloads a Fragment_TabPage_Regular when it has not loaded or when more than 15
 * minutes have passed since its per-tab refresh time. On create the page saves the client
 * versionCode that Activity_Splash compares on later launches. It also registers for the
 * cache-clear broadcast from the settings page, and opens Activity_OuterGame when an intent
 * carries needJump with an http URL.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.calsania.vspace.R;
import cn.calsania.vspace.fragment.Fragment_TabPage_Regular;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.dl.UploadingAppMessage;
import com.meltelix.gamestore.utils.BadgeUtil;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.view.BadgeView;

@SuppressLint({ "ShowToast", "InlinedApi" })
public class Activity_TabPage extends BaseActivity {
    // Time of the last Back press that showed the exit toast; tabPageExit compares against it.
    private long mExitTime;
    // Index of the current tab, reused by reloadWebviewAfterLogin.
    private int selected = 0;
    public boolean mBusy;

    // about tab
    private Fragment[] fragments;
    private static final int FOOTER_BUTTON_NUMS = 2;
    private RadioButton[] footerButtons;
    private int footerButtonsIndex;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private BadgeView badgeView = null;

    public static final int UPDATE_PHOTO_REQUEST = 200;
    private int extraIndex;

    // Registered in onCreate for the "wx1758.cleancache" action that the settings page sends. It
    // clears the WebView that showFragment last took from a regular tab; if none has been set, it
    // does nothing.
    private BroadcastReceiver cleanCacheReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webview != null) {
                long start = System.currentTimeMillis();
                L.d("Clean", "====TabPage begin to clean webview cache==========");
                webview.clearHistory();
                webview.clearCache(true);
                L.d("Clean", "====TabPage begin to clean webview cache==========TimeCost: "
                        + (System.currentTimeMillis() - start));
            }
        }

    };

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("Page", " ==============TabPage OnCreate=========================");
        LayoutInflater mInflater = LayoutInflater.from(this);
        View v = mInflater.inflate(R.layout.page_tab, null);
        setContentView(v);
        // Read before initView, because initView uses it to choose the first tab.
        extraIndex = getIntent().getIntExtra("index", 0);
        initView();
        initListener();
        L.d("========Splash Jump Input=======>" + getIntent().getData());

        int clientVersionCode = AppInfoManager.getInstance(this).getAppVersionCode(this);
        // Saving the current version code lets Activity_Splash.init see a match on later launches,
        // so it skips deleting the config preferences.
        editor.putInt("versionCode", clientVersionCode).commit();
        new UploadingAppMessage(this).init();

        IntentFilter filter = new IntentFilter("wx1758.cleancache");
        registerReceiver(cleanCacheReceiver, filter);

        Intent launchIntent = getIntent();
        // needJump is set by the splash's "fs" route. Only URLs starting with "http" are opened;
        // the others are ignored and the tab page stays.
        if (launchIntent != null && launchIntent.getBooleanExtra("needJump", false)) {
            String url = launchIntent.getStringExtra("url");
            if (url != null && url.startsWith("http")) {
                Intent jumps = new Intent(this, Activity_OuterGame.class);
                jumps.putExtra("url", url);
                jumps.putExtra("fromIcon", true);
                startActivity(jumps);
                String productType = Config.getProductType(this);
                if ("app_game".equals(productType)) {
                    int startMode = sp.getInt("startMode", 0);
                    // With start mode 2 in the "app_game" product, the tab page closes after
                    // starting the game, so Back from the game leaves the app.
                    if (startMode == 2) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.d("[Activity_TabPage][onNewIntent]==============TabPage OnNewIntent=========================");
        // A reused tab page switches tabs only when the new intent explicitly carries "index", and
        // then opens the game URL as onCreate does, but without "fromIcon" or closing itself.
        if (intent != null && intent.hasExtra("index")) {
            highlightTab(intent.getIntExtra("index", 0));
        }
        if (intent != null && intent.getBooleanExtra("needJump", false)) {
            String url = intent.getStringExtra("url");
            if (url != null && url.startsWith("http")) {
                Intent jumps = new Intent(this, Activity_OuterGame.class);
                jumps.putExtra("url", url);
                startActivity(jumps);
            }
        }
    }

    private void initView() {
        footerButtons = new RadioButton[FOOTER_BUTTON_NUMS];
        // Button slot 0 pairs with tab1_fragment and slot 1 with tab4_fragment; the arrays must
        // keep the same order, because the tag set in initListener is used as the fragment index.
        footerButtons[0] = (RadioButton) findViewById(R.id.tab_footer_btn0);
        footerButtons[1] = (RadioButton) findViewById(R.id.tab_footer_btn3);
        fragmentManager = getSupportFragmentManager();
        fragments = new Fragment[FOOTER_BUTTON_NUMS];
        fragments[0] = fragmentManager.findFragmentById(R.id.tab1_fragment);
        fragments[1] = fragmentManager.findFragmentById(R.id.tab4_fragment);

        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setChecked(false);
        }
        footerButtonsIndex = extraIndex;
        badgeView = new BadgeView(this);
        badgeView.setTargetView(footerButtons[1]);
        // An extraIndex outside 0..1 is ignored by highlightTab, which leaves every button
        // unchecked and no fragment shown by this activity.
        highlightTab(footerButtonsIndex);

    }

    private void showFragment(int index) {
        showFragment(index, false);
    }

    /**
     * 显示指定tab的Fragment，超过刷新间隔或尚未加载时重新加载。
     */
    private void showFragment(int index, boolean logonReload) {
        // After login both refresh times go to zero, so the shown tab reloads now and the other
        // reloads the next time it is shown.
        if (logonReload) {
            sp.edit().putLong(getRefreshKey(0), 0).commit();
            sp.edit().putLong(getRefreshKey(1), 0).commit();
        }

        // Hides both fragments and then shows only the chosen one; both entries must be non-null
        // for the transaction. commitAllowingStateLoss lets this run even after the state has been
        // saved.
        fragmentTransaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1]);
        fragmentTransaction.show(fragments[index]).commitAllowingStateLoss();
        Fragment f = fragments[index];

        if (f instanceof Fragment_TabPage_Regular) {
            // Keeps the webview field on the current tab, so the cache-clear receiver acts on it.
            webview = ((Fragment_TabPage_Regular) f).webview;
            // 15分钟
            long timeToLastRefresh = 15 * 60 * 1000L;
            String tabRefreshKey = getRefreshKey(index);
            long currentTime = System.currentTimeMillis();
            long lastRefreshTime = sp.getLong(tabRefreshKey, 0);
            // Example: a refresh stored 10 minutes ago skips loading (10 < 15) unless the fragment
            // reports it has not loaded; 20 minutes ago forces load() and stores the current time.
            if (currentTime - lastRefreshTime > timeToLastRefresh || !((Fragment_TabPage_Regular) f).isLoaded()) {
                ((Fragment_TabPage_Regular) f).load();
                sp.edit().putLong(tabRefreshKey, currentTime).commit();
            }
        }

    }

    private void initListener() {
        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setOnClickListener(this);
            // The tag is the tab index that onClick reads back with getTag.
            footerButtons[i].setTag(i);
        }
        findViewById(R.id.tab_header_profile).setOnClickListener(this);
        findViewById(R.id.tab_header_setting).setOnClickListener(this);

    }

    /**
     * 切换底部TAB的样式
     * 
     * @param index
     */
    private void highlightTab(int index) {
        // Only 0 and 1 are valid, matching FOOTER_BUTTON_NUMS.
        if (index < 0 || index > 1)
            return;
        // 把所有状态都初始化。
        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setChecked(false);
        }
        // 然后把选中的状态重置
        selected = footerButtonsIndex = index;
        footerButtons[footerButtonsIndex].setChecked(true);
        showFragment(footerButtonsIndex);
        showBadegNumber();
    }

    /**
     * 更新badge显示
     */
    private void showBadegNumber() {
        int badgeNumber = BadgeUtil.getBadgeNumber(Activity_TabPage.this);
        // Counts above 99 show as "99+"; for example 100 shows "99+", and 7 or 0 show as is.
        if (badgeNumber > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(badgeNumber + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d("Page", " ==============TabPage OnDestory=========================");
        // Removes the "constraint" preference whenever this page is destroyed.
        editor.remove("constraint").commit();

        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed.
        try {
            unregisterReceiver(cleanCacheReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_footer_btn0:
            StatService.onEvent(this, "TabPage_Tab", "点击Tab微游戏");
            // highlightTab already calls showFragment; the second call repeats the transaction but
            // reloads only if the fragment still reports it has not loaded, because the refresh
            // time was just stored.
            selected = (Integer) v.getTag();
            highlightTab(selected);
            showFragment(selected);
            break;
        case R.id.tab_footer_btn3:
            StatService.onEvent(this, "TabPage_Tab", "点击Tab我的");
            selected = (Integer) v.getTag();
            highlightTab(selected);
            showFragment(selected);
            break;
        case R.id.tab_header_setting:
            StatService.onEvent(this, "TabPage_settings", "进入设置");
            Intent intent = new Intent(Activity_TabPage.this, Activity_SettingsPage.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Both network states take the same double-press exit; returning false leaves the key
            // event unconsumed.
            if (!isNetworkConnected()) {
                tabPageExit();
                b = false;
            } else {
                tabPageExit();
                b = false;
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            Intent intent = new Intent(Activity_TabPage.this, Activity_SettingsPage.class);
            startActivity(intent);
            b = false;
            break;
        default:
            b = super.onKeyDown(keyCode, event);
            break;
        }
        return b;
    }

    private void tabPageExit() {
        // Back presses more than 2000 ms apart only show the toast. Example: a press at 0 ms and
        // another at 1500 ms exit, while one at 2500 ms shows the toast again and restarts the
        // timer.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(Activity_TabPage.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    /**
     * 登录后重载webview
     */
    @Override
    protected void reloadWebviewAfterLogin() {
        showFragment(selected, true);
    }

    @Override
    protected void refreshBadgeInfo(Integer badgeNumber) {
        // A null count keeps the stored value, but the badge is redrawn either way.
        if (badgeNumber != null) {
            BadgeUtil.setBadgeNumber(this, badgeNumber);
        }
        this.showBadegNumber();
    }

    /**
     * 根据不同tab,生成key用来判断是否重新加载URL
     * 
     * @param tabIndex
     * @return
     */
    private static String getRefreshKey(int tabIndex) {
        // Gives one preference key per tab; for example index 1 gives "tabpage_last_refresh_tab1".
        return "tabpage_last_refresh_tab" + tabIndex;
    }
}
