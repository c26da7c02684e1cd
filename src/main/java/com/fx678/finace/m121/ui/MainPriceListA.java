/*
 * Shows the main quote list screen. onCreate inflates the toolbar, title, progress bar and ad
 * area, then loadFragment applies the day or night colours and places a PriceListSlidingF in
 * fragment_container, passing it the toolbar and the static flag through static fields. The hosted
 * fragments call back into this activity to toggle the progress bar, change the title, load an ad,
 * open a price detail or report the drawer state. Title and ad changes go through a Handler as
 * messages. SettingsUtil's needsReload flag decides whether the list loads in onCreate or is
 * reloaded in onResume, and the Handler clears that flag 1200 ms later.
 */
package com.fx678.finace.m121.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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
import com.fx678.finace.pricelist.fragment.PriceListItemFragment;
import com.fx678.finace.pricelist.fragment.PriceListSlidingF;
import com.fx678.finace.m121.threads.UDPThreadManage;
import com.fx678.finace.m121.tools.QuoteNameTool;
import com.fx678.finace.m131.listener.ConfigNewsListener;
import com.fx678.finace.m152.c.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 这是报价的主界面
 *
 */
public class MainPriceListA extends BaseACA implements PriceEventListener, PriceListItemFragment.PriceListCallback, ConfigNewsListener {
    /**
     * Static, so it keeps its value across instances in the process; loadFragment hands it to the
     * fragment as its mode, and it is reset to "hq" whenever the screen is left or destroyed.
     */
    public static String flag;
    private TextView titleView;

    private Toolbar toolbar;
    private ProgressBar progressBar;

    private RelativeLayout adContainer;

    /**
     * Set through setDrawOpen by the fragment; onBackPressed reads it to decide between closing
     * the drawer and switching tabs.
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

        handler.sendEmptyMessage(947);
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        titleView = (TextView) findViewById(R.id.title);

        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Only a first creation sees null. For example, the first launch sets "flag_yb", onDestroy
        // later stores "hq", and the next onCreate keeps "hq", so the fragment then starts in mode
        // "hq".
        if(null==flag){
            flag="flag_yb";
        }
        // Sets add_edit_view to true in the edit_custom_view preferences; commit() writes it
        // synchronously before the fragment is created.
        getSharedPreferences("edit_custom_view", Context.MODE_PRIVATE).edit().putBoolean("add_edit_view", true).commit();

        // When a reload is pending, the first load is left to onResume, which runs right after
        // onCreate. This keeps the fragment from being built twice.
        if (!SettingsUtil.needsReload(getContext())) {
            loadFragment();
        }

        initAdContainer();
    }

    private void loadFragment() {
        applyTheme();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PriceListSlidingF fragment = new PriceListSlidingF();
        // These statics are assigned before commit(), so the new fragment finds the current
        // toolbar and mode when it runs.
        PriceListSlidingF.toolbar = toolbar;
        PriceListSlidingF.mode = flag;
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebuilds the list, for example after settings change the theme. needsReload stays true
        // until HIDE_ALPHA is handled 1200 ms later, so each onResume before then reloads again.
        if (SettingsUtil.needsReload(getContext())) {
            loadFragment();
            handler.sendEmptyMessageDelayed(HIDE_ALPHA, 1200);
        }
    }

    /**
     * 应用颜色的调整
     */
    private void applyTheme() {
        boolean isNight = SettingsUtil.isNightMode(this.getContext());
        if (isNight) {
            findViewById(R.id.ll_root).setBackgroundColor(getResources().getColor(R.color.top_notify_night));
            toolbar.setBackgroundResource(R.drawable.m000toolbar_bg_night);
            titleView.setTextColor(getResources().getColor(R.color.title_color_night));

        } else {
            findViewById(R.id.ll_root).setBackgroundColor(getResources().getColor(R.color.top_notify));
            toolbar.setBackgroundResource(R.drawable.m000toolbar_bg);
            titleView.setTextColor(getResources().getColor(R.color.title_color));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Puts the shared flag back to "hq" before leaving, so the next instance does not
                // inherit "flag_yb".
                flag = "hq";
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Also resets the shared flag. It then calls destroy on the instance returned by
        // UDPThreadManage.getInstance(), before the base class's teardown.
        flag = "hq";
        UDPThreadManage.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void initAdContainer() {
        adContainer = (RelativeLayout) findViewById(R.id.adViewRight);
    }

    private void showAd(String logoPicName) {
        AdLoader.loadAd(this.getContext(), adContainer, logoPicName);
    }

    private static final int MARQUEE = 936;
    private static final int SHOW_AD = 937;
    private static final int HIDE_ALPHA = 9902;
    /**
     * The Handler is created with the activity on the main thread. Callbacks can therefore post
     * title and ad updates from any thread, and the views are touched on that main thread only.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends a reload cycle by clearing needsReload, plus the pending-reload flag when
                // it is set.
                case HIDE_ALPHA:
                    SettingsUtil.setNeedsReload(MainPriceListA.this.getContext(), false);
                    if (SettingsUtil.hasPendingReload(MainPriceListA.this.getContext())) {
                        SettingsUtil.setPendingReload(MainPriceListA.this.getContext(), false);
                    }
                    break;
                case MARQUEE:
                    titleView.setText((String) msg.obj);
                    break;
                case SHOW_AD:
                    showAd((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void setTopNewsTitle(String content) {
        // Sent as a MARQUEE message rather than set directly, so the TextView changes on the
        // Handler's thread.
        Message message = new Message();
        message.obj = content;
        message.what = MARQUEE;
        handler.sendMessage(message);
    }

    @Override
    public void openReferenceAD(String logoPicName) {
        Message message = new Message();
        message.obj = logoPicName;
        message.what = SHOW_AD;
        handler.sendMessage(message);
    }

    @Override
    public void onpriceitemListsSelected(String priceId, String symbol, String web_symbol, String symbol_type, String klineType, String ltp, String chg_type, String chg_range, String openPrice, String highPrice, String lowPrice, String decimal, String ltp1, String ltp2, String ltp3, String ltp4, String ltp5, String id) {
        // The screen title doubles as the name shown on the detail screen. If the title reads
        // "自选", the name is looked up from symbol_type through QuoteNameTool instead. Otherwise
        // the title text is passed unchanged, for example a title set by setTopNewsTitle.
        Navigator.openPriceDetail(this, priceId, symbol, web_symbol, symbol_type, klineType, this.titleView.getText().toString().equals("自选") ? QuoteNameTool.getName(MainPriceListA.this.getContext(), symbol_type) : this.titleView.getText().toString(), ltp, chg_type, chg_range, openPrice, highPrice, lowPrice, decimal, ltp1, ltp2, ltp3, ltp4, ltp5);
    }

    @Override
    public void onBackPressed() {
        // A non-null getParent() means the activity is embedded in a host activity. Back then
        // closes an open drawer by broadcasting the close action, or else switches the host to tab
        // 1; it only finishes normally when the activity is standalone.
        if (getParent() != null) {
            if (drawOpen) {
                Intent intent = new Intent();
                intent.setAction("com.zssy.finance.m121.receiver.close");
                sendBroadcast(intent);
            } else {
                MainA.changeToTab1();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void setDrawOpen(boolean drawOpen) {
        this.drawOpen = drawOpen;
    }
}
