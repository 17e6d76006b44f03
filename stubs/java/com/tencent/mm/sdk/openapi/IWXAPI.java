// Stand-in for the WeChat SDK API interface: a plain stand-in with the calls the app makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
