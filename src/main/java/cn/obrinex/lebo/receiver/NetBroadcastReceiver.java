/*
 * Records the device's connectivity whenever this receiver gets a broadcast. It asks the
 * ConnectivityManager whether the Wi-Fi and mobile networks are connected. It then stores three
 * flags (any network, Wi-Fi, mobile) through the app's shared-preferences wrapper, where other
 * code can read them.
 */
package cn.obrinex.lebo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MyLogs;

/**
 * ClassName: NetBroadcastReceiver
 * Function:  用于操作网络状态改变
 */
public class NetBroadcastReceiver extends BroadcastReceiver{
    private final String TAG = NetBroadcastReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLogs.e(TAG,"网络状态改变");
        boolean isNet=false;
        boolean isWifi = false;
        boolean isGPRS = false;

        // Wi-Fi and mobile are checked on their own, so when both report connected at the same
        // time, both flags are stored as true.
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            isWifi = true;
        }

        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            isGPRS = true;
        }

        // isNet is true when either link is connected; when both are false, all three saved values
        // are false.
        isNet= isGPRS|isWifi;
        MyLogs.e(TAG,"网络状态改变:"+isNet);
        OperateSharePreferences.getInstance(context).saveNetState(isNet);
        OperateSharePreferences.getInstance(context).saveIsWifi(isWifi);
        OperateSharePreferences.getInstance(context).saveIsGPRS(isGPRS);
    }
    
}
