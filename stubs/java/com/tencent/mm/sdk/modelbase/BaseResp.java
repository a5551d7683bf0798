package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's base response: its type and error code (0 = success). */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
