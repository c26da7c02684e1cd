/*
 * Wraps a SpeechSynthesizer for reading flashes aloud. The last text passed to speak is kept, so
 * changeSound can restart it in the other voice. Every speak and restart reports to the same
 * listener given at construction.
 */
package com.fx678.finace.m132.tools;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 快讯语音朗读（讯飞语音合成）
 */
public class TTS4News
{
	private SpeechSynthesizer mTts;
	private SynthesizerListener listener;
	//发音人 true.女声 false.男声
	private boolean female = true;
	private String text;

	public TTS4News(Context context, SynthesizerListener listener)
	{
		this.listener = listener;
		mTts = SpeechSynthesizer.createSynthesizer(context);
		// Starts on the voice that matches female = true.
		mTts.setParameter("voice_name", "xiaoyan");
	}

	public void speak(String text)
	{
		// Kept so changeSound can re-read it.
		this.text = text;
		mTts.startSpeaking(text, listener);
	}

	public void pause(){mTts.pauseSpeaking();}

	public void resume(){mTts.resumeSpeaking();}

	public boolean isSpeaking(){return mTts.isSpeaking();}

	/**
	 * 停止朗读，合成器留作下次朗读
	 */
	public void destroy(){mTts.stopSpeaking();}

	/**
	 * 切换 男/女声，正在读的一条换声重读
	 */
	public void changeSound()
	{
		female = !female;
		mTts.setParameter("voice_name", female ? "xiaoyan" : "xiaofeng");
		// Restarts from the beginning of the text, not where it stopped; when nothing is speaking,
		// only the voice setting changes for the next speak.
		if (mTts.isSpeaking())
		{
			mTts.startSpeaking(text, listener);
		}
	}
}
