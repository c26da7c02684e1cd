/*
 * Screen that shows the custom-plus-market price list. onCreate themes the layout for day or
 * night, then hands the toolbar and the "custom" flag to PriceListSlidingF_Custom through static
 * fields before adding that fragment. It implements the three listener interfaces so price pages
 * can show progress, set the title, load an ad, report drawer state and open a selected quote. The
 * reported drawer state decides what Back does when the screen sits inside MainA's tabs, and
 * leaving the screen stops every thread in UDPThreadManage.
 */
package com.fx678.finace.m121.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.b.PriceEventListener;
import com.fx678.finace.m000.c.Navigator;
import com.fx678.finace.m000.ui.BaseACA;
import com.fx678.finace.m001.b.AdLoader;
import com.fx678.finace.m100.ui.MainA;
import com.fx678.finace.m121.threads.UDPThreadManage;
import com.fx678.finace.m121.tools.QuoteNameTool;
import com.fx678.finace.m131.listener.ConfigNewsListener;
import com.fx678.finace.m152.c.SettingsUtil;
import com.fx678.finace.pricelist.fragment.PriceListItemFragment;
import com.fx678.finace.pricelist.fragment.PriceListSlidingF_Custom;

/**
 * 自选加行情栏目的报价界面
 */
public class MainPriceList_CustomMarket extends BaseACA implements PriceEventListener, PriceListItemFragment.PriceListCallback, ConfigNewsListener {
    /**
     * Public, static and mutable; onCreate copies its current value into
     * PriceListSlidingF_Custom.currentFlag.
     */
    public static String flag = "custom";
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Last state passed to setDrawOpen; false until the first call.
     */
    private boolean drawOpen;

    @Override
    public void progressVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void progressGone() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m121pricelist_a);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        // Night mode is read once here, so a change shows only after the screen is recreated.
        boolean isNight = SettingsUtil.isNightMode(this);
        findViewById(R.id.ll_root).setBackgroundColor(getResources().getColor(isNight ? R.color.top_notify_night : R.color.top_notify));
        toolbar.setBackgroundResource(isNight ? R.drawable.m000toolbar_bg_night : R.drawable.m000toolbar_bg);
        titleView.setTextColor(getResources().getColor(isNight ? R.color.title_color_night : R.color.title_color));

        // The static fields are set before the fragment is created and committed, so the fragment
        // can read them.
        PriceListSlidingF_Custom.toolbar = toolbar;
        PriceListSlidingF_Custom.currentFlag = flag;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PriceListSlidingF_Custom()).commit();
    }

    @Override
    protected void onDestroy() {
        // The manager is one shared instance, so this interrupts every registered thread,
        // including threads that other screens started.
        UDPThreadManage.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void setTopNewsTitle(final String content) {
        // runOnUiThread lets this be called from any thread while the text view is only touched on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(content);
            }
        });
    }

    @Override
    public void openReferenceAD(String logoPicName) {
        AdLoader.loadAd(this, (RelativeLayout) findViewById(R.id.adViewRight), logoPicName);
    }

    @Override
    public void onpriceitemListsSelected(String priceId, String symbol, String web_symbol, String symbol_type, String klineType, String ltp, String chg_type, String chg_range, String openPrice, String highPrice, String lowPrice, String decimal, String ltp1, String ltp2, String ltp3, String ltp4, String ltp5, String id) {
        // The current title decides the name: when it is the literal 自选, the market name is looked
        // up from symbol_type; otherwise the title text itself is passed.
        String title = titleView.getText().toString();
        // The trailing id argument is not forwarded to the detail screen.
        Navigator.openPriceDetail(this, priceId, symbol, web_symbol, symbol_type, klineType, title.equals("自选") ? QuoteNameTool.getName(this, symbol_type) : title, ltp, chg_type, chg_range, openPrice, highPrice, lowPrice, decimal, ltp1, ltp2, ltp3, ltp4, ltp5);
    }

    @Override
    public void onBackPressed() {
        // 嵌在主界面时：抽屉打开则广播关闭，否则回到第一个标签页
        if (getParent() != null) {
            // A non-null parent means the screen runs as a MainA tab; drawOpen is not cleared here
            // and changes only through setDrawOpen.
            if (drawOpen) {
                // Implicit broadcast, so any receiver registered for this action gets it.
                sendBroadcast(new Intent("com.zssy.finance.m121.receiver.custom_close"));
            } else {
                MainA.changeToTab1();
            }
        } else {
            // When the screen runs on its own, Back behaves as usual.
            super.onBackPressed();
        }
    }

    @Override
    public void setDrawOpen(boolean drawOpen) {
        this.drawOpen = drawOpen;
    }
}
