/*
 * Builds and reposts the ongoing text-to-speech notification: the constructor fetches the
 * NotificationManager and posts once, and each later upNotifyView call rebuilds the notification
 * under the same id so it replaces the old one. Its four action buttons all send one broadcast
 * action, told apart by a notifyButton extra of 1 to 4. A playType of -1 means nothing is ever
 * posted.
 */
package com.fx678.finace.m132.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fx678.finace.R;

/**
 * 语音播报 通知栏：播放/暂停、下一条、关闭、打开界面
 */
public class TTS4NewsNotify
{
	public NotificationManager nm;
	/**
	 * Chooses the pause or play icon and label of the first action; it is read at each rebuild, so
	 * set it before calling upNotifyView.
	 */
	public boolean isPlaying;
	private Context context;
	private int playType;

	public TTS4NewsNotify(Context context, int playType, String text)
	{
		this.context = context;
		this.playType = playType;
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		isPlaying = playType != -1;
		upNotifyView(text);
	}

	/**
	 * 更新通知栏文字与按钮，未开启播报时不显示
	 */
	public void upNotifyView(String text)
	{
		if (playType == -1)
		{
			return;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
				.setContentTitle(context.getString(R.string.m132tts_notify_title))
				.setContentText(text.trim())
				.setOngoing(true)
				.addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, context.getString(isPlaying ? R.string.m132tts_pause : R.string.m132tts_play), button(1))
				.addAction(android.R.drawable.ic_media_next, context.getString(R.string.m132tts_next), button(2))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.m132tts_close), button(3))
				.addAction(android.R.drawable.ic_menu_view, context.getString(R.string.m132tts_open), button(4))
				.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2));
		// Reusing one id makes every call replace the shown notification instead of adding
		// another.
		nm.notify(1322017, builder.build());
	}

	private PendingIntent button(int notifyButton)
	{
		Intent intent = new Intent("com.zssy.finance.m132.service.tts.notify").putExtra("notifyButton", notifyButton);
		// The button number doubles as the request code: intents differing only in extras count as
		// equal, so with one request code FLAG_UPDATE_CURRENT would merge all four buttons into
		// one PendingIntent carrying the last extra.
		return PendingIntent.getBroadcast(context, notifyButton, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
