package com.fx678.finace.m131;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m121.ui.MainPriceList_Oil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void oilTabsShowNamesAndATapSwitchesPageAndTitle() {
        Activity activity = Robolectric.buildActivity(MainPriceList_Oil.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        String[] names = {"NYMEX", "IPE", "上海石化"};
        assertEquals(names.length, strip.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }

        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("上海石化", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
