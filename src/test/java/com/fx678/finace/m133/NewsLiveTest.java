package com.fx678.finace.m133;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.fx678.finace.R;
import com.fx678.finace.m000.utils.AppUtil;
import com.fx678.finace.m132.service.TtsPlayS;
import com.fx678.finace.m133.ui.NewsLiveAMarketA;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import market.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class NewsLiveTest
{
	private MarketServer server;

	@Before
	public void setUp() throws Exception
	{
		server = MarketServer.start(18678, 18679, Paths.get("stubs/server"));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** idle the main looper until the condition holds (at most ~5 s) */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	private static String text(ListView list, int row)
	{
		return (String) ((Map<?, ?>) list.getItemAtPosition(row)).get("text");
	}

	@Test
	public void liveRoomListsServerLinesAndShowsPushedLineOnTop() throws Exception
	{
		JSONArray served = new JSONArray(AppUtil.httpGet(RuntimeEnvironment.getApplication(), "/live"));
		NewsLiveAMarketA room = Robolectric.buildActivity(NewsLiveAMarketA.class).setup().get();
		ListView list = room.findViewById(R.id.lv_live);
		assertTrue(waitFor(() -> list.getCount() == served.length()));
		assertEquals(served.getJSONObject(0).getString("text"), text(list, 0));

		server.pushLive("直播测试 推送");
		assertTrue(waitFor(() -> "直播测试 推送".equals(text(list, 0))));
		assertEquals(served.length() + 1, list.getCount());
	}

	@Test
	public void pushedLineIsQueuedWhenReadingFromLiveRoom() throws Exception
	{
		ServiceController<TtsPlayS> tts = Robolectric.buildService(TtsPlayS.class).create();
		try
		{
			ActivityController<NewsLiveAMarketA> controller = Robolectric.buildActivity(NewsLiveAMarketA.class).setup();
			NewsLiveAMarketA room = controller.get();
			room.findViewById(R.id.btn_read).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(102, TtsPlayS.getComeFrom());

			// left before any line came: the notification waits, and its play/pause button has nothing to act on
			controller.pause().stop();
			shadowOf(Looper.getMainLooper()).idle();
			NotificationManager nm = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification waiting = shadowOf(nm).getNotification(1322017);
			assertNotNull(waiting);
			waiting.actions[0].actionIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(shadowOf(nm).getNotification(1322017));
			controller.start().resume();
			shadowOf(Looper.getMainLooper()).idle();

			TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
			shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			server.pushLive("朗读测试");
			assertTrue(waitFor(() -> "朗读测试".equals(shadowOf(engine).getLastSpokenText())));

			room.findViewById(R.id.btn_read).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(-1, TtsPlayS.getComeFrom());
		} finally
		{
			tts.destroy();
		}
	}
}
