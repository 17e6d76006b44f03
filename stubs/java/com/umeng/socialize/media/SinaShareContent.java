// Stand-in for the Umeng Sina Weibo share content: a plain stand-in (see BaseShareContent).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
