/*
 * Stand-in for the WeChat open SDK: a request WeChat sends to the app.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Only getType is declared here; the real BaseReq also carries transaction and openId.
 */
public abstract class BaseReq {

	public abstract int getType();
}
