// Stand-in for the Umeng social media object type (what UMSocialService.setShareMedia takes):
// a plain stand-in marker interface.
package com.umeng.socialize.media;

public interface UMediaObject {
}
