// Stand-in for the Umeng Tencent Weibo sign-on handler: a plain stand-in (see UMSsoHandler).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
