/*
 * Starts a local MarketServer on ports 18678 and 18679, serving files from stubs/server, around
 * each test; the test builds MainA, checks the default columns it saves, then visits every tab,
 * waits for the pages to load and prints each screen's visible text.
 */
package com.fx678.finace.m100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fx678.finace.m100.ui.MainA;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The start: MainA and its tabs. Also the README's start command, which prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainATest {
    private MarketServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test; stopServer runs after the test even when it fails.
        server = MarketServer.start(18678, 18679, Paths.get("stubs/server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Walks the view tree depth-first and appends each non-empty text followed by " | ".
     */
    static void collectTexts(View view, StringBuilder out) {
        // GONE and INVISIBLE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startShowsEveryTabAndSavesDefaultColumns() throws Exception {
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        SharedPreferences settings = main.getSharedPreferences("htsetting", Activity.MODE_PRIVATE);
        // Setup alone must have saved three abroad columns as defaults.
        assertEquals(3, settings.getInt("market_abroadLength", 0));
        assertEquals("上海石化", settings.getString("home_name_0", ""));

        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            main.getTabHost().setCurrentTab(i);
            // 30 rounds of idling the main looper with 50 ms real sleeps, about 1.5 s, so results
            // posted by background loads get run.
            for (int wait = 0; wait < 30; wait++) { // lets the pages load from the server
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Activity screen = main.getLocalActivityManager().getCurrentActivity();
            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("[" + main.getTabHost().getCurrentTabTag() + "] " + screen.getClass().getSimpleName() + ": " + texts);
        }
        // The static switch must bring the host back to tab index 0.
        MainA.changeToTab1();
        assertEquals(0, main.getTabHost().getCurrentTab());
    }
}
