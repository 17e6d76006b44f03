// Stand-in for the Umeng Sina Weibo sign-on handler: a plain stand-in (see UMSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
