/*
 * Stand-in for the WeChat open SDK. WeChat answers an app through an intent to its
 * wxapi.WXEntryActivity; the extras named here are this stand-in's own, and handleIntent turns
 * them into the request or response object the app receives.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

public class WXAPIFactory {

	/** Type of what the intent carries: a ConstantsAPI-like command number (1 auth, 2 share, 4 show message). */
	public static final String EXTRA_COMMAND = "wx_command";
	public static final String EXTRA_ERR_CODE = "wx_errCode";
	public static final String EXTRA_CODE = "wx_code";
	public static final String EXTRA_STATE = "wx_state";
	public static final String EXTRA_APP_ID = "wx_appId";

	/**
	 * The context and checkSignature are ignored here, while the real SDK uses the context to
	 * reach WeChat and, with checkSignature true, checks WeChat's package signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	private static class WXApi implements IWXAPI {

		private String appId;

		WXApi(String appId) {
			this.appId = appId;
		}

		/**
		 * Here registering only replaces the stored app id and always succeeds; the real SDK also
		 * announces the app to WeChat.
		 */
		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
				return false;
			}
			String from = intent.getStringExtra(EXTRA_APP_ID);
			if (from != null && !from.equals(appId)) {
				return false;
			}
			BaseResp resp = null;
			BaseReq req = null;
			switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
			case SendAuth.TYPE:
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
				break;
			case SendMessageToWX.TYPE:
				resp = new SendMessageToWX.Resp();
				break;
			case ShowMessageFromWX.TYPE:
				req = new ShowMessageFromWX.Req();
				break;
			default:
				return false;
			}
			if (resp != null) {
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
			} else {
				handler.onReq(req);
			}
			return true;
		}
	}
}
