/*
 * Stand-in for the WeChat open SDK: WeChat asking the app to show a message.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

	public static final int TYPE = 4;

	/**
	 * This Req carries nothing; the real one holds the message WeChat asks the app to show.
	 */
	public static class Req extends BaseReq {

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
