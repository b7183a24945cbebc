/*
 * Stand-in for the WeChat open SDK: the answer to a sign-in request, with its code and state.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The real SendAuth also has a Req class, and its Resp also carries url, lang and country.
 */
public final class SendAuth {

	public static final int TYPE = 1;

	public static class Resp extends BaseResp {

		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
