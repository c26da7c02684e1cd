/*
 * Background service that reads news headlines aloud through TTS4News and is controlled entirely
 * by the broadcasts registered in onCreate. It keeps two parallel lists (spoken texts and news
 * ids), a current position, a play type and a play state. Each finished utterance advances the
 * position and calls ttsSpeeking again, which forms the playback loop until the queue runs out or
 * an error occurs. Status goes either to a notification (TTS4NewsNotify) or to broadcasts via
 * BroadcastSendUtils, depending on isNotifyState. The static come4 and slidePosition are read by
 * other screens through the static getters, and incoming calls or SMS stop playback.
 */
package com.fx678.finace.m132.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fx678.finace.m000.utils.NewsLiveParser;
import com.fx678.finace.m000.utils.AppUtil;
import com.fx678.finace.m131.data.Const131;
import com.fx678.finace.m132.data.NewsLive;
import com.fx678.finace.m132.tools.BroadcastSendUtils;
import com.fx678.finace.m132.tools.NewsLiveUtil;
import com.fx678.finace.m132.tools.TTS4News;
import com.fx678.finace.m132.tools.TTS4NewsNotify;
import com.fx678.finace.m132.ui.NewsFlashLiveA;
import com.fx678.finace.m133.ui.NewsLiveAMarketA;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;

/**
 * 语音服务
 */
public class TtsPlayS extends Service
{
	private Context context;
	private TtsPlayR ttsPlayR;
	private TTS4News tts4News;
	private TTS4NewsNotify tts4NewsNotify;
	//状态 --- 通知/前台
	private boolean isNotifyState;
	//播报来源
	private static int come4 = -1;
	//Tab选表位置
	private static int slidePosition = -1;
	//开启播报类型
	private int playType = -1;
	//播报状态 -- -1.销毁  1.播放  2.暂停
	private int playState = -1;
	//是否正在播报
	private boolean isPlaySpeak;
	//播报语音文字集合
	private ArrayList<String> playArrSpeak;
	//播报语音快讯ID集合
	private ArrayList<String> playArrNewsid;
	//播报ID pos
	private int playPosition = 0;
	//播报声音文字
	private String playString = "星河直播室 - 播放资讯";
	//播报声音ID
	private String playNewsId = "-1";
	//来电标志
	public static boolean incomingFlag;
	//来电监听器，销毁时注销
	private MyPhoneStateListener phoneStateListener;

	public static int getComeFrom(){return come4;}

	public static int getSlidePostion(){return slidePosition;}

	public static void setSlidePostion(int slide){
		slidePosition = slide;
	}

	@Override
	public IBinder onBind(Intent intent) {return null;}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		//设置后台服务开启标识
		context.getSharedPreferences("tts_server_config", Context.MODE_PRIVATE).edit().putBoolean("tts_server_start", true).apply();
		//动态注册广播
		ttsPlayR = new TtsPlayR();
		IntentFilter ttsIntentFilter = new IntentFilter();
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.background");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.foreground");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.soundchannel");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.adddata");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.play");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.liveudp");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.notify");
		ttsIntentFilter.addAction("com.zssy.finance.m132.service.tts.readvoice");
		// The app actions require the sender to hold this permission. The SMS action is registered
		// separately without one, and both registrations are removed by the single
		// unregisterReceiver in onDestroy.
		registerReceiver(ttsPlayR, ttsIntentFilter, "com.fx678.finace.permission.TTS_PLAY", null);//只收本应用发出的广播
		registerReceiver(ttsPlayR, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));//短信广播由系统发出
		//语音
		initTTS();
		//电话监听
		initManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * TTS 语音
	 */
	private void initTTS()
	{
		tts4News = new TTS4News(context, new SynthesizerListener()
		{

			@Override public void onSpeakBegin(){}
			@Override public void onSpeakProgress(int percent, int beginPos, int endPos){}
			@Override public void onSpeakResumed(){}
			@Override public void onBufferProgress(int percent, int beginPos, int endPos, String info){}
			@Override
			public void onCompleted(SpeechError error)
			{
				ttsOnCompleted(error);
			}
			@Override
			public void onSpeakPaused()
			{
				ttsOnPaused();
			}
			@Override public void onEvent(int eventType, int arg1, int arg2, Bundle obj){}
		});
	}

	/**
	 * 语音播放完成
	 * @param error
	 */
	public void ttsOnCompleted(SpeechError error)
	{
		// On success, type 1 moves to the previous index and type 2 to the next; ttsSpeeking then
		// handles running past either end.
		if (error == null)// 播放结束
		{
			if (playType == 1)
			{
				playPosition--;
			} else if (playType == 2){
				playPosition++;
			}
			ttsSpeeking();
		} else//播放出错
		{
			isPlaySpeak = false;
			playState = -1;
			if (playType == 2){
				// The failure text is set after ttsDestroy, because ttsDestroy resets playString
				// to the default title.
				ttsDestroy();
			}
			playString = "播放失败，请重试";
			if (isNotifyState){
				upNotify();
			} else {
				upView(error);
			}
		}

	}

	/**
	 * 语音播放暂停
	 */
	public void ttsOnPaused(){
		//通知栏暂停时保留播放队列，以便恢复或下一条
		if (playState == 2){
			return;
		}
		ttsDestroy(false);
		choseView();
		if (tts4NewsNotify != null)
		{
			tts4NewsNotify.nm.cancel(1322017);
			tts4NewsNotify = null;
		}
	}

	/**
	 * 语音播放 - 播放
	 */
	public void ttsPlay()
	{
		//播放类型
		if (playType == 1){playPosition = -1;}
		//播放状态
		playState = 1;
		//开始语音播放
		ttsSpeeking();
	}

	/**
	 * 语音播放 - 恢复
	 */
	public void ttsResume()
	{
		//播放状态
		playState = 1;

		tts4News.resume();
	}

	/**
	 * 语音播放 - 是否播放
	 */
	public boolean isSpeaking() {
		boolean isSpeaking = false;
		if (tts4News != null){
			isSpeaking = tts4News.isSpeaking();
		}
		return isSpeaking;
	}

	/**
	 * 语音播放 - 暂停
	 */
	public void ttsPause()
	{
		//播放状态
		playState = 2;

		tts4News.pause();
	}

	/**
	 * 语音播放 - 停止
	 */
	public void ttsDestroy(){
		ttsDestroy(true);
	}

	/**
	 * isCome decides whether the source come4 is cleared too. Every other field returns to its
	 * idle value, and the synthesizer is destroyed.
	 */
	public void ttsDestroy(boolean isCome) {
		closeNotify();
		if (isCome){
			come4 = -1;
		}
		//播放状态
		playState = -1;
		//播放类型
		playType = -1;
		isPlaySpeak = false;
		playPosition = -1;
		playArrSpeak = null;
		playArrNewsid = null;
		playString = "星河直播室 - 播放资讯";
		playNewsId = "-1";
		tts4News.destroy();
	}

	/**
	 * 语音播放 - 开始语音播放
	 */
	public void ttsSpeeking()
	{
		// An empty queue returns without any status update.
		if (playArrSpeak == null || playArrSpeak.size() == 0) { return; }
		// Position -1 is the live-mode waiting state. Running past the end stops playback fully,
		// and a status update is still sent with the reset values.
		if (playPosition < 0) {
			isPlaySpeak = false;
			playString = "\t新快讯朗读中，有新快讯时将为您自动朗读";
			playNewsId = "-1";
		} else if (playPosition >= playArrSpeak.size()) {
			ttsDestroy();
		} else if (playArrSpeak.size() > playPosition) {
			isPlaySpeak = true;
			// Line breaks in the text are replaced with spaces before speaking.
			playString = playArrSpeak.get(playPosition).replace("\r\n", "  ");
			playNewsId = playArrNewsid.get(playPosition);
			tts4News.speak(playString);
		}
		//通知栏或前台更新
		if (isNotifyState){
			upNotify();
		} else {
			upView(null);
		}
	}

	/**
	 * 开启语音 - 切换 男/女朗读
	 */
	public void ttsChangeSound()
	{
		if (tts4News != null){
			tts4News.changeSound();
		}
	}

	/**
	 * 语音数据 - 添加更新UDP推送数据
	 * @param newsid
	 * @param titleSpeaking
	 */
	private void addUdpData(String newsid,String titleSpeaking)
	{
		if (playArrSpeak != null && playArrNewsid != null)
		{
			// Prepending shifts every entry by one, so the position is incremented to keep
			// pointing at the same item. Example: queue [A,B] at 0 (A) plus C becomes [C,A,B] at
			// 1, still A. From the waiting position -1, the increment lands on 0, the new item.
			playPosition++;
			playArrNewsid.add(0, newsid);
			playArrSpeak.add(0, titleSpeaking);
		} else {
			playPosition = 0;
			playArrNewsid = new ArrayList<>();
			playArrNewsid.add(newsid);
			playArrSpeak = new ArrayList<>();
			playArrSpeak.add(titleSpeaking);
		}
		if (playType == 1){
			if (playState == 1){// 播放
				// If live mode is idle, the new item is spoken immediately. If something is
				// already speaking, only the foreground view is refreshed and the item waits its
				// turn.
				if (!isPlaySpeak){
					isPlaySpeak = true;
					ttsSpeeking();
				}else if (!isNotifyState){
					upView(null);
				}
			}
		}
	}

	/**
	 * 更新语音服务状态与传进来的页面 --- 通知栏
	 */
	private void upNotify(){
		if (tts4NewsNotify == null) {
			tts4NewsNotify = new TTS4NewsNotify(context, playType, playString);
		}  else {
			tts4NewsNotify.upNotifyView(playString);
		}
	}

	/**
	 * 广播 - 更新语音服务状态与传进来的页面 --- 前台
	 * @param live
	 */
	private void updata(NewsLive live){
		// The three status broadcasts are told apart by the fourth argument: 0 carries a pushed
		// item and the tab position, 1 the error text, and 2 the state at stop or return to
		// foreground.
		BroadcastSendUtils.sendBR2TtsUp(context, slidePosition, 0, playType, playState, playPosition, playNewsId, "-1", live);
	}

	private void upView(SpeechError error){
		String errorCode = error == null ? "" : error.toString();
		BroadcastSendUtils.sendBR2TtsUp(context, come4, 1, playType, playState, playPosition, playNewsId, errorCode,null);
	}

	private void choseView(){
		// In list mode, the id of the item at the current position is reported when it is still in
		// range.
		if (playType == 2){
			if (playArrNewsid != null && playPosition >= 0) {
				if (playArrNewsid.size() > playPosition) {
					playNewsId = playArrNewsid.get(playPosition);
				}
			}
		}
		BroadcastSendUtils.sendBR2TtsUp(context, come4, 2, playType, playState, playPosition, playNewsId, "-1", null);
	}
	/**
	 * 送入语音快讯队列
	 */
	private void udpFilter(NewsLive live)
	{
		// Tab 0 passes every item, and tab 1 only items with importantlevel above 2. Tabs from 2
		// up use keyword group slidePosition-2, e.g. tab 3 uses group 1. Any other value,
		// including -1, drops the item.
		if (getSlidePostion() == 0){
			udpOperate(live);
		} else if (getSlidePostion() == 1){
			if (live.getImportantlevel() > 2){
				udpOperate(live);
			}
		} else if (getSlidePostion() > 1 && getSlidePostion() < 2+ Const131.NEWS_KUAI_XUN_KEYWORD_S.length){
			String text = live.getKeyword();
			if (!TextUtils.isEmpty(text)) {
				String[] keywords = Const131.NEWS_KUAI_XUN_KEYWORD_S[getSlidePostion()-2];
				for (String keyword : keywords) {
					if (text.contains(keyword)){
						udpOperate(live);
						break;
					}
				}
			}
		}
	}
	private void udpOperate(NewsLive live){
		//更新数据
		updata(live);
		//语音播报
		if (getComeFrom() < 10){
			if ("1".equals(live.getActiontype())) {
				if (playState == 1) {
					addUdpData(live.getNewsid(), AppUtil.formatPublishTime(live.getPublishtime()) + " " + live.getNewstitle());
				}
			}
		}
	}

	/**
	 * 取消通知栏
	 */
	private void closeNotify(){
		if (tts4NewsNotify != null)
		{
			// Clears the playing flag, cancels notification 1322017 and drops the notifier, so the
			// next upNotify builds a new one.
			tts4NewsNotify.isPlaying = false;
			tts4NewsNotify.nm.cancel(1322017);
			tts4NewsNotify = null;
		}
	}

	/**
	 * 广播监听器 TTS 播报 前后台切换 / 添加数据 / 播放控制 / 快讯推送
	 */
	class TtsPlayR extends BroadcastReceiver
	{
		public TtsPlayR(){}
		@SuppressLint("ServiceCast")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("com.zssy.finance.m132.service.tts.background".equals(intent.getAction())){
				//设置为通知栏
				isNotifyState = true;
				// The previous notifier is only dropped; a new one is built with the current type
				// and text.
				if (tts4NewsNotify != null) {
					tts4NewsNotify = null;
				}
				if (playType == 1 && !isPlaySpeak){
					playString = "\t新快讯朗读中，有新快讯时将为您自动朗读";
					playNewsId = "-1";
				}
				tts4NewsNotify = new TTS4NewsNotify(context, playType, playString);
			}
			else if ("com.zssy.finance.m132.service.tts.foreground".equals(intent.getAction())){
				isNotifyState = false;
				// When nothing is speaking, non-live modes tear down while keeping the source, and
				// live mode goes back to the waiting position.
				if (!isSpeaking()) {
					if (playType != 1){
						ttsDestroy(false);
					} else {
						playPosition = -1;
					}
				}
				choseView();
				if (tts4NewsNotify != null)
				{
					tts4NewsNotify.nm.cancel(1322017);
					tts4NewsNotify = null;
				}
			}
			else if ("com.zssy.finance.m132.service.tts.soundchannel".equals(intent.getAction()))
			{
				ttsDestroy(false);
				if (tts4NewsNotify != null) {
					tts4NewsNotify.nm.cancel(1322017);
					tts4NewsNotify = null;
				}
			}
			else if ("com.zssy.finance.m132.service.tts.adddata".equals(intent.getAction())){
				//数据列表
				ArrayList<String> playList4Speaking = intent.getStringArrayListExtra("tts_play_array_speaking");
				// New pages are appended only to an existing queue. Appending at the end leaves
				// the current position valid; without a queue the extras are ignored.
				if (playList4Speaking != null && playArrSpeak != null)
				{
					playArrSpeak.addAll(playList4Speaking);
				}
				ArrayList<String> playList4NewsId = intent.getStringArrayListExtra("tts_play_array_newsid");
				if (playList4NewsId != null && playArrNewsid != null)
				{
					playArrNewsid.addAll(playList4NewsId);
				}
			}
			else if ("com.zssy.finance.m132.service.tts.play".equals(intent.getAction())){
				//设置为前台
				isNotifyState = false;
				//来源
				int come4 = intent.getIntExtra("tts_play_come4", -1);
				// The local come4 shadows the static field. A new source stops any playback still
				// tied to an old one before taking over.
				if (come4 != -1)
				{
					//已有来源时先停止
					if (TtsPlayS.come4 != -1){
						ttsDestroy();
					}
					TtsPlayS.come4 = come4;
				}
				//操作播放状态
				int play_state = intent.getIntExtra("tts_play_state", -1);
				if (play_state != -1)
				{
					playState = play_state;
				}
				//播放类型
				int play_type = intent.getIntExtra("tts_play_type", 0);
				if (play_type != -1)
				{
					playType = play_type;
				}
				//列表 & NewsID
				ArrayList<String> speaking = intent.getStringArrayListExtra("tts_play_array_speaking");
				if (speaking != null)
				{
					playArrSpeak = speaking;
				}
				ArrayList<String> newsId = intent.getStringArrayListExtra("tts_play_array_newsid");
				if (newsId != null)
				{
					playArrNewsid = newsId;
				}
				//播放 开始位置
				int position = intent.getIntExtra("tts_play_position", 0);
				if (position > -1){
					playPosition = position;
				}
				//操作播放状态 --- 1播放 4销毁
				switch (play_state){
					case 1:
						//播放
						ttsPlay();
						break;
					case 4:
						//销毁
						ttsDestroy();
						break;
				}
			}
			else if ("com.zssy.finance.m132.service.liveudp".equals(intent.getAction()))
			{
				int udpType = intent.getIntExtra("news_udp_type", 0);
				if (udpType == 0){
					String liveJson = intent.getStringExtra("news_udp_push_data");
					// A quick check for braces before parsing; only a parsed item raises the
					// system notification and goes through the tab filter.
					if (liveJson.trim().contains("{")){
						if (liveJson.trim().indexOf("}") > 0){
							NewsLiveParser newsLiveParser = new NewsLiveParser();
							NewsLive live = newsLiveParser.parse(liveJson.trim());
							if (live != null){
								NewsLiveUtil.showNotify(context, AppUtil.formatPublishTime(live.getPublishtime()) + " " + live.getNewstitle(), playType);
								udpFilter(live);
							}
						}
					}
				}else if (udpType == 1){
					// Pre-formatted text for source 102 is queued directly, bypassing udpFilter.
					if (getComeFrom() == 102){
						String id = intent.getStringExtra("news_udp_push_id");
						String speaking = intent.getStringExtra("news_udp_push_speaking");
						addUdpData(id, speaking);
					}
				}
			}
			else if ("com.zssy.finance.m132.service.tts.notify".equals(intent.getAction()))// 点通知栏按钮---播放暂停/下一条/关闭/打开界面
			{
				//通知栏按钮
				int notifyButton = intent.getIntExtra("notifyButton", -1);
				isNotifyState = true;
				switch (notifyButton)
				{
					case 1://播放或暂停
						// The toggle needs a queue, a notifier and a position inside the queue.
						// ttsPause sets state 2 first, so the pause callback keeps the queue.
						if (playArrSpeak != null && tts4NewsNotify != null && playArrSpeak.size() > playPosition) {
							if (tts4NewsNotify.isPlaying) {
								tts4NewsNotify.isPlaying = false;
								ttsPause();
							} else {
								tts4NewsNotify.isPlaying = true;
								ttsResume();
							}
							upNotify();
						}
						break;
					case 2://下一条
						ttsPause();
						if (tts4NewsNotify != null) {
							tts4NewsNotify.isPlaying = true;
						}
						// Steps forward and restarts via ttsPlay, which in live mode resets the
						// position to -1.
						playPosition++;
						ttsPlay();
						break;
					case 3://关闭按钮
						ttsDestroy(false);
						choseView();
						// The source is cleared only after choseView, so the stop broadcast still
						// carries it.
						come4 = -1;
						break;
					case 4://启动在线 / 快讯端界面
						if (tts4NewsNotify != null) {
							tts4NewsNotify.nm.cancel(1322017);//通知栏消失
							tts4NewsNotify = null;
						}
						//判断启动哪个页面
						Intent intentNews;
						// Source 102 opens NewsLiveAMarketA and every other source opens
						// NewsFlashLiveA. NEW_TASK is required when starting an activity from a
						// service context.
						if (getComeFrom() == 102) {
							intentNews = new Intent(context, NewsLiveAMarketA.class);
						} else {
							intentNews = new Intent(context, NewsFlashLiveA.class);
						}
						intentNews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentNews);
						break;
					default:
						break;
				}
			}
			else if ("com.zssy.finance.m132.service.tts.readvoice".equals(intent.getAction()))// 切换朗读
			{
				// Switching the voice applies only while playing and with a known source.
				if (playState == 1){
					if (getComeFrom() != -1){
						ttsChangeSound();
					}
				}

			}
			else if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))// 收到短信时停止播报
			{
				if (Telephony.Sms.Intents.getMessagesFromIntent(intent) != null){
					ttsDestroy(false);
					choseView();
				}
			}

		}
	}

	/**
	 * 来电监听器
	 *
	 */
	class MyPhoneStateListener extends PhoneStateListener
	{

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
				case TelephonyManager.CALL_STATE_RINGING://响铃
					// Ringing stops playback fully, clearing the source as well, and then reports
					// the stopped state.
					ttsDestroy();
					choseView();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 重置
	 */
	@Override
	public void onDestroy()
	{
		ttsDestroy();
		context.getSharedPreferences("tts_server_config", Context.MODE_PRIVATE).edit().putBoolean("tts_server_start", false).apply();
		if (ttsPlayR != null){
			unregisterReceiver(ttsPlayR);
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * 监听电话
	 */
	private void initManager()
	{
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		incomingFlag = false;
	}
}
