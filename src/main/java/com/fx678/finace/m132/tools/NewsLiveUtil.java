/*
 * Posts the notification for pushed flashes; tapping it opens the news flash screen. The id is
 * fixed, so each call replaces the previous notification.
 */
package com.fx678.finace.m132.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fx678.finace.R;
import com.fx678.finace.m132.ui.NewsFlashLiveA;

/**
 * 推送快讯通知
 */
public class NewsLiveUtil
{
	/**
	 * 点击打开快讯界面；朗读中不响铃，以免打断朗读
	 */
	public static void showNotify(Context context, String text, int playType)
	{
		// NEW_TASK lets the activity start from a context that is not an activity.
		Intent open = new Intent(context, NewsFlashLiveA.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Sound plays only when playType is -1; any other value posts silently. Request code 0
		// with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.m132news_notify_title))
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.setDefaults(playType == -1 ? NotificationCompat.DEFAULT_SOUND : 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1322018, builder.build());
	}
}
