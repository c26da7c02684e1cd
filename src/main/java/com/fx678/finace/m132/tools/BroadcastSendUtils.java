/*
 * Builds the tts up broadcast that TtsUpR in NewsFlashLiveF consumes, putting each argument under
 * its own extra key.
 */
package com.fx678.finace.m132.tools;

import android.content.Context;
import android.content.Intent;

import com.fx678.finace.m132.data.NewsLive;

/**
 * 语音服务 -> 快讯页面 的状态广播
 */
public class BroadcastSendUtils
{
	/**
	 * @param position 栏目下标（来源）
	 * @param upType 0.推送快讯 1.播报更新 2.界面切换/停止
	 */
	public static void sendBR2TtsUp(Context context, int position, int upType, int playType, int playState, int playPosition, String playNewsId, String errorCode, NewsLive live)
	{
		// Sent without a permission, so any receiver registered for this action gets it.
		Intent intent = new Intent("com.zssy.finance.m132.tts.up");
		intent.putExtra("tts_up_position", position);
		intent.putExtra("tts_up_type", upType);
		intent.putExtra("tts_play_type", playType);
		// TtsUpR reads every extra here except tts_play_state.
		intent.putExtra("tts_play_state", playState);
		intent.putExtra("tts_play_position", playPosition);
		intent.putExtra("tts_play_newsid", playNewsId);
		intent.putExtra("tts_error_code", errorCode);
		intent.putExtra("news_live", live);
		context.sendBroadcast(intent);
	}
}
