/*
 * Serves as the activity that receives WeChat callback responses, relying on WXCallbackActivity.
 */
package cn.obrinex.lebo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
// 继承WXCallbackActivity，成为微信回调的Activity，这样才能收到微信终端的回应
}
