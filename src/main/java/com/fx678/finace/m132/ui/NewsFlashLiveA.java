/*
 * Hosts the news-flash screen: it adds the sliding news fragment once, starts the speech service
 * and the live listener, and on every resume or pause broadcasts to that service to switch it to
 * the foreground or to the notification.
 */
package com.fx678.finace.m132.ui;

import android.content.Intent;
import android.os.Bundle;

import com.fx678.finace.R;
import com.fx678.finace.m000.ui.BaseACA;
import com.fx678.finace.m132.fragment.NewsSlidingFragment;
import com.fx678.finace.m132.service.LiveUdpListener;
import com.fx678.finace.m132.service.TtsPlayS;
import com.umeng.analytics.MobclickAgent;

/**
 * 财经快讯
 */
public class NewsFlashLiveA extends BaseACA
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m132news_flash_live_a);
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second copy.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new NewsSlidingFragment()).commit();
		}
		startService(new Intent(this, TtsPlayS.class));
		LiveUdpListener.start(this);
	}

	/**
	 * 回到界面：语音服务转为前台
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		sendBroadcast(new Intent("com.zssy.finance.m132.service.tts.foreground"));
	}

	/**
	 * 离开界面（切换Tab只暂停不停止）：语音服务转为通知栏
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		sendBroadcast(new Intent("com.zssy.finance.m132.service.tts.background"));
	}
}
