// Stand-in for the Umeng social platform list: a plain stand-in with the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, SINA, TENCENT, RENREN, DOUBAN
}
