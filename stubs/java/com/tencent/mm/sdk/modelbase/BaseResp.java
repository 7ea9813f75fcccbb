/*
 * Stand-in for the WeChat SDK's response class (com.tencent.mm.sdk.modelbase.BaseResp):
 * errCode 0 success, -1 error, -2 cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
