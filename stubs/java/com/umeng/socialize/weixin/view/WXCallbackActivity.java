// Stand-in for the Umeng WeChat callback activity (base of the app's wxapi.WXEntryActivity): a plain
// stand-in Activity; no WeChat answers here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
