/*
 * Posts one auto-cancelling notification whose tap launches the caller's intent. The title comes
 * from a string resource, and the text doubles as the ticker. On API 26 and later it first
 * registers the "download" channel, named after the title, because a builder there needs a channel
 * id.
 */
package cn.obrinex.lebo.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.obrinex.lebo.R;

/**
 * 通知栏提示
 */
public class Notify {

	private static final String CHANNEL_ID = "download";
	private static final int DEFAULT_ID = 1000;

	/**
	 * 下载通知, 点击打开intent
	 * 
	 * @param titleRes 标题字符串资源
	 * @param id 通知id, -1时使用默认id
	 */
	@SuppressWarnings("deprecation")
	public static void notifcationDownload(Context context, String text,
			Intent intent, int titleRes, int id) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Passing -1 selects 1000. Reusing an id replaces the notification already shown under it.
		int notifyId = id == -1 ? DEFAULT_ID : id;
		// The notification id doubles as the request code, so different ids keep separate
		// PendingIntents. For a repeated id, FLAG_UPDATE_CURRENT swaps in the newest intent's
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notifyId, intent, PendingIntent.FLAG_IMMUTABLE
						| PendingIntent.FLAG_UPDATE_CURRENT);
		String title = context.getString(titleRes);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(text).setTicker(text)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		manager.notify(notifyId, builder.build());
	}
}
