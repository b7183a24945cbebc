/*
 * Listens for the login broadcast that WXEntryActivity sends after a successful WeChat sign-in,
 * and reads its int code from the BROADCAST_KEY extra. A missing extra gives 0, which falls to the
 * default branch.
 */
package cn.calsania.vspace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 这个没用了
 * @deprecated
 */
@Deprecated
public class WxgameReceiver extends BroadcastReceiver {
    public static final String BROADCAST_KEY = "wxgameBroadcast";
    public static final String BROADCAST_ACTION = "cn.calsania.wxgame.broadcast";
    //登录成功
    public static final int KEY_WEIXIN_LOGINED = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BROADCAST_ACTION)) {
            int key = intent.getIntExtra(BROADCAST_KEY, 0);
            switch (key) {
                case KEY_WEIXIN_LOGINED:
                    break;
                default:
                    break;
            }
        }
    }
}
