/*
 * Stand-in for the WeChat open SDK: WeChat's answer to a request of the app; errCode 0 is success.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Only errCode is kept here; the real BaseResp also carries errStr, transaction and openId.
	 */
	public int errCode;

	public abstract int getType();
}
