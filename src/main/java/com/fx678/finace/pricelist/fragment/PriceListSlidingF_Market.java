/*
 * Shows market quotes as swipeable tabs, one PriceListItemFragment per exchange key, from a fixed
 * page list. Normally there are three pages; when currentFlag is "flag_yb" there are ten, starting
 * with a custom entry. onCreateView fills pageItems and inflates the layout, and onViewCreated
 * binds the ViewPager and tab strip and reports the first page. Each later page change sends its
 * name and key to the host's ConfigNewsListener and to analytics. The drawer views are found and
 * themed, but the drawer is locked closed, and its references sit in static fields that
 * onDestroyView clears.
 */
package com.fx678.finace.pricelist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.utils.DisplayUtil;
import com.fx678.finace.m131.listener.ConfigNewsListener;
import com.fx678.finace.m131.view.SlidingTabLayout;
import com.fx678.finace.m152.c.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 行情fragment
 */
public class PriceListSlidingF_Market extends Fragment {
    private View rootView = null;
    /**
     * Picks the page set and layout, and is read again on each page selection; onDestroyView sets
     * it to "hq".
     */
    public static String currentFlag = "";

    private Context context;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private String[] markColors;

    private LinearLayout contentLayout;
    private RelativeLayout gjDrawerTitle, gnDrawerTitle;
    private TextView gjTitle, gnTitle;

    ConfigNewsListener newsListener;
    private static DrawerLayout drawerLayout;
    private static ScrollView leftDrawer; //左边的抽屉
    private static boolean drawOpen = true; //这个控制抽屉的打开状态
    public static Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host that does not implement ConfigNewsListener is rejected at attach time with
            // its own name in the message.
            newsListener = (ConfigNewsListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement ConfigNewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markColors = this.getResources().getStringArray(R.array.mark_color);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (currentFlag.equals("flag_yb")) {
            loadDefaultItems();
            rootView = inflater.inflate(R.layout.m121price_list_sliding_yb_f, container, false);
        } else {
            loadPageItems();
            rootView = inflater.inflate(R.layout.m121price_list_sliding_f, container, false);
            // Unlike the custom list, no grids are bound here, so the drawer holds only its themed
            // views.
            initDrawerViews();
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        applyTabTheme();
        return rootView;
    }

    private void initDrawerViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.fr_lin);
        gjDrawerTitle = (RelativeLayout) rootView.findViewById(R.id.drawertitle_gj);
        gnDrawerTitle = (RelativeLayout) rootView.findViewById(R.id.drawertitle_gn);
        gjTitle = (TextView) rootView.findViewById(R.id.tv_gj);
        gnTitle = (TextView) rootView.findViewById(R.id.tv_gn);
        applyDrawerTheme();
    }

    private void applyDrawerTheme() {
        if (SettingsUtil.isNightMode(context)) {
            contentLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            gjDrawerTitle.setBackgroundColor(getResources().getColor(R.color.activity_module_bg_night));
            gjTitle.setTextColor(getResources().getColor(R.color.title_color_night));
            gnDrawerTitle.setBackgroundColor(getResources().getColor(R.color.activity_module_bg_night));
            gnTitle.setTextColor(getResources().getColor(R.color.title_color_night));
        } else {
            contentLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            gjDrawerTitle.setBackgroundColor(getResources().getColor(R.color.activity_module_bg));
            gjTitle.setTextColor(getResources().getColor(R.color.title_color));
            gnDrawerTitle.setBackgroundColor(getResources().getColor(R.color.activity_module_bg));
            gnTitle.setTextColor(getResources().getColor(R.color.title_color));
        }
    }

    private void applyTabTheme() {
        // Skips theming until onCreateView has looked up both views.
        if (null != tabLayout && null != viewPager) {
            if (SettingsUtil.isNightMode(context)) {
                tabLayout.setThemeMode(true);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                tabLayout.setThemeMode(false);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager.setAdapter(new MarketPagerAdapter(this));
        // size - 1 keeps every page's fragment alive; in the normal mode that is a limit of 2 for
        // 3 pages.
        viewPager.setOffscreenPageLimit(pageItems.size() - 1);
        tabLayout.setTitleOffset(DisplayUtil.getScreenWidth(context) / 2);
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Filters out repeated callbacks for the page already reported.
                if (currentPosition != position) {
                    notifyPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setCurrentItem(0);
        // Reports the first page directly, so the title and ad are set without waiting for a
        // page-change callback.
        notifyPageSelected(0);
        setupDrawer(view);
    }

    /**
     * Starts at -1, so the first report of any position, including 0, passes the check in the
     * listener.
     */
    int currentPosition = -1;

    /**
     * With page 0 in normal mode, the title is "NYMEX", the ad key is "MARKET_NYMEX" and the
     * analytics event is "NYMEX". In "flag_yb" mode the prefixes become "WEN_" and "M_WEN_".
     */
    private void notifyPageSelected(int position) {
        currentPosition = position;
        newsListener.setTopNewsTitle(pageItems.get(position).get("_name"));

        if (currentFlag.equals("flag_yb")) {
            newsListener.openReferenceAD("WEN_" + pageItems.get(position).get("_key"));
            MobclickAgent.onEvent(getContext(), "M_WEN_" + pageItems.get(position).get("_key"));
        } else {
            newsListener.openReferenceAD("MARKET_" + pageItems.get(position).get("_key"));
            MobclickAgent.onEvent(getContext(), pageItems.get(position).get("_key"));
        }
    }

    class MarketPagerAdapter extends FragmentPagerAdapter {
        public MarketPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return pageItems != null ? pageItems.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageItems.get(position).get("_name");
        }

        /**
         * Every page, including the "CUSTOM" entry in "flag_yb" mode, gets the list controller,
         * with its key passed as both "selected" and "ex".
         */
        @Override
        public Fragment getItem(int position) {
            PriceListItemFragment fragment = new PriceListItemFragment();
            Bundle args = new Bundle();
            args.putString("flag", currentFlag);
            args.putString("selected", pageItems.get(position).get("_key"));
            args.putString("ex", pageItems.get(position).get("_key"));
            args.putString("controller", "list");
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    private void setupDrawer(View view) {
        // Outside "flag_yb" mode, this stores the drawer views in the static fields and themes the
        // drawer background.
        if (!currentFlag.equals("flag_yb")) {
            leftDrawer = (ScrollView) view.findViewById(R.id.left_drawer);
            if (SettingsUtil.isNightMode(context)) {
                leftDrawer.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                leftDrawer.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }
            drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            // LOCKED_CLOSED stops the user from opening the drawer by gesture; openDrawer calls
            // made in code can still open it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //通过调整此处设置抽屉是否可以打开、关闭
            drawerLayout.setDrawerShadow(R.drawable.m121drawer_shadow, GravityCompat.START); // 阴影效果
        }
    }

    /**
     * Always the same three exchanges, in this order, which is also the tab order.
     */
    public synchronized void loadPageItems() {
        pageItems = new ArrayList<>();
        HashMap<String, String> p = new HashMap<>();
        p.put("_key", "NYMEX");
        p.put("_name", "NYMEX");
        pageItems.add(p);

        HashMap<String, String> q = new HashMap<>();
        q.put("_key", "IPE");
        q.put("_name", "IPE");
        pageItems.add(q);

        HashMap<String, String> r = new HashMap<>();
        r.put("_key", "SPECOIL");
        r.put("_name", "上海石化");
        pageItems.add(r);
    }

    /**
     * Ten fixed pages with the custom entry first, used only when the flag is "flag_yb".
     */
    private void loadDefaultItems() {
        pageItems = new ArrayList<>();
        HashMap<String, String> p = new HashMap<>();
        p.put("_key", "CUSTOM");
        p.put("_name", "自选");
        pageItems.add(p);

        HashMap<String, String> p2 = new HashMap<>();
        p2.put("_key", "NJSCAE");
        p2.put("_name", "南京");
        pageItems.add(p2);

        HashMap<String, String> p3 = new HashMap<>();
        p3.put("_key", "ZNYPJY");
        p3.put("_name", "中南");
        pageItems.add(p3);

        HashMap<String, String> p4 = new HashMap<>();
        p4.put("_key", "JINMAJIA");
        p4.put("_name", "金马甲");
        pageItems.add(p4);

        HashMap<String, String> p5 = new HashMap<>();
        p5.put("_key", "CNSCEE");
        p5.put("_name", "南方");
        pageItems.add(p5);

        HashMap<String, String> p6 = new HashMap<>();
        p6.put("_key", "JSCAEE");
        p6.put("_name", "江苏");
        pageItems.add(p6);

        HashMap<String, String> p7 = new HashMap<>();
        p7.put("_key", "WJYBK");
        p7.put("_name", "福丽特");
        pageItems.add(p7);

        HashMap<String, String> p8 = new HashMap<>();
        p8.put("_key", "HUAXIACAE");
        p8.put("_name", "华夏");
        pageItems.add(p8);

        HashMap<String, String> p9 = new HashMap<>();
        p9.put("_key", "HBCPRE");
        p9.put("_name", "华中");
        pageItems.add(p9);

        HashMap<String, String> p10 = new HashMap<>();
        p10.put("_key", "LNDDWJS");
        p10.put("_name", "辽宁当代");
        pageItems.add(p10);
    }

    @Override
    public void onDestroyView() {
        // Resets the shared flag, so a later instance takes the normal branch unless the flag is
        // set again.
        currentFlag = "hq";
        // 释放本页的抽屉，静态字段不再留住已销毁的界面
        if (drawerLayout == getView().findViewById(R.id.drawer_layout)) {
            // Cleared only when the statics still point at this view's drawer, so a drawer stored
            // by a newer instance stays.
            drawerLayout = null;
            leftDrawer = null;
        }
        super.onDestroyView();
    }

    /**
     * Each map holds "_key" and "_name", and the list index equals the pager position.
     */
    private ArrayList<Map<String, String>> pageItems;
}
