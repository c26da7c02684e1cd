/*
 * Drives MainA under Robolectric and checks the screens it hosts as tabs: back on a hosted screen
 * first closes that screen's drawer and then returns to the first tab, a home grid cell in the
 * drawer opens its pager page, and night mode and the reload flag from SettingsUtil take effect on
 * the quote screen. Time moves only through idle, which advances the paused main looper so posted
 * and delayed tasks run.
 */
package com.fx678.finace.m100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;

import com.fx678.finace.R;
import com.fx678.finace.m100.ui.MainA;
import com.fx678.finace.m121.ui.MainPriceListA;
import com.fx678.finace.m152.c.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HostedScreensTest {

    private static void idle(long millis) {
        // Runs every main-looper task due within the next millis, advancing the simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the drawer's slide animation run to its end. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            // About one frame each; 100 of them give roughly 1.6 s of simulated time, and
            // computeScroll advances the drawer's scroller since nothing is drawn.
            idle(16);
            drawer.computeScroll();
        }
    }

    /** With the drawer open, back closes it through the screen's broadcast and stays; then back shows the first tab. */
    private static void backClosesTheDrawerThenShowsTheFirstTab(MainA main, int tab) {
        main.getTabHost().setCurrentTab(tab);
        idle(100); // laid out
        Activity screen = main.getLocalActivityManager().getCurrentActivity();
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is already open when back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        // Delivers the broadcast the back press sent.
        idle(0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back must not leave the tab.
        assertEquals(tab, main.getTabHost().getCurrentTab());

        screen.onBackPressed();
        assertEquals(0, main.getTabHost().getCurrentTab());
    }

    @Test
    public void backOnHostedScreensTogglesTheDrawerOrShowsTheFirstTab() {
        MainPriceListA.flag = "hq"; // as on a later visit, the quote screen has its drawer too
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        main.getTabHost().setCurrentTab(4);
        // Gives the market screen time to load its pages.
        idle(1800);
        Activity market = main.getLocalActivityManager().getCurrentActivity();
        DrawerLayout drawer = (DrawerLayout) market.findViewById(R.id.drawer_layout);
        ViewPager pager = (ViewPager) market.findViewById(R.id.viewpager);

        // a cell of the home grid opens its page: custom page, then 3 abroad pages, then home
        drawer.openDrawer(GravityCompat.START, false);
        GridView home = (GridView) market.findViewById(R.id.gridview_home);
        // Position 1 of the home grid; home pages start at index 4, after the custom page and
        // three abroad pages, so 4 + 1 gives pager item 5.
        home.performItemClick(home, 1, 0);
        settle(drawer);
        assertEquals(5, pager.getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        backClosesTheDrawerThenShowsTheFirstTab(main, 4);
        backClosesTheDrawerThenShowsTheFirstTab(main, 1);
        // flag is static, so it is reset for the tests that follow.
        MainPriceListA.flag = null;
    }

    @Test
    public void nightModeAndReloadAfterSettingsChange() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsUtil.PREFS, Activity.MODE_PRIVATE).edit()
                .putBoolean(SettingsUtil.NIGHT_MODE, true).commit();
        ActivityController<MainA> main = Robolectric.buildActivity(MainA.class).setup();
        main.get().getTabHost().setCurrentTab(1);
        Activity screen = main.get().getLocalActivityManager().getCurrentActivity();
        assertEquals(screen.getResources().getColor(R.color.top_notify_night),
                ((ColorDrawable) screen.findViewById(R.id.ll_root).getBackground()).getColor());
        assertEquals(screen.getResources().getColor(R.color.activity_bg_night),
                ((ColorDrawable) screen.findViewById(R.id.viewpager).getBackground()).getColor());

        FragmentManager fragments = ((MainPriceListA) screen).getSupportFragmentManager();
        Fragment before = fragments.findFragmentById(R.id.fragment_container);
        SettingsUtil.setNeedsReload(screen, true);
        // Pausing and resuming with the flag set is expected to replace the fragment at once but
        // clear the flag only later.
        main.pause().resume();
        idle(0);
        assertNotSame(before, fragments.findFragmentById(R.id.fragment_container));
        assertTrue(SettingsUtil.needsReload(screen));
        // 1200 ms of simulated time lets the delayed clear run.
        idle(1200);
        assertFalse(SettingsUtil.needsReload(screen));
    }
}
