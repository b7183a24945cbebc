/*
 * Receives WeChat SDK callbacks for share results and for sign-in, and turns a sign-in code into a
 * server login. Intents from WeChat are handed to the SDK in onCreate and onNewIntent, and the SDK
 * calls back onReq or onResp. A successful share sends a "weixin.share.success" broadcast. A
 * sign-in code is posted to the server on a PostTokenThread, which saves the returned token and
 * cookie and then reports success or failure to WeixinLoginHandler on the main thread. The handler
 * finishes the activity after either result.
 */
package cn.calsania.vspace.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.calsania.vspace.bean.LoginResultWrapper;
import cn.calsania.vspace.bean.response.UserProfileResponse;
import cn.calsania.vspace.receiver.WxgameReceiver;

import com.meltelix.gamestore.api.ApiHelper;
import com.meltelix.gamestore.utils.CookieUtil;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.SharedUtils;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.WeixinUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登錄接入類
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Context context;
    private SharedPreferences sp;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * can show toasts and finish the activity.
     */
    private WeixinLoginHandler loginHandler = new WeixinLoginHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        api = WeixinUtil.registerWeixin(context);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one from WeChat
        // rather than the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case 3: // get message from WeChat
                goToGetMsg();
                break;
            case 4: // show message from WeChat
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
            if (resp.errCode == 0) {
                Intent wxShareIn = new Intent();
                wxShareIn.setAction("weixin.share.success");
                context.sendBroadcast(wxShareIn);
            }
            // Finishes for any share result, success or not; only errCode 0 sends the broadcast.
            finish();
        }
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == 0) {
                String code = ((SendAuth.Resp) resp).code;
                String state = ((SendAuth.Resp) resp).state;
                if (code != null) {
                    // The server call runs off the main thread, and the result comes back through
                    // loginHandler.
                    Thread thread = new Thread(new PostTokenThread(code, state));
                    thread.start();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    private void goToGetMsg() {

    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {

    }

    class WeixinLoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A what of 1 comes from PostTokenThread after a non-empty user token is saved;
                // any other value, including 0, is treated as failure.
                case 1:
                    Toast.makeText(context, "微信登录成功", Toast.LENGTH_SHORT).show();

                    // 微信登录成功后发出的广播
                    Intent intent = new Intent(WxgameReceiver.BROADCAST_ACTION);
                    // The extra value is KEY_WEIXIN_LOGINED, so WxgameReceiver's switch takes the
                    // login case.
                    intent.putExtra(WxgameReceiver.BROADCAST_KEY, WxgameReceiver.KEY_WEIXIN_LOGINED);
                    context.sendBroadcast(intent);

                    finish();
                    break;
                case 0:
                default:
                    Toast.makeText(context, "微信登录失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }

    class PostTokenThread implements Runnable {
        private String code;

        private String state;

        public PostTokenThread(String code, String state) {
            this.code = code;
            this.state = state;
        }

        @Override
        public void run() {
            // Device and push cookies are added before the cookie string is read for the auth
            // request, so the server receives them along with the code and state.
            CookieUtil.addDeviceInfoCookie(context);
            CookieUtil.addPushInfoCookie(context);
            L.d("=======login cookie=======");
            LoginResultWrapper loginResultWrp = ApiHelper.postWeixinAuthInfo(context, CookieUtil.getCookie(context),
                    code, state);
            if (loginResultWrp != null) {
                String resUserToken = loginResultWrp.getLoginResult().getUserToken();
                // The token goes into the same "config" preferences file before it is checked, so
                // an empty token is written too.
                sp.edit().putString("userToken", resUserToken).commit();
                String resCookie = loginResultWrp.getCookie();
                L.d("=======res cookie=======");
                // The response cookie is stored both through setCookie and in shared preferences;
                // the profile request below reads the preferences copy.
                CookieUtil.setCookie(context, resCookie);
                CookieUtil.setSpCookie(context, resCookie);
                L.d("=======full cookie=======");
                if (!StringUtils.isEmpty(resUserToken)) {
                    // With this flag fixed at false, a non-empty token always sends message 1 and
                    // returns here, and the profile fetch below is not reached.
                    boolean needLoadUserProfile = false;
                    if (!needLoadUserProfile) {
                        Message msg = loginHandler.obtainMessage(1);
                        msg.sendToTarget();
                        return;
                    }
                    // If reached, this fetches the profile with the saved cookie and stores the
                    // raw JSON under "userProfileString" only when Gson parses it to a non-null
                    // object.
                    String userProfileString = ApiHelper.getUserProfile(context, CookieUtil.getSpCookie(context), resUserToken);
                    if (!StringUtils.isEmpty(userProfileString)) {
                        UserProfileResponse userProfileRes = JsonUtils.gson
                                .fromJson(userProfileString, UserProfileResponse.class);
                        if (userProfileRes != null) {
                            SharedUtils.putSharePre(context, "config", "userProfileString",
                                    userProfileString);
                        }
                        Message msg = loginHandler.obtainMessage(1);
                        msg.obj = loginResultWrp;
                        return;
                    }
                }
            }
            // Reached when the server returns no result or the token is empty; the handler then
            // shows the failure toast.
            Message msg = loginHandler.obtainMessage(0);
            msg.sendToTarget();
        }
    }

}
