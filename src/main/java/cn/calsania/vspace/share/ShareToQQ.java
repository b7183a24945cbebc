/*
 * Wraps the Tencent QQ SDK to share a titled link, with a summary and an image, to QQ chat or to
 * Qzone. One Tencent instance is kept in a static field and reused by every ShareToQQ, while each
 * ShareToQQ has its own listener. Each share call tags the listener with "qq" or "qzone" before
 * handing it to the SDK, so a later success broadcast carries the target that was used last. The
 * host activity must forward its onActivityResult here for the SDK to reach the listener, and must
 * call onActivityDestory when it is destroyed.
 */
package cn.calsania.vspace.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltelix.gamestore.utils.L;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareToQQ {

    /**
     * App id at the QQ open platform.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Created once, from the application context, on the first construction; later instances reuse
     * it.
     */
    private static Tencent mTencent = null;
    private Activity context = null;
    private ShareListener listener = null;

    public ShareToQQ(Activity activity) {
        context = activity;
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        listener = new ShareListener(context);
    }

    /**
     * 分享內容到QQ
     *
     * @param entity
     */
    public void shareToQq(Share2QQEntity entity) {
        // A null entity skips the share entirely and leaves the listener type as it was.
        if (entity != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", entity.getTitle());// 标题
            params.putString("summary", entity.getSummary());// 摘要
            params.putString("targetUrl",
                    entity.getTargetUrl());// 内容地址
            params.putString("imageUrl",
                    entity.getImageUrl());// 网络图片地址
            params.putString("appName", "示例游戏");// 应用名称
            params.putInt("cflag", 0);
            listener.setType("qq");
            mTencent.shareToQQ(context, params, listener);
        }
    }

    public void shareToQzone(Share2QQEntity entity) {
        if (entity != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", entity.getTitle());// 标题
            params.putString("summary",
                    entity.getSummary());// 摘要
            params.putString("targetUrl",
                    entity.getTargetUrl());// 内容地址
            // Qzone takes its image as a list, while the QQ share passes a single string under the
            // same key; a null image URL still adds one null element.
            ArrayList<String> picList = new ArrayList<String>();
            picList.add(entity.getImageUrl());
            params.putStringArrayList("imageUrl",
                    picList);
            listener.setType("qzone");
            mTencent.shareToQzone(context, params, listener);
        }
    }

    public void onActivityResult(int reqCode, int resCode, Intent data) {
        L.d("=====ShareToQQ====onActivityResult=== reqCode: " + reqCode + " resCode: " + resCode + " data: " + data);
        // Lets the SDK match the result to its request and call the listener's onComplete, onError
        // or onCancel.
        Tencent.onActivityResultData(reqCode, resCode, data, listener);

    }

    public void onActivityDestory() {
        // Releases the shared static instance, so this affects every ShareToQQ; any exception is
        // printed and swallowed.
        try {
            if (mTencent != null) {
                mTencent.releaseResource();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Share2QQEntity {
        private String title;
        private String summary;
        private String targetUrl;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

    }

    /**
     * Only onComplete reports outside this class: it sends a "weixin.share.success" broadcast, the
     * same action WXEntryActivity sends for a WeChat share, with "send_type" telling QQ from
     * Qzone. Errors and cancels are only logged.
     */
    private static class ShareListener implements IUiListener {

        private Context context;
        private String type = "qq";

        public ShareListener(Context context) {
            this.context = context;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public void onComplete(Object obj) {
            L.d("=====ShareToQQ====Listener=== onComplete: " + obj);
            Intent intent = new Intent();
            intent.setAction("weixin.share.success");
            intent.putExtra("send_type", type);
            context.sendBroadcast(intent);
        }

        @Override
        public void onError(UiError error) {
            L.e("=====ShareToQQ====Listener=== onError: " + error);
        }

        @Override
        public void onCancel() {
            L.e("=====ShareToQQ====Listener=== onCancel ");
        }

    }

}
