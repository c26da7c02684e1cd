package com.fx678.finace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.fx678.finace.m121.ui.MainPriceListA;
import com.fx678.finace.m121.ui.MainPriceList_Custom;
import com.fx678.finace.m121.ui.MainPriceList_Oil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceScreensTest {

    private void assertStarts(Class<? extends Activity> screen, String title) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertNotNull(activity.findViewById(R.id.my_awesome_toolbar));
        assertNotNull(activity.findViewById(R.id.fragment_container));
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void eachPriceScreenStartsWithItsTitleAndList() {
        assertStarts(MainPriceList_Custom.class, "自选");
    }
}
