/*
 * Shows the live-room feed: loadLines fetches the whole list on a worker thread and swaps it into
 * lines on the UI thread, while LiveR inserts each pushed line at the top as it arrives. lines
 * backs the SimpleAdapter, so every change to it is followed by notifyDataSetChanged. The read
 * button starts or stops reading from source 102 through a broadcast to the speech service, and
 * onStart and onStop keep the button and the service's foreground or notification state matched to
 * that source.
 */
package com.fx678.finace.m133.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fx678.finace.R;
import com.fx678.finace.m000.ui.BaseACA;
import com.fx678.finace.m000.utils.AppUtil;
import com.fx678.finace.m132.service.LiveUdpListener;
import com.fx678.finace.m132.service.TtsPlayS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播室 - 直播内容列表 / 推送新内容 / 语音朗读(来源102)
 */
public class NewsLiveAMarketA extends BaseACA
{
	/**
	 * Each map holds "time" and "text", the keys the adapter binds to the two text views of each
	 * row.
	 */
	private final List<Map<String, String>> lines = new ArrayList<>();
	private SimpleAdapter adapter;
	private Button btnRead;
	//是否正在朗读直播内容
	private boolean reading;
	private LiveR liveR;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m133news_live_a);
		LiveUdpListener.start(this);
		startService(new Intent(this, TtsPlayS.class));
		adapter = new SimpleAdapter(this, lines, android.R.layout.simple_list_item_2,
				new String[]{"time", "text"}, new int[]{android.R.id.text1, android.R.id.text2});
		((ListView) findViewById(R.id.lv_live)).setAdapter(adapter);
		btnRead = (Button) findViewById(R.id.btn_read);
		btnRead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent("com.zssy.finance.m132.service.tts.play");
				// State 4 is what the button sends to stop; starting sends source 102, type 1 and
				// state 1.
				if (reading)
				{
					intent.putExtra("tts_play_state", 4);
				} else
				{
					intent.putExtra("tts_play_come4", 102);
					intent.putExtra("tts_play_type", 1);
					intent.putExtra("tts_play_state", 1);
				}
				sendBroadcast(intent);
				// The label flips at once, without waiting for the service to confirm.
				showReading(!reading);
			}
		});
		liveR = new LiveR();
		// Only broadcasts from senders holding the given permission are delivered; the receiver is
		// unregistered in onDestroy.
		registerReceiver(liveR, new IntentFilter("com.zssy.finance.m132.service.liveudp"), "com.fx678.finace.permission.TTS_PLAY", null);
		loadLines();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The service's current source decides the label, so if another screen has taken over
		// reading, the button offers to start again.
		showReading(TtsPlayS.getComeFrom() == 102);
		if (reading)
		{
			sendBroadcast(new Intent("com.zssy.finance.m132.service.tts.foreground"));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		//朗读中离开界面时转为通知栏
		if (TtsPlayS.getComeFrom() == 102)
		{
			sendBroadcast(new Intent("com.zssy.finance.m132.service.tts.background"));
		}
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(liveR);
		super.onDestroy();
	}

	private void showReading(boolean reading)
	{
		this.reading = reading;
		btnRead.setText(reading ? R.string.live_read_stop : R.string.live_read_start);
	}

	private static Map<String, String> line(String time, String text)
	{
		Map<String, String> line = new HashMap<>();
		line.put("time", time);
		line.put("text", text);
		return line;
	}

	/**
	 * 从服务器取直播内容 (新的在前)
	 */
	private void loadLines()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Built off the UI thread and handed over only when complete, so the adapter's
				// list is touched only on the UI thread.
				final List<Map<String, String>> loaded = new ArrayList<>();
				try
				{
					JSONArray array = new JSONArray(AppUtil.httpGet(NewsLiveAMarketA.this, "/live"));
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject object = array.getJSONObject(i);
						loaded.add(line(object.getString("time"), object.getString("text")));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					// On any failure, network or parse, the shown list stays as it was.
					return;
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						lines.clear();
						lines.addAll(loaded);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * 推送的直播内容 - 插入最前
	 */
	class LiveR extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only pushes of type 1 become lines; the time shown is the moment of receipt on the
			// device.
			if (intent.getIntExtra("news_udp_type", 0) == 1)
			{
				lines.add(0, line(new SimpleDateFormat("HH:mm:ss").format(new Date()), intent.getStringExtra("news_udp_push_speaking")));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
