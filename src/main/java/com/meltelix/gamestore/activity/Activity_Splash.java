/*
 * Runs the launch screen and picks the first real screen. If the launch intent carries a JSON
 * string under URL_JUMP, it is parsed at once by jumpActivity. Otherwise a CheckUpgradeTask
 * starts, and each of its outcomes (download, cancel, already newest) calls init(). init() checks
 * the stored version code and waits, then goHome opens Activity_TabPage or, for the "app_game"
 * product with a start mode set, builds its own jump JSON. The static enterTimes and enterForJump
 * fields let onResume send the user home when the splash is resumed again, for example after the
 * upgrade dialog.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.calsania.vspace.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.dl.CheckUpgradeTask;
import com.meltelix.gamestore.dl.UpgradeAction;
import com.meltelix.gamestore.json.PushContent;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;

import java.io.File;

@SuppressLint({ "HandlerLeak", "CommitPrefEdits" })
public class Activity_Splash extends BaseActivity implements UpgradeAction {
    private static final String TAG = "Activity_Splash";
    // Read from the "isFirst" preference in init(); both outcomes currently lead to the same
    // delayed goHome.
    private Boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        L.d("Page", " ==============SplashPage OnCreate=========================");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        String customContentString = intent.getStringExtra(URL_JUMP);
        // A non-blank extra means a shortcut launch: the upgrade check is skipped and the JSON
        // goes straight to jumpActivity.
        if (customContentString != null && customContentString.trim().length() > 0) {
            initStatistics();
            try {
                StatService.onEvent(this, "GameApp_quickStart", "快捷方式进入");
            } catch (Exception e) {
                e.printStackTrace();
            }
            jumpActivity(customContentString);

        } else {
            initStatistics();

            // 升级逻辑。
            new CheckUpgradeTask(this, this, 0).execute();

            try {
                StatService.onEvent(this, "GameApp_start", "进入客户端");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init() {
        // The stored code defaults to the client's own code, so a first install with no saved
        // value takes the else branch. Example: stored 5, client 6 means a changed version, which
        // goes home and deletes the config preferences file.
        int clientVersionCode = AppInfoManager.getInstance(this).getAppVersionCode(this);
        int spVersionCode = sp.getInt("versionCode", clientVersionCode);
        if (spVersionCode != clientVersionCode) {
            goHome();
            // Deletes the "config.xml" shared-preferences file from the app's data folder by
            // direct path; Activity_TabPage saves the new versionCode when it opens.
            File file = new File("data/data/" + getPackageName().toString() + "/shared_prefs", "config.xml");
            if (file.exists()) {
                file.delete();
            }
        } else {
            isFirstIn = sp.getBoolean("isFirst", true);
            if (!isFirstIn) {
                try {
                    // Blocks the calling thread for one second before leaving the splash; both
                    // first-run branches wait the same way.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Log.v(TAG, "NotIsFirst", e);
                }
                goHome();
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Log.v(TAG, "isFirst", e);
                }
                goHome();
            }
        }

    }

    private void goHome() {
        // The guard stops a second screen from opening when the handler or a late callback arrives
        // after the splash has started finishing.
        if (!isFinishing()) {

            // 客户端，快速进入，直接进入游戏页面
            String productType = Config.getProductType(this);
            if ("app_game".equals(productType)) {

                int startMode = sp.getInt("startMode", 0);
                // Any start mode above zero skips the tab page: a jump JSON for the game page is
                // built, with the channel appended to its URL.
                if (startMode > 0) {

                    StringBuilder gameUrlBuilder = new StringBuilder();
                    gameUrlBuilder.append("http://w.game.example/jzsc/index.html?ex=1&chn=");
                    gameUrlBuilder.append(Config.getChannel(this));
                    String gameUrl = gameUrlBuilder.toString();
                    String gameName = "决战沙城";

                    StringBuilder sb = new StringBuilder();
                    // The JSON has url, tp "fs", index 0 and title, so jumpActivity sends it to
                    // Activity_TabPage with needJump set, and the tab page then opens the URL in
                    // Activity_OuterGame.
                    sb.append("{\"").append("url").append("\":");
                    sb.append("\"").append(gameUrl).append("\",");
                    sb.append("\"").append("tp").append("\":");
                    sb.append("\"").append("fs").append("\",");
                    sb.append("\"").append("index").append("\":");
                    sb.append("0,");
                    sb.append("\"").append("title").append("\":");
                    sb.append("\"").append(gameName).append("\"");
                    sb.append("}");
                    String jsonJump = sb.toString();

                    initStatistics();
                    jumpActivity(jsonJump);

                    // Returns early because jumpActivity has already started the next screen and
                    // finished this one.
                    return;
                }
            }

            Intent intent = new Intent(Activity_Splash.this, Activity_TabPage.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void exitApp() {
        this.finish();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                removeCallbacksAndMessages(null);
            else
                goHome();
        }

    };

    @Override
    public void download() {
        // All three upgrade outcomes lead to the same init() path, so the splash moves on whether
        // an update was downloaded, declined or not needed.
        init();
    }

    @Override
    public void cancel() {
        init();
    }

    @Override
    public void alreadyNewest() {
        init();
    }

    /**
     * 初始化Statistics统计模块的一些设置。
     */
    private void initStatistics() {

        StatService.setSessionTimeOut(30);
        StatService.setLogSenderDelayed(10);
        StatService.setDebugOn(false);
    }

    private void jumpActivity(String customContentString) {
        Intent callbackIntent = null;
        L.d("[Activity_Splash][jumpActivity]========Splash Jump Input=======>" + customContentString);
        if (customContentString != null && customContentString.trim().length() > 0) {
            // Routes by tp: "full" opens Activity_FullPage with the title, "detail" opens
            // Activity_DetailPage with the info object serialized back to JSON, "fs" opens the tab
            // page with needJump, and any other value opens the tab page on the given tab index.
            // Every route also carries the url.
            PushContent content = JsonUtils.parsePushJson(customContentString);
            if (content != null) {
                String url = content.getUrl();
                if (url != null) {
                    String title = content.getTitle();

                    String tp = content.getTp();
                    if (tp.equalsIgnoreCase("full")) {
                        callbackIntent = new Intent(Activity_Splash.this, Activity_FullPage.class);
                        callbackIntent.putExtra("title", title);
                    } else if (tp.equalsIgnoreCase("detail")) {

                        String info = JsonUtils.obj2json(content.getInfo());
                        callbackIntent = new Intent(Activity_Splash.this, Activity_DetailPage.class);
                        callbackIntent.putExtra("info", info);
                    } else if (tp.equalsIgnoreCase("fs")) {
                        callbackIntent = new Intent(Activity_Splash.this, Activity_TabPage.class);
                        callbackIntent.putExtra("needJump", true);
                    } else {
                        int index = content.getIndex();
                        callbackIntent = new Intent(Activity_Splash.this, Activity_TabPage.class);
                        callbackIntent.putExtra("index", index);
                    }

                    callbackIntent.putExtra("url", url);

                }
            }
        }

        // Blank input, a parse result of null or a missing url all fall back to the tab page's
        // default tab.
        if (callbackIntent == null) {
            callbackIntent = new Intent(Activity_Splash.this, Activity_TabPage.class);// 默认打开首页
        }

        // NEW_TASK with CLEAR_TASK clears the task's back stack, so Back from the target never
        // returns to this splash.
        callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Marks this exit as a jump so the next onResume does not also call goHome.
        enterForJump = true;
        startActivity(callbackIntent);
        finish();
    }

    @Override
    protected void onResume() {
        // enterTimes is static and counts resumes across all splash instances in the process. The
        // first resume ever (1) waits for the upgrade flow; from the second on, a resume not after
        // a jump sends the user home.
        enterTimes++;
        L.d("==========Splash=OnResume===" + enterTimes);
        if (enterTimes >= 2 && !enterForJump) {
            handler.sendEmptyMessage(0);
        }

        super.onResume();

        // Reset after the check, so the jump flag suppresses exactly one onResume.
        enterForJump = false;

    }

    @Override
    protected void onDestroy() {

        L.d("Page", " ==============SplashPage OnDestory=========================");
        // Setting the flag here means a new splash instance in the same process skips goHome on
        // its first resume. Example: enterTimes becomes 2, but the flag is true, so the upgrade
        // flow runs first.
        enterForJump = true;
        super.onDestroy();

        // Pending handler messages are removed so goHome cannot run for a destroyed activity.
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Splash页面onResume的累计次数
    private static int enterTimes = 0;
    // 为true时，下次onResume不再调用goHome
    private static boolean enterForJump = false;
    public static final String URL_JUMP = "sdk_jumpJson";

}
