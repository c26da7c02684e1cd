/*
 * One column page of the news flash screen. On first view creation it fetches the column's flashes
 * on a background thread and adds them on the main thread; each row shows time and title, and the
 * row being spoken is highlighted. Buttons send play, stop and voice broadcasts to the speech
 * service, and TtsUpR applies that service's updates: pushed flashes for this page are put at the
 * top, and playback updates move the highlight and set the status line. sliding_position ties the
 * page to the service, both in outgoing play requests and in filtering incoming updates.
 */
package com.fx678.finace.m132.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.utils.AppUtil;
import com.fx678.finace.m000.utils.NewsLiveParser;
import com.fx678.finace.m132.data.NewsLive;
import com.fx678.finace.m132.service.TtsPlayS;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 财经快讯 一个栏目的快讯列表，语音播报
 */
public class NewsFlashLiveF extends Fragment
{
	private Context context;
	private int slidingPosition;
	private String newsColumn;
	/**
	 * Backing list of the adapter; the shown code changes it only through the adapter, so the list
	 * view is notified each time.
	 */
	private final ArrayList<NewsLive> flashes = new ArrayList<>();
	private ArrayAdapter<NewsLive> adapter;
	private TextView statusView;
	//正在播报的快讯ID
	private String readingId = "-1";
	/**
	 * Main-thread handler that load uses to hand results back to the UI.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One receiver, registered in onCreateView and unregistered in onDestroyView, so each view
	 * lifetime has one registration.
	 */
	private final TtsUpR ttsUpR = new TtsUpR();

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The page's creator must supply these arguments, or getArguments is null and this throws.
		slidingPosition = getArguments().getInt("sliding_position");
		newsColumn = getArguments().getString("news_column");
	}

	/**
	 * 当前显示的栏目作为语音服务的推送栏目
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			// Reads the arguments rather than the field, so this works even when the pager calls
			// it before onCreate has set slidingPosition.
			TtsPlayS.setSlidePostion(getArguments().getInt("sliding_position"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.m132news_flash_live_f, container, false);
		statusView = (TextView) rootView.findViewById(R.id.tts_status);
		// This row layout gives two text lines and an activated-state background, which getView
		// uses to mark the row being spoken.
		adapter = new ArrayAdapter<NewsLive>(context, android.R.layout.simple_list_item_activated_2, android.R.id.text1, flashes)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				NewsLive live = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(AppUtil.formatPublishTime(live.getPublishtime()));
				((TextView) view.findViewById(android.R.id.text2)).setText(live.getNewstitle());
				// Compared against readingId, so only the row with the id being spoken is
				// highlighted.
				view.setActivated(live.getNewsid().equals(readingId));// 正在播报的一条
				return view;
			}
		};
		((ListView) rootView.findViewById(R.id.news_list)).setAdapter(adapter);
		// Type 2 reads from the start and type 1 reads only new flashes, as play describes.
		rootView.findViewById(R.id.btn_read_all).setOnClickListener(v -> play(2));
		rootView.findViewById(R.id.btn_read_new).setOnClickListener(v -> play(1));
		rootView.findViewById(R.id.btn_read_stop).setOnClickListener(v -> {
			// The stop button sends play state 4, then clears the highlight and status right away
			// without waiting for a reply.
			context.sendBroadcast(new Intent("com.zssy.finance.m132.service.tts.play").putExtra("tts_play_state", 4));
			showState("-1", "");
		});
		rootView.findViewById(R.id.btn_read_voice).setOnClickListener(v -> context.sendBroadcast(new Intent("com.zssy.finance.m132.service.tts.readvoice")));
		// Only senders holding the TTS_PLAY permission can reach this receiver.
		context.registerReceiver(ttsUpR, new IntentFilter("com.zssy.finance.m132.tts.up"), "com.fx678.finace.permission.TTS_PLAY", null);
		// A rebuilt view whose fragment kept its list skips the fetch, so rows are not added
		// twice.
		if (flashes.isEmpty())
		{
			load();
		}
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		context.unregisterReceiver(ttsUpR);
		super.onDestroyView();
	}

	/**
	 * 后台取栏目快讯（最新在前）
	 */
	private void load()
	{
		// Runs off the main thread because httpGet blocks.
		new Thread(() -> {
			ArrayList<NewsLive> list = new ArrayList<>();
			try
			{
				// The column value is URL-encoded before it goes into the query.
				JSONArray array = new JSONArray(AppUtil.httpGet(context, "/news?column=" + URLEncoder.encode(newsColumn, "UTF-8")));
				NewsLiveParser parser = new NewsLiveParser();
				for (int i = 0; i < array.length(); i++)
				{
					NewsLive live = parser.parse(array.getString(i));
					// Items the parser rejects are dropped; the rest keep the server's order.
					if (live != null)
					{
						list.add(live);
					}
				}
			} catch (Exception e)
			{
				// Any failure, network or JSON, throws away partial results and marks the load as
				// failed.
				list = null;
			}
			// An effectively final copy for the lambda, since list is reassigned.
			ArrayList<NewsLive> loaded = list;
			handler.post(() -> {
				if (loaded == null)
				{
					statusView.setText(R.string.m132news_load_failed);
				} else
				{
					// addAll also notifies the list view.
					adapter.addAll(loaded);
				}
			});
		}).start();
	}

	/**
	 * 开启语音播报 1.新快讯 2.从头朗读
	 */
	private void play(int playType)
	{
		// Both lists are filled in the same loop, so index i in speaking and index i in newsIds
		// name the same flash.
		ArrayList<String> speaking = new ArrayList<>();
		ArrayList<String> newsIds = new ArrayList<>();
		for (NewsLive live : flashes)
		{
			speaking.add(AppUtil.formatPublishTime(live.getPublishtime()) + " " + live.getNewstitle());
			newsIds.add(live.getNewsid());
		}
		Intent intent = new Intent("com.zssy.finance.m132.service.tts.play");
		// Tells the service which page sent the request; TtsUpR matches replies by
		// tts_up_position.
		intent.putExtra("tts_play_come4", slidingPosition);
		intent.putExtra("tts_play_type", playType);
		intent.putExtra("tts_play_state", 1);
		intent.putStringArrayListExtra("tts_play_array_speaking", speaking);
		intent.putStringArrayListExtra("tts_play_array_newsid", newsIds);
		// Playback starts at index 0 of the lists sent.
		intent.putExtra("tts_play_position", 0);
		context.sendBroadcast(intent);
	}

	private void showState(String newsId, CharSequence status)
	{
		readingId = newsId;
		statusView.setText(status);
		// Redraws the rows so the new readingId highlight shows.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 语音服务的状态：推送的快讯 / 正在播报的快讯 / 等待新快讯 / 出错
	 */
	class TtsUpR extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// -1 when the extra is absent; non-push updates with -1 apply to every page.
			int position = intent.getIntExtra("tts_up_position", -1);
			// Type 0 carries a pushed flash; it is added only when it is for this page's position.
			if (intent.getIntExtra("tts_up_type", -1) == 0)
			{
				NewsLive live = (NewsLive) intent.getSerializableExtra("news_live");
				if (position == slidingPosition && live != null)
				{
					// Inserted at 0 to keep the newest flash first.
					adapter.insert(live, 0);
				}
			} else if (position == slidingPosition || position == -1)
			{
				String error = intent.getStringExtra("tts_error_code");
				CharSequence status = "";
				// A non-empty error code other than "-1" takes precedence over the waiting
				// message.
				if (!TextUtils.isEmpty(error) && !"-1".equals(error))
				{
					status = getString(R.string.m132tts_error, error);
				} else if (intent.getIntExtra("tts_play_type", -1) == 1 && intent.getIntExtra("tts_play_position", -1) < 0)
				{
					// Play type 1 with a negative position shows the waiting status; every other
					// update clears the status.
					status = getString(R.string.m132tts_waiting);
				}
				// A missing newsid extra makes readingId null, and equals against null matches no
				// row, so nothing stays highlighted.
				showState(intent.getStringExtra("tts_play_newsid"), status);
			}
		}
	}
}
