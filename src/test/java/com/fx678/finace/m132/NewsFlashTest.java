package com.fx678.finace.m132;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.utils.AppUtil;
import com.fx678.finace.m132.service.TtsPlayS;
import com.fx678.finace.m132.ui.NewsFlashLiveA;

import market.MarketServer;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The news-flash screen, its page and the read-aloud service, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsFlashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> utterances = new ArrayList<>();
    private MarketServer server;
    private ActivityController<NewsFlashLiveA> screen;
    private ServiceController<TtsPlayS> service;
    private TextToSpeech tts;
    private UtteranceProgressListener engine;
    private ListView list;
    private JSONArray news;

    @Before
    public void setUp() throws Exception {
        server = MarketServer.start(18678, 18679, Paths.get("stubs/server"));
        news = new JSONArray(AppUtil.httpGet(app, "/news?column=all"));
        screen = Robolectric.buildActivity(NewsFlashLiveA.class).setup();
        assertEquals(TtsPlayS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service = Robolectric.buildService(TtsPlayS.class).create();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        engine = shadowOf(tts).getUtteranceProgressListener();
        // hold each utterance until the test ends it through the stand-in's listener
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) { utterances.add(id); }
            public void onDone(String id) { }
            public void onError(String id) { }
        });
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 250 && (list == null || list.getCount() == 0); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            list = screen.get().findViewById(R.id.news_list);
        }
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    private void idle() { shadowOf(getMainLooper()).idle(); }
    private void click(int id) { screen.get().findViewById(id).performClick(); idle(); }
    private void send(Intent intent) { app.sendBroadcast(intent); idle(); }
    private void endUtterance() { engine.onDone(utterances.get(utterances.size() - 1)); idle(); }
    private String spoken() { return shadowOf(tts).getLastSpokenText(); }
    private String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
    private int marked() {
        for (int i = 0; i < list.getCount(); i++) if (list.getAdapter().getView(i, null, list).isActivated()) return i;
        return -1;
    }
    private String status() { return ((TextView) screen.get().findViewById(R.id.tts_status)).getText().toString(); }
    private String line(int i) throws Exception {
        JSONObject o = news.getJSONObject(i);
        return o.getString("publishtime").substring(11, 16) + " " + o.getString("newstitle");
    }
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }
    private String notificationText(int id) { return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString(); }
    private static Intent flash(String id, String title) {
        return new Intent("com.zssy.finance.m132.service.liveudp").putExtra("news_udp_type", 0).putExtra("news_udp_push_data",
                "{\"newsid\":\"" + id + "\",\"newstitle\":\"" + title + "\",\"publishtime\":\"2026-08-01 10:15:00\","
                + "\"importantlevel\":3,\"keyword\":\"黄金\",\"actiontype\":\"1\"}");
    }

    @Test
    public void showsTheFlashesAndReadsThemFromTheTopInOrderInEitherVoice() throws Exception {
        assertTrue(news.length() > 1);
        assertEquals(news.length(), list.getCount());
        click(R.id.btn_read_all);
        for (int i = 0; i < news.length(); i++) {
            assertEquals(line(i), text(i, android.R.id.text1) + " " + text(i, android.R.id.text2));
            assertEquals(line(i), spoken());
            assertEquals(i, marked());
            if (i == 0) { // the voice switch says the same text again in the other voice
                int pitch = ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt("pitch");
                click(R.id.btn_read_voice);
                assertNotEquals(pitch, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt("pitch"));
                assertEquals(2, shadowOf(tts).getSpokenTextList().size());
            }
            endUtterance();
        }
        assertEquals(-1, marked());
        assertEquals(news.length() + 1, shadowOf(tts).getSpokenTextList().size());
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void readingNewFlashesWaitsThenShowsNotifiesAndReadsEachPushAndShowsASpeechError() throws Exception {
        click(R.id.btn_read_new);
        assertEquals(app.getString(R.string.m132tts_waiting), status());
        assertNull(spoken());
        // pushed by the server over UDP, through the app's push listener
        String pushed = new JSONObject(server.pushNews(3, "黄金", "金价突破2400美元")).getString("publishtime").substring(11, 16) + " 金价突破2400美元";
        for (int i = 0; i < 250 && list.getCount() == news.length(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("金价突破2400美元", text(0, android.R.id.text2));
        assertEquals(news.length() + 1, list.getCount());
        assertEquals(pushed, notificationText(1322018));
        assertEquals(pushed, spoken());
        assertEquals(0, marked());
        endUtterance();
        assertEquals(app.getString(R.string.m132tts_waiting), status());
        assertEquals(-1, marked());
        send(flash("9002", "原油大跌"));
        engine.onError(utterances.get(utterances.size() - 1), TextToSpeech.ERROR_SYNTHESIS);
        idle();
        assertEquals(app.getString(R.string.m132tts_error, "语音合成错误 -3"), status());
    }

    @Test
    public void leavingWhileReadingShowsTheNotificationWhoseButtonsWork() throws Exception {
        click(R.id.btn_read_all);
        screen.pause();
        idle();
        Notification n = notification(1322017);
        assertEquals(line(0), notificationText(1322017));
        assertEquals(4, n.actions.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, shadowOf(n.actions[i].actionIntent).getSavedIntent().getIntExtra("notifyButton", 0));
        }
        n.actions[0].actionIntent.send(); // pause
        idle();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(app.getString(R.string.m132tts_play), notification(1322017).actions[0].title);
        n.actions[0].actionIntent.send(); // play: the same text again
        idle();
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        assertEquals(line(0), spoken());
        n.actions[1].actionIntent.send(); // next
        idle();
        assertEquals(line(1), spoken());
        assertEquals(line(1), notificationText(1322017));
        n.actions[3].actionIntent.send(); // open the screen
        idle();
        assertNull(notification(1322017));
        assertEquals(NewsFlashLiveA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.resume(); // back in front: the page marks what is being read
        idle();
        assertEquals(1, marked());
        screen.pause();
        idle();
        assertEquals(line(1), notificationText(1322017));
        n.actions[2].actionIntent.send(); // close
        idle();
        assertNull(notification(1322017));
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(-1, TtsPlayS.getComeFrom());
    }

    @Test
    public void anSmsOrAnIncomingCallStopsTheReading() {
        click(R.id.btn_read_all);
        assertEquals(0, marked());
        byte[] pdu = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
        send(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(-1, marked());
        click(R.id.btn_read_all);
        assertEquals(0, marked());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(-1, marked());
    }
}
