/*
 * Hosts the app's six screens as tabs of a TabActivity, each tab an Intent to its own activity.
 * Before the tabs are built it seeds the market columns in the "htsetting" preferences, once only;
 * QuoteNameTool later reads them to turn a market code into a name. The TabHost is kept in a
 * static field so that tab screens can call changeToTab1 to jump back to the first tab.
 */
package com.fx678.finace.m100.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TabHost;

import com.fx678.finace.R;
import com.fx678.finace.m121.ui.MainPriceListA;
import com.fx678.finace.m121.ui.MainPriceList_Custom;
import com.fx678.finace.m121.ui.MainPriceList_CustomMarket;
import com.fx678.finace.m121.ui.MainPriceList_Oil;
import com.fx678.finace.m132.ui.NewsFlashLiveA;
import com.fx678.finace.m133.ui.NewsLiveAMarketA;

/**
 * 主界面：各模块的标签页
 */
public class MainA extends TabActivity {
    private static TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any addTab, so the column preferences exist by the time the first tab screen
        // is created.
        saveDefaultColumns();
        tabHost = getTabHost();
        // Tab order sets the indices: index 0 is the news flash screen, which changeToTab1
        // selects.
        addTab("快讯", NewsFlashLiveA.class);
        addTab("行情", MainPriceListA.class);
        addTab("自选", MainPriceList_Custom.class);
        addTab("原油", MainPriceList_Oil.class);
        addTab("市场", MainPriceList_CustomMarket.class);
        addTab("直播", NewsLiveAMarketA.class);
    }

    private void addTab(String name, Class<?> screen) {
        // The tab's tag and its indicator label are the same string.
        tabHost.addTab(tabHost.newTabSpec(name).setIndicator(name).setContent(new Intent(this, screen)));
    }

    /**
     * 切换到第一个标签页
     */
    public static void changeToTab1() {
        // Null until a MainA has been created; an earlier call does nothing.
        if (tabHost != null) {
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * 首次启动时保存默认的行情栏目（国际、国内），每项为 "key|name"
     */
    private void saveDefaultColumns() {
        SharedPreferences settings = getSharedPreferences("htsetting", MODE_PRIVATE);
        // The abroad length key marks that seeding already happened, so later launches leave the
        // stored columns as they are.
        if (settings.contains("market_abroadLength")) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        saveColumns(editor, "abroad", getResources().getStringArray(R.array.market_abroad_default));
        saveColumns(editor, "home", getResources().getStringArray(R.array.market_home_default));
        editor.commit();
    }

    private void saveColumns(SharedPreferences.Editor editor, String group, String[] columns) {
        // Stored as a count plus indexed key and name pairs, e.g. an entry "X|Y" at index 0 of
        // abroad becomes abroad_key_0 = X and abroad_name_0 = Y.
        editor.putInt("market_" + group + "Length", columns.length);
        for (int i = 0; i < columns.length; i++) {
            // split takes a regex, so the bar is escaped; each resource entry needs a bar, or
            // column[1] is out of range.
            String[] column = columns[i].split("\\|");
            editor.putString(group + "_key_" + i, column[0]);
            editor.putString(group + "_name_" + i, column[1]);
        }
    }
}
