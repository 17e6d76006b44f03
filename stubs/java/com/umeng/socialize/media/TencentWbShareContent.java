// Stand-in for the Umeng Tencent Weibo share content: a plain stand-in (see BaseShareContent).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
