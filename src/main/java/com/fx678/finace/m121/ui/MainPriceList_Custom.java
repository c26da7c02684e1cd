/*
 * Shows the user's own quote list (the "自选" list). Instead of a sliding pager, loadFragment puts a
 * single PriceListItemFragment in fragment_container. Its arguments are built from the static flag
 * and the saved codes read from CustomListStore under that flag. Lifecycle, reload gating through
 * SettingsUtil.needsReload, Handler-driven title and ad updates, and back handling match the main
 * quote screen. Back differs only in the broadcast action it sends to close the drawer.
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
import android.widget.FrameLayout;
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
import com.fx678.finace.m121.threads.UDPThreadManage;
import com.fx678.finace.m121.tools.QuoteNameTool;
import com.fx678.finace.m123.data.CustomListStore;
import com.fx678.finace.m131.listener.ConfigNewsListener;
import com.fx678.finace.m152.c.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 自选报价界面
 *
 */
public class MainPriceList_Custom extends BaseACA implements PriceEventListener, PriceListItemFragment.PriceListCallback, ConfigNewsListener {
    /**
     * Starts as "custom" and is reset to "custom" on home and destroy. It is both the
     * CustomListStore key and the "flag" argument of the list fragment, so changing it changes
     * which saved list is shown.
     */
    public static String flag = "custom";
    private TextView titleView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    /**
     * Holds the codes from the latest loadSelectedCode call; loadFragment refreshes it on each
     * reload.
     */
    String selectedCode;
    private RelativeLayout adContainer;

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
        // The initialiser and every reset store "custom", so this branch only fires if other code
        // has set the field to null.
        if (null == flag) {
            flag = "flag_yb";
        }
        ((FrameLayout) findViewById(R.id.fragment_container)).setBackgroundColor(getResources().getColor(R.color.activity_bg_night));

        titleView.setTextColor(getResources().getColor(R.color.title_color_night));

        // With this title, onpriceitemListsSelected names the detail screen from symbol_type and
        // not from the title text.
        titleView.setText("自选");


        getSharedPreferences("edit_custom_view", Context.MODE_PRIVATE).edit().putBoolean("add_edit_view", true).commit();
        // When a reload is pending, onResume does the first load instead, so the fragment is not
        // built twice.
        if (!SettingsUtil.needsReload(getContext())) {
            loadFragment();
        }

        initAdContainer();
    }

    private void loadFragment() {
        applyTheme();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        PriceListItemFragment listFragment = new PriceListItemFragment();
        Bundle bundle = new Bundle();

        // "flag" and "selected" carry the list key and its saved codes. "ex" is "0", "controller"
        // is "custom" and "position" is 0, so one fixed list page is requested.
        bundle.putString("flag", flag);
        selectedCode = loadSelectedCode();
        bundle.putString("selected", selectedCode);
        bundle.putString("ex", "0");
        bundle.putString("controller", "custom");
        bundle.putInt("position", 0);

        listFragment.setArguments(bundle);
        ft.replace(R.id.fragment_container, listFragment);
        ft.commit();
    }

    /**
     * Opens a CustomListStore keyed by flag, reads the stored list and closes the store before
     * returning. A new store is opened on each call, so each reload reads the current saved list.
     */
    private String loadSelectedCode() {
        CustomListStore customListStore = new CustomListStore(getContext(), flag);
        String cusList = customListStore.load();
        customListStore.close();
        return cusList;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebuilds the list and re-reads the saved codes. needsReload stays true until HIDE_ALPHA
        // is handled 1200 ms later, so each onResume before then reloads again.
        if (SettingsUtil.needsReload(getContext())) {
            loadFragment();
            handler.sendEmptyMessageDelayed(HIDE_ALPHA, 1200);
        }
    }

    private void applyTheme() {
        boolean isNight = SettingsUtil.isNightMode(this.getContext());
        if (isNight) {
            findViewById(R.id.ll_root).setBackgroundColor(getResources().getColor(R.color.top_notify_night));
            toolbar.setBackgroundResource(R.drawable.m000toolbar_bg_night);
            titleView.setTextColor(getResources().getColor(R.color.title_color_night));
            // Unlike the main quote screen, this theme switch also recolours fragment_container,
            // overriding the night colour set in onCreate when day mode is on.
            findViewById(R.id.fragment_container).setBackgroundColor(getResources().getColor(R.color.activity_bg_night));

        } else {
            findViewById(R.id.ll_root).setBackgroundColor(getResources().getColor(R.color.top_notify));
            toolbar.setBackgroundResource(R.drawable.m000toolbar_bg);
            titleView.setTextColor(getResources().getColor(R.color.title_color));
            findViewById(R.id.fragment_container).setBackgroundColor(getResources().getColor(R.color.activity_bg));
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
                // Restores the default list key before finishing, so the next instance reads the
                // same store.
                flag = "custom";
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the default key, then calls destroy on the UDPThreadManage.getInstance()
        // instance before the base teardown.
        flag = "custom";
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
     * The Handler is built on the main thread with the activity. Title and ad requests from
     * callbacks on any thread therefore reach the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the reload cycle started in onResume by clearing needsReload, plus the
                // pending flag if it is set.
                case HIDE_ALPHA:
                    SettingsUtil.setNeedsReload(MainPriceList_Custom.this.getContext(), false);
                    if (SettingsUtil.hasPendingReload(MainPriceList_Custom.this.getContext())) {
                        SettingsUtil.setPendingReload(MainPriceList_Custom.this.getContext(), false);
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
        // Title is normally "自选", so the name comes from QuoteNameTool for the item's symbol_type.
        // If a MARQUEE message has replaced the title, that text is used instead.
        Navigator.openPriceDetail(this, priceId, symbol, web_symbol, symbol_type, klineType, this.titleView.getText().toString().equals("自选") ? QuoteNameTool.getName(MainPriceList_Custom.this.getContext(), symbol_type) : this.titleView.getText().toString(), ltp, chg_type, chg_range, openPrice, highPrice, lowPrice, decimal, ltp1, ltp2, ltp3, ltp4, ltp5);
    }

    @Override
    public void onBackPressed() {
        // Embedded in a host activity, back closes an open drawer via the custom_close broadcast
        // or else switches the host to tab 1. Standalone, it uses the default back behaviour.
        if (getParent() != null) {
            if (drawOpen) {
                Intent intent = new Intent();
                intent.setAction("com.zssy.finance.m121.receiver.custom_close");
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
