// Stand-in for the WeChat open SDK (share, pay and sign-in service): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
