/*
 * Hosts a web game in a pull-to-refresh WebView and adds native features around it: a draggable
 * floating button, a game tool panel, QQ and Weixin sharing, desktop shortcuts and image uploads.
 * onCreate builds the view, loads the launch URL, sets up the floating button and then registers a
 * receiver for share, pay and panel actions. Button taps and many of those broadcasts route into
 * the same GamePanelOperateListener. Results go back to the page as javascript: URLs that call
 * clientSuccessInfo or clientPayInfo if the page defines them. Shared preferences link the share
 * steps: onResume stores this page's URL, each share stores its kind, and the receiver reads both
 * when a share succeeds.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import cn.calsania.vspace.R;
import cn.calsania.vspace.constants.ConstKey;
import cn.calsania.vspace.share.ShareToQQ;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.DeskIconUtils;
import com.meltelix.gamestore.utils.DiaLogUtils;
import com.meltelix.gamestore.utils.DipUtil;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;
import com.meltelix.gamestore.view.PullToRefreshBase;
import com.meltelix.gamestore.view.PullToRefreshWebView;
import com.meltelix.gamestore.view.SharePanelView;
import com.meltelix.gamestore.view.window.GamePanelOperateListener;
import com.meltelix.gamestore.view.window.PanelGameWindow;

import org.json.JSONObject;

/**
 * 外部网页游戏
 */
public class Activity_OuterGame extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
    /**
     * 文件上传
     */
    public static final int WEBVIEW_FILEUPLOAD_RESULT_CODE = 257;

    public int startMode = 2;

    /**
     * Wrapper that owns the inherited webview; initView takes the WebView from it, so it must be
     * set before init or initListener run.
     */
    private PullToRefreshWebView refreshWebView;

    /**
     * Launch URL from the intent, or the index tab when absent; reused by the panel refresh and
     * compared against the stored URL when a share-success broadcast arrives.
     */
    private String url;
    /**
     * Message codes for handler: MASK hides the game mask, SHOW_NATIVE_PANEL reveals the floating
     * button.
     */
    private static final int HANDLER_MESSAGE_FLAG_MASK = 1;
    private static final int HANDLER_MESSAGE_FLAG_SHOW_NATIVE_PANEL = 2;

    // 游戏遮罩
    private View gameMaskView;

    /**
     * Floating button that opens the tool panel; it is assigned in onCreate before the receiver is
     * registered, because several broadcast actions and the delayed show message dereference it
     * without a null check.
     */
    private View floatPanelView;

    /**
     * Pending page upload callback, set by openFileChooser and answered and cleared once in
     * onActivityResult.
     */
    private ValueCallback webviewUpload = null;

    /**
     * Created lazily here or in onCreate; it also receives every activity result that is not a
     * file upload.
     */
    private ShareToQQ share2qq = null;

    /**
     * Written by the display broadcast, reset to -1 by every page-load broadcast and read by the
     * delayed runnable, so a hide request that arrives within the delay wins.
     */
    private int showNativePanelAssist = -1; // -1:no operate;0:close;1:show

    /**
     * Created with the activity on the UI thread, so background threads and delayed runnables
     * change views only by sending it messages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            // gameMaskView is assigned only after init() has started the delayed mask thread, so
            // this null check covers a message that arrives first.
            if (m.what == HANDLER_MESSAGE_FLAG_MASK) // mask
            {
                if (gameMaskView != null)
                    gameMaskView.setVisibility(View.INVISIBLE);
            } else if (m.what == HANDLER_MESSAGE_FLAG_SHOW_NATIVE_PANEL) {
                floatPanelView.setVisibility(View.VISIBLE);
            }
        }

    };
    /**
     * Shared entry point for the tool panel window and for the broadcast actions that mirror its
     * buttons.
     */
    private GamePanelOperateListener panelOperateListener = new GamePanelOperateListener() {

        // 游戏辅助工具面板回调
        @Override
        public void onShareOnclick(int TYPE) {
            // Besides QQ and QZone, only SHARE_TYPE_TIMELINE shares to the Weixin timeline; every
            // other value, including the SHARE_TYPE_FRIEND sent by the receiver, shares to a
            // Weixin friend.
            if (TYPE == GamePanelOperateListener.SHARE_TYPE_QQ || TYPE == GamePanelOperateListener.SHARE_TYPE_QZONE) {
                // Lazy creation keeps sharing working if this listener runs before onCreate sets
                // share2qq.
                if (share2qq == null) {
                    share2qq = new ShareToQQ(Activity_OuterGame.this);
                }

                // The page supplies the share content; a null entity means nothing is shared and
                // no toast appears.
                ShareToQQ.Share2QQEntity mQQEntity = webview.startShareToQQ(TYPE);
                if (mQQEntity != null) {
                    Toast toast = Toast.makeText(Activity_OuterGame.this, "准备分享中,请稍后...", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (TYPE == GamePanelOperateListener.SHARE_TYPE_QQ) {
                        // The share kind is stored even for QQ, because a success broadcast
                        // without a send_type falls back to this preference to choose the page
                        // callback.
                        sp.edit().putString("weixin_share_type", "menu:share:appmessage").commit();
                        share2qq.shareToQq(mQQEntity);
                    } else {
                        sp.edit().putString("weixin_share_type", "menu:share:timeline").commit();
                        share2qq.shareToQzone(mQQEntity);
                    }
                }
            } else {
                // Any TYPE other than TIMELINE keeps true here, so the friend branch is the
                // default.
                boolean type = true; // true微信好友，false微信朋友圈
                if (TYPE == GamePanelOperateListener.SHARE_TYPE_TIMELINE)
                    type = false;
                if (!type) {
                    sp.edit().putString("weixin_share_type", "menu:share:timeline").commit();
                    Toast toast = Toast.makeText(Activity_OuterGame.this, "准备分享中,请稍后...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    webview.startShareToWx("timeline");
                } else {
                    sp.edit().putString("weixin_share_type", "menu:share:appmessage").commit();
                    Toast toast = Toast.makeText(Activity_OuterGame.this, "准备分享中,请稍后...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    webview.startShareToWx("appmessage");
                }
            }
        }

        @Override
        public void onRefreshOnclick() {
            // Reloads the original launch URL rather than the current page, so in-game navigation
            // is discarded.
            webview.loadUrl(url);
        }

        @Override
        public void onQuitOnclick() {
            // Only the positive button finishes the activity; both buttons dismiss the dialog
            // first.
            Dialog dialog = DiaLogUtils.createConfirmDialog(Activity_OuterGame.this, "提示", "确定要离开游戏吗？", "确定",
                    "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, -1);
            dialog.show();
        }

        @Override
        public void onBackOnclick() {
        }

        @Override
        public void onDismiss() {
            // Restores the closed icon that the ACTION_UP tap handler swapped to the opened one.
            if (floatPanelView != null) {
                floatPanelView.setBackgroundDrawable(getResources().getDrawable(R.drawable.panel_float_closed));
            }
        }

        @Override
        public void onAddShortcutOnclick() {
            try {
                // The page supplies a JSON object; anything shorter than five characters is
                // treated as missing, and the user is told to refresh.
                String jsonStr = getSendToDeskIconJsons();
                L.d("==========here=====click=====" + jsonStr);
                if (jsonStr == null || jsonStr.length() < 5) {
                    Toast.makeText(Activity_OuterGame.this, "创建图标失败, 请刷新页面后重试!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // optString returns an empty string for absent keys, so the null checks below
                // never fire and the length checks carry the validation.
                JSONObject json = new JSONObject(jsonStr);
                String gamename = json.optString("gameName");
                String imgUrl = json.optString("imgUrl");
                String gameUrl = json.optString("gameUrl");
                String gameType = json.optString("tp");

                // A name shorter than two characters is replaced with a default, whereas a short
                // gameUrl aborts because the icon would have nowhere to open.
                if (gamename == null || gamename.length() < 2) {
                    gamename = "微信游戏";
                }
                if (gameUrl == null || gameUrl.length() < 5) {
                    Toast.makeText(Activity_OuterGame.this, "创建图标失败, 请刷新页面后重试", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The icon is built on a worker thread, and the completion toast shows as soon as
                // that thread starts, not when it finishes.
                DeskIconUtils.DeskIconThread mThread = new DeskIconUtils.DeskIconThread(Activity_OuterGame.this, imgUrl, gamename, gameUrl, gameType);
                new Thread(mThread).start();
                Toast.makeText(Activity_OuterGame.this, "创建图标完成", Toast.LENGTH_SHORT).show();
                L.d("=========AddDeskTopIcon=======" + gamename + "  ===url: " + imgUrl + " ===gurl: " + gameUrl);
                // 分析
                StatService.onEvent(Activity_OuterGame.this, "GamePage_deskicon", "AddDeskIcon");
            } catch (Exception e) {
                // Malformed JSON or any other failure is only printed; the user sees no message in
                // that case.
                e.printStackTrace();
            }
        }
    };

    /**
     * Most recent delayed show task, kept so a newer page load can cancel it before scheduling its
     * own.
     */
    Runnable runnable = null;

    /**
     * Touch position at ACTION_DOWN; compared on ACTION_UP with xInScreen, the last position, to
     * tell a tap from a drag.
     */
    private float xDownInScreen;

    public float xInView;

    public float xInScreen;

    private float yDownInScreen;

    public float yInView;

    public float yInScreen;

    /**
     * Last raw position, updated on every move event so each drag step moves the button by the
     * difference since the previous event.
     */
    public int lastX;

    public int lastY;

    /**
     * Sizes are captured lazily on the first touch, because views have no size until they are laid
     * out.
     */
    public int viewWidth;

    public int viewHeight;

    public int webViewWidht;

    public int webViewHeight;

    /**
     * At most one panel window is open: a new tap dismisses the previous one before replacing it,
     * and onStop and onDestroy dismiss it.
     */
    private PanelGameWindow panelWindow;

    /**
     * Dispatches by action; the first two branches also require a live webview, while the panel
     * branches use floatPanelView directly.
     */
    private BroadcastReceiver hlmyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            L.d("=====OuterGame broadcastReceiver === action: " + intent.getAction());

            if (webview != null
                    && ("weixin.share.success".equals(intent.getAction()))) {
                // onResume stores the resumed page's URL, so only the page whose URL matches
                // reacts to a share success.
                String url = sp.getString("weixin_share_current_url", "");
                if (!url.equals(Activity_OuterGame.this.url)) {
                    return;
                }
                String sendToQQ_TYPE = intent.getStringExtra("send_type");
                L.d("=====OuterGame broadcastReceiver === share QQ OR QZONE action: " + intent.getAction() + " TYPE: "
                        + sendToQQ_TYPE);
                // A send_type of exactly "qq" reports shareqq, and any other value of two or more
                // characters reports shareqzone; null or shorter values fall back to the stored
                // Weixin share kind.
                if (sendToQQ_TYPE != null && sendToQQ_TYPE.length() > 1) {
                    if ("qq".equals(sendToQQ_TYPE))
                        webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareqq');");
                    else
                        webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareqzone');");
                } else {
                    // With nothing stored, the default makes the page get shareTimeline; a stored
                    // value matching neither branch calls nothing.
                    String type = sp.getString("weixin_share_type", "menu:share:timeline");
                    if ("menu:share:timeline".equals(type)) {
                        webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareTimeline');");
                    } else if ("menu:share:appmessage".equals(type)) {
                        webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('sendAppMessage');");
                    }
                }
            } else if (webview != null && ("weixin.pay.info".equals(intent.getAction()))) {
                // The boolean is concatenated into the script, giving clientPayInfo(true) or
                // clientPayInfo(false), with false when the extra is missing.
                boolean paySucc = intent.getBooleanExtra("paySuccess", false);
                webview.loadUrl("javascript: if(clientPayInfo!=undefined) clientPayInfo(" + paySucc + ");");
            } else

            if ("hlmy.game.panelAssistant.action.quit".equals(intent.getAction())) {

                panelOperateListener.onQuitOnclick();

            } else

            if ("hlmy.game.panelAssistant.action.refresh".equals(intent.getAction())) {
                panelOperateListener.onRefreshOnclick();
            } else

            if ("hlmy.game.panelAssistant.action.share".equals(intent.getAction())) {
                // The new share panel is anchored to the game mask view.
                SharePanelView sharePanel = new SharePanelView(context, null);
                sharePanel.show(findViewById(R.id.gameMaskView));
            } else

            if ("hlmy.game.panelAssistant.action.addshortcut".equals(intent.getAction())) {
                panelOperateListener.onAddShortcutOnclick();
            } else

            if ("hlmy.share.panel.toWxFriend".equals(intent.getAction())) {
                panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_FRIEND);
            } else

            if ("hlmy.share.panel.toWxTimeline".equals(intent.getAction())) {
                panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_TIMELINE);
            } else

            if ("hlmy.share.panel.toQQFriend".equals(intent.getAction())) {
                panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QQ);
            } else

            if ("hlmy.share.panel.toQQZone".equals(intent.getAction())) {
                panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QZONE);
            } else

            if ("hlmy.android.native.panelAssistant.display".equals(intent.getAction())) {

                // A missing extra counts as true, so a bare display broadcast shows the button.
                boolean showNativePanel = intent.getBooleanExtra("hlmy.android.native.panelAssistant.display",
                        true);
                showNativePanelAssist = showNativePanel ? 1 : 0;
                if (showNativePanelAssist == 1) {
                    floatPanelView.setVisibility(View.VISIBLE);
                } else {
                    floatPanelView.setVisibility(View.GONE);
                }
            } else

            if ("hlmy.game.webview.load".equals(intent.getAction())) {
                // Each page load forgets the last show or hide request; the delayed task below
                // then treats the -1 state as show.
                showNativePanelAssist = -1;
                if (Config.supportH5Panel()) {
                    floatPanelView.setVisibility(View.GONE);
                    // Cancelling the previous task restarts the wait, so several quick loads show
                    // the button once, three seconds after the last one.
                    if (runnable != null)
                        handler.removeCallbacks(runnable);
                    runnable = new Runnable() {

                        @Override
                        public void run() {

                            if (showNativePanelAssist != 0) { // when 1 and -1 come in
                                Message msg = handler.obtainMessage(HANDLER_MESSAGE_FLAG_SHOW_NATIVE_PANEL);
                                msg.sendToTarget();
                            }
                        }
                    };
                    // Example: load at 0 s and display(false) at 1 s set the state to 0, so at 3 s
                    // the task sends nothing and the button stays hidden.
                    handler.postDelayed(runnable, 3 * 1000);
                } else {
                    floatPanelView.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Set by onKeyDown so that onKeyUp acts only on keys whose press this activity saw.
     */
    boolean hasKeyDown = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before init, which loads the URL into the WebView that initView
        // obtains, and before initListener, which attaches listeners to it.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatService.onEventStart(this, "PayGamePage_start", "游戏页开始时间");
        View v = LayoutInflater.from(this).inflate(R.layout.page_paygame, null);
        setContentView(v);

        initView();
        init();
        initListener();
        if (share2qq == null) {
            share2qq = new ShareToQQ(this);
        }

        L.d("=====OuterGame===Oncreate==>" + url);

        // float panel window
        gameMaskView = findViewById(R.id.gameMaskView);
        floatPanelView = findViewById(R.id.panel_folat_window);
        // When the page provides its own panel, the native button starts hidden and is revealed by
        // the display or page-load broadcasts.
        if (Config.supportH5Panel()) {
            floatPanelView.setVisibility(View.GONE);
        } else {
            floatPanelView.setVisibility(View.VISIBLE);
        }
        // The listener both drags the button and opens the panel on a tap, returning true so the
        // button consumes every touch.
        floatPanelView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (viewWidth <= 0) {
                    viewWidth = v.getWidth();
                }
                if (viewHeight >= 0) {
                    viewHeight = v.getHeight();
                }
                // webview is checked for null because onDestroy clears it while touches may still
                // arrive.
                if (webViewWidht <= 0 && webview != null) {
                    webViewWidht = webview.getWidth();
                }
                if (webViewHeight <= 0 && webview != null) {
                    webViewHeight = webview.getHeight();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        xInView = event.getX();// 获取相对于按钮的坐标
                        yInView = event.getY();

                        xDownInScreen = event.getRawX();// 获取相对于手机屏幕的坐标
                        yDownInScreen = event.getRawY() ;

                        xInScreen = event.getRawX();// 获取手机屏幕的坐标
                        yInScreen = event.getRawY() ;

                        // Raw coordinates are truncated to int so later moves can use integer
                        // pixel deltas.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() ;

                        // Example: lastX 300 and a move to raw x 320 give dx 20, shifting left and
                        // right by 20 pixels.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        // The new box is the current layout bounds offset by the delta; size does
                        // not change.
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;

                        // 下面判断移动是否超出屏幕
                        if (webview != null && webViewWidht > 0 && webViewHeight > 0) {
                            // Bounds are checked against the WebView's current size; any edge
                            // outside it skips the layout for this event.
                            if (l < 0
                                    || l >= webview.getWidth()
                                    || t < 0
                                    || t >= webview.getHeight() || r >= webview.getWidth()
                                    || b >= webview.getHeight()) {

                                // lastX and lastY were already updated, so the distance of a
                                // rejected step is dropped, not saved for later.
                                break;
                            }
                        }

                        // 设置控件在整个屏幕中的新位置
                        v.layout(l, t, r, b);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        L.d("========floatPanel on touch UP========"
                                + " x: "
                                + event.getX()
                                + " rx: "
                                + event.getRawX()
                                + " y: "
                                + event.getY()
                                + " ry: "
                                + event.getRawY());
                        // Example: down at (100, 200) and last position (105, 207) differ by 5 and
                        // 7, both under 10, so it is a tap; a 12-pixel move counts as a drag and
                        // opens nothing.
                        int moveRange = 10;
                        if (Math.abs(xDownInScreen - xInScreen) < moveRange
                                && Math.abs(yDownInScreen - yInScreen) < moveRange) {
                            int x = (int) xInScreen;
                            int y = (int) yInScreen;

                            if (x != 0 && y != 0) {
                                if (x - 45 >= 0) {
                                    x -= 45;
                                }
                                if (y - 45 >= 0) {
                                    y -= 45;
                                }
                            }

                            // Shows the opened icon while the panel is up; onDismiss restores the
                            // closed one.
                            if (floatPanelView != null) {
                                floatPanelView.setBackgroundDrawable(getResources().getDrawable(R.drawable.panel_float_opened));
                            }

                            // Panel width is 200 dp converted to pixels and its height wraps its
                            // content.
                            PanelGameWindow gameWindow = new PanelGameWindow(Activity_OuterGame.this,
                                    DipUtil.calcFromDip(Activity_OuterGame.this, 200), ViewGroup.LayoutParams.WRAP_CONTENT,
                                    panelOperateListener);
                            try {
                                if (panelWindow != null) {
                                    panelWindow.dismiss();
                                }
                                panelWindow = gameWindow;

                                // The panel is placed relative to the button within the captured
                                // WebView size; failures are logged, and panelWindow still refers
                                // to the new window.
                                gameWindow.show(v, webViewWidht, webViewHeight);
                            } catch (Exception e) {
                                L.e("========floatPanel show failed with exception========" + e);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning true on every event keeps the MOVE and UP events flowing to this
                // listener.
                return true;
            }
        });

        /************ 注册广播监听 */

        IntentFilter filter = new IntentFilter("weixin.share.success");
        // Every action handled in onReceive must be added here, or the receiver never sees it.
        filter.addAction("weixin.pay.info");
        filter.addAction("hlmy.android.native.panelAssistant.display");
        filter.addAction("hlmy.game.webview.load");
        filter.addAction("hlmy.game.panelAssistant.action.share");
        filter.addAction("hlmy.game.panelAssistant.action.quit");
        filter.addAction("hlmy.game.panelAssistant.action.refresh");
        filter.addAction("hlmy.game.panelAssistant.action.addshortcut");
        filter.addAction("hlmy.share.panel.toWxFriend");
        filter.addAction("hlmy.share.panel.toWxTimeline");
        filter.addAction("hlmy.share.panel.toQQFriend");
        filter.addAction("hlmy.share.panel.toQQZone");
        // Registered last, after floatPanelView is assigned, because several actions dereference
        // it. The RECEIVER_NOT_EXPORTED constant exists only from API 33. Passing it, or below 33
        // the app's signature permission, keeps other apps from delivering these actions.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(hlmyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hlmyReceiver, filter, ConstKey.RECEIVER_PERMISSION, null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read by the receiver to decide whether a share success belongs to this page; it is
        // rewritten each time the page returns to the foreground.
        sp.edit().putString("weixin_share_current_url", url).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the panel from outliving the visible activity; a failing dismiss
        // is only printed.
        try {
            if (panelWindow != null) {
                panelWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the clients before destroy stops callbacks into this activity from a WebView
        // that is being torn down.
        if (webview != null) {
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
            webview.removeAllViews();
            webview.destroy();
        }
        // Both references are cleared, which the null checks in the touch listeners and receiver
        // rely on.
        webview = null;
        refreshWebView = null;
        System.gc();
        try {
            // Each cleanup step sits in one try, so a failure in the share cleanup skips the panel
            // dismiss.
            if (share2qq != null) {
                share2qq.onActivityDestory();
            }
            share2qq = null;
            if (panelWindow != null) {
                panelWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the timing event opened in onCreate with the same id and label.
        StatService.onEventEnd(this, "PayGamePage_start", "游戏页开始时间");
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is guarded.
            unregisterReceiver(hlmyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void initView() {
        refreshWebView = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWebView);
        refreshWebView.setMode(4);

        // The inherited webview field is the WebView inside the pull-to-refresh wrapper, and the
        // rest of the activity uses it directly.
        webview = refreshWebView.getRefreshableView();
        webview.setOpenInSelf(true);

        webview.setWebChromeClient(new WebChromeClient() {

            // Forwards progress to the WebView so it can update its own progress display.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webview.updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output is logged under the WebConsole tag with its source and line;
                // returning true marks the message as handled.
                Log.d("WebConsole", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }

            // The accept type is only logged; the chooser always asks for images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {

                L.d("======WebView FILEUPLOAD over 3.0=====" + uploadMsg + " type: " + acceptType);

                // The callback is stored on the activity, which answers it when the chooser
                // returns with WEBVIEW_FILEUPLOAD_RESULT_CODE.
                if (webview.getContext() != null && webview.getContext() instanceof Activity_OuterGame) {
                    ((Activity_OuterGame) webview.getContext()).setWebviewFileUploadValue(uploadMsg);

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    ((Activity_OuterGame) webview.getContext()).startActivityForResult(
                            Intent.createChooser(i, "选择图片:"), WEBVIEW_FILEUPLOAD_RESULT_CODE);
                } else {
                    // When the context is not this activity, the page's request is answered with
                    // null at once instead of being left pending.
                    uploadMsg.onReceiveValue(null);
                }

            }

            // Both other overloads delegate to the two-argument version, so the upload handling
            // lives in one place.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                L.d("======WebView FILEUPLOAD below 3.0=====" + uploadMsg);
                openFileChooser(uploadMsg, "");
            }

            // Hidden in the public WebChromeClient, so it carries no @Override.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {

                L.d("======WebView FILEUPLOAD over 4.1.1=====" + uploadMsg);
                // The capture argument is ignored.
                openFileChooser(uploadMsg, acceptType);

            }
        });

        // 按下或抬起时获取焦点
        webview.setOnTouchListener(new View.OnTouchListener() {

            // Focusing the WebView on press and release lets page inputs receive key events.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the touch for the WebView to handle as usual.
                return false;
            }
        });

    }

    private void initListener() {

        // Pull-to-refresh gestures call onRefresh on this activity.
        refreshWebView.setOnRefreshListener(this);

        webview.setBasewebViewListener(new BasewebViewListenerImpl(this));

    }

    private void init() {
        Intent intent = getIntent();
        // An empty or missing url extra falls back to the index tab.
        url = intent.getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            url = UrlUtils.getIndexTab0();
        }
        webview.loadUrl(url);

        // The worker sleeps three seconds and then asks handler to hide the mask, so the mask
        // covers the page while it loads.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3 * 1000);

                    Message ms = handler.obtainMessage(HANDLER_MESSAGE_FLAG_MASK);
                    ms.sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

        try {
            // The fromIcon extra tells shortcut launches apart from normal ones in the statistics
            // event.
            boolean isFromIcon = intent.getBooleanExtra("fromIcon", false);// 从桌面图标进入
            if (isFromIcon) {
                StatService.onEvent(this, "GamePage_play", "快捷方式进入游戏");
            }else{
                StatService.onEvent(this, "GamePage_play", "进入游戏");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each action has two view ids, such as a header item and a button, that behave the same.
        switch (v.getId()) {
            case R.id.outside_back:
            case R.id.outside_button_back: {
                // Back and forward do nothing when there is no history in that direction.
                if (webview.canGoBack()) {
                    webview.goBack();
                }
                break;
            }
            case R.id.outside_refresh:
            case R.id.outside_button_refresh: {
                // Shows the refreshing state first so a button refresh looks like a pull.
                refreshWebView.setRefreshingInternal(true);
                onRefresh();
                break;
            }
            case R.id.outside_before:
            case R.id.outside_button_before: {
                if (webview.canGoForward()) {
                    webview.goForward();
                }
                break;
            }
            case R.id.outside_header_close:
            case R.id.outside_header_button_close: {
                // RESULT_OK goes only to a caller that started this page for a result.
                setResult(RESULT_OK);
                finish();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed here, so the system never handles the press; the action
        // happens in onKeyUp.
        hasKeyDown = true;
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // A key-up without a recorded press returns false, leaving it to the system.
        boolean flag = false;

        if (hasKeyDown) {
            hasKeyDown = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                /** ---------------------点击返回按钮--------------------- */
                // Offline the page just closes; otherwise the quit confirmation is shown.
                if (!isNetworkConnected()) {
                    finish();
                } else {
                    panelOperateListener.onQuitOnclick();
                }
                flag = true;

            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // 跳转到设置页；
                Intent intent = new Intent(this, Activity_SettingsPage.class);
                // The menu key opens settings on top of the game, leaving the game page in place.
                startActivity(intent);
                flag = true;

            } else {
                // Keys other than back and menu get the default key-up handling.
                flag = super.onKeyUp(keyCode, event);
            }

        }

        return flag;
    }

    /**
     * Stored as a raw ValueCallback, so onActivityResult can hand it a single Uri.
     */
    public void setWebviewFileUploadValue(ValueCallback value) {
        this.webviewUpload = value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or empty result still sends null, so the page's pending request is always
        // answered; the callback is then cleared so it is used once.
        if (requestCode == WEBVIEW_FILEUPLOAD_RESULT_CODE) { // WebView FILE UPLOAD

            if (webviewUpload != null) {
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                try {
                    webviewUpload.onReceiveValue(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webviewUpload = null;
            }

        } else {
            // Other request codes go to the QQ share helper when it exists.
            if (share2qq != null)
                share2qq.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRefresh() {

        // A page whose original URL starts with file: is left by going back instead of being
        // reloaded.
        if (webview.getOriginalUrl() != null && webview.getOriginalUrl().startsWith("file:")) {
            webview.goBack();
        } else {
            webview.reload();
        }
    }

    public String getSendToDeskIconJsons() {
        // Delegates to the WebView, which supplies the JSON string that onAddShortcutOnclick
        // parses.
        return webview.getSendToDeskTopJsons();
    }
}
