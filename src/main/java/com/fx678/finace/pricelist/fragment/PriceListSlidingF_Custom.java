/*
 * Shows a swipeable, tabbed price list whose first page is the user's custom list, plus a side
 * drawer of grid shortcuts to the other pages. onAttach reads the page counts from the "htsetting"
 * preferences. onCreateView builds pageItems, from those preferences or from a fixed list when
 * currentFlag is "flag_yb", and inflates the matching layout. onViewCreated then binds the
 * ViewPager, tab strip and drawer. Each page is a PriceListItemFragment configured through its
 * arguments, and selecting a page reports its name and key to the host's ConfigNewsListener and to
 * analytics. The drawer's views and open state sit in static fields shared with
 * PriceListDrawReceiver, which toggles the drawer on a broadcast.
 */
package com.fx678.finace.pricelist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.utils.DisplayUtil;
import com.fx678.finace.m123.data.CustomListStore;
import com.fx678.finace.m131.listener.ConfigNewsListener;
import com.fx678.finace.m131.view.SlidingTabLayout;
import com.fx678.finace.m152.c.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceListSlidingF_Custom extends Fragment {
    private View rootView;
    /**
     * Decides which page set and layout are built, and is read again on every page selection and
     * in each adapter page. "flag_yb" picks the fixed list with no grids, "custom" makes onResume
     * jump back to page 0, and onDestroyView resets it to "hq".
     */
    public static String currentFlag = "custom";

    private Context context;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    // 延迟绑定抽屉中的GridView
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 291 is the only message handled; onCreateView posts it 1800 ms after inflating the
            // drawer layout, and it binds both grids.
            if (msg.what == 291) {
                setupGrids();
            }
        }
    };

    private SharedPreferences prefs;
    /**
     * Labels for the drawer grids, kept in the same order as their pages in pageItems so that a
     * cell position maps straight to a page index.
     */
    private List<String> homeNames, abroadNames;
    /**
     * Read from preferences in onAttach, defaulting to 0, so with nothing stored the pager holds
     * only the custom page.
     */
    private int homeLength, abroadLength;

    private String[] markColors;
    private LinearLayout contentLayout;
    private RelativeLayout gjDrawerTitle, gnDrawerTitle;
    private TextView gjTitle, gnTitle;

    ConfigNewsListener newsListener;
    /**
     * These are static so the static PriceListDrawReceiver can reach them. They refer to the drawer
     * from the most recent setupDrawer call, until that view is destroyed.
     */
    private static DrawerLayout drawerLayout;
    private static ScrollView leftDrawer; //左边的抽屉
    /**
     * Starts true. Grid clicks and the receiver flip it before the drawer moves, and the toggle
     * callbacks set it again once the drawer has actually opened or closed.
     */
    private static boolean drawOpen = true;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Public and static, and passed unchanged to ActionBarDrawerToggle in setupDrawer, so whatever
     * value it holds at that moment is the one the toggle uses.
     */
    public static Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The counts are read once per attach, so changes to these preferences show up only after
        // the fragment is attached again.
        prefs = context.getSharedPreferences("htsetting", Context.MODE_PRIVATE);
        abroadLength = prefs.getInt("market_abroadLength", 0);
        homeLength = prefs.getInt("market_homeLength", 0);
        try {
            // A host that does not implement ConfigNewsListener fails here at attach time, with
            // its own name in the message, instead of failing later on the first page selection.
            newsListener = (ConfigNewsListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement ConfigNewsListener");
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
        // Each resume returns the tabs to the custom page, but only while the flag is still
        // "custom".
        if ("custom".equals(currentFlag)) {
            tabLayout.setCurrentItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "flag_yb" branch fills pageItems with the fixed list and skips the drawer views and
        // the delayed grid binding.
        if (currentFlag.equals("flag_yb")) {
            loadDefaultItems();
            rootView = inflater.inflate(R.layout.m121price_list_sliding_yb_f, container, false);
        } else {
            loadPageItems();
            rootView = inflater.inflate(R.layout.m121price_list_sliding_f, container, false);
            initDrawerViews();
            // The grids are bound later through the handler rather than here, so at that time
            // rootView must still be the view inflated on this line.
            handler.sendEmptyMessageDelayed(291, 1800);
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
        // Guards against being called before onCreateView has looked both views up.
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

    /**
     * Page 0 is the custom list, so the abroad cells open pages from 1 and the home cells follow
     * them. A cell toggles the drawer as the receiver does.
     */
    private void setupGrids() {
        bindGrid(R.id.gridview_abroad, abroadNames, 1);
        // With abroadLength 3, the abroad cells open pages 1 to 3 and home cell 0 opens page 1 + 3
        // = 4.
        bindGrid(R.id.gridview_home, homeNames, 1 + abroadLength);
    }

    /**
     * Builds a three-column grid that uses the adapter from PriceListSlidingF with the shared mark
     * colours. A click toggles the drawer and then switches the pager to firstPage plus the cell
     * position.
     */
    private void bindGrid(int gridId, List<String> names, final int firstPage) {
        GridView grid = (GridView) rootView.findViewById(gridId);
        grid.setNumColumns(3);
        grid.setAdapter(new PriceListSlidingF.PriceListGridAdapter(context, markColors, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the static drawOpen and drawer fields, the same ones the receiver
                // uses, so both paths keep one shared open state.
                if (drawOpen) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
                drawOpen = !drawOpen;
                viewPager.setCurrentItem(firstPage + position);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager.setAdapter(new PriceListPagerAdapter(this));
        // A limit of size - 1 keeps every page's fragment alive, so swiping never rebuilds a list.
        viewPager.setOffscreenPageLimit(pageItems.size() - 1);
        // An offset of half the screen width, which the tab strip uses when it scrolls the
        // selected title.
        tabLayout.setTitleOffset(DisplayUtil.getScreenWidth(context) / 2);
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repeated callbacks for the page already reported are ignored, so the title, ad
                // and analytics event fire once per change.
                if (currentPosition != position) {
                    notifyPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setCurrentItem(0);
        // currentPosition starts at 0, so the listener would skip page 0; this direct call reports
        // the first page.
        notifyPageSelected(0);
        setupDrawer(view);
    }

    int currentPosition;

    /**
     * Records the position, then sends the page's name as the title and its key with a prefix. For
     * the custom page outside "flag_yb" mode, the ad key is "MARKET_CUSTOM" and the analytics
     * event is "CUSTOM". In "flag_yb" mode they are "WEN_CUSTOM" and "M_WEN_CUSTOM".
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

    class PriceListPagerAdapter extends FragmentPagerAdapter {
        public PriceListPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Returns 0 while pageItems has not been built yet, so the pager shows no pages.
            return pageItems != null ? pageItems.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageItems.get(position).get("_name");
        }

        @Override
        public Fragment getItem(int position) {
            PriceListItemFragment fragment = new PriceListItemFragment();
            Bundle args = new Bundle();
            args.putString("flag", currentFlag);
            // Page 0 and any page keyed "CUSTOM" use the custom controller, with the stored
            // selection and "0" as the exchange. Every other page uses the list controller, with
            // its key passed as both "selected" and "ex".
            if (position == 0 || "CUSTOM".equals(pageItems.get(position).get("_key"))) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for a
                // position, so the stored selection is read when the custom page is first created,
                // not on every visit.
                selectedKey = loadSelectedKeys();
                args.putString("selected", selectedKey);
                args.putString("ex", "0");
                args.putString("controller", "custom");
            } else {
                args.putString("selected", pageItems.get(position).get("_key"));
                args.putString("ex", pageItems.get(position).get("_key"));
                args.putString("controller", "list");
            }
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    String selectedKey;

    /**
     * Opens a CustomListStore for the current flag, reads its stored string, and closes the store
     * before returning, so no store stays open between page creations.
     */
    private String loadSelectedKeys() {
        CustomListStore customListStore = new CustomListStore(context, currentFlag);
        String json = customListStore.load();
        customListStore.close();
        return json;
    }

    private void setupDrawer(View view) {
        // In "flag_yb" mode no drawer is set up, so the static drawer fields keep whatever they
        // held before.
        if (!currentFlag.equals("flag_yb")) {
            leftDrawer = (ScrollView) view.findViewById(R.id.left_drawer);

            if (SettingsUtil.isNightMode(context)) {
                leftDrawer.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                leftDrawer.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }

            drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerShadow(R.drawable.m121drawer_shadow, GravityCompat.START);
            // The overridden callbacks keep the static drawOpen and the host's copy in step with
            // the drawer's real state after each open or close.
            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    drawOpen = false;
                    newsListener.setDrawOpen(drawOpen);
                }
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    drawOpen = true;
                    newsListener.setDrawOpen(drawOpen);
                }
            };
            // syncState aligns the toolbar icon with the drawer's current state before the toggle
            // starts receiving drawer events.
            drawerToggle.syncState();
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    /**
     * A static receiver that reaches the drawer only through the static fields, so it acts on
     * whichever drawer the latest setupDrawer stored.
     */
    public static class PriceListDrawReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to this exact action string and only outside "flag_yb" mode; any other
            // intent is ignored.
            if ("com.zssy.finance.m121.receiver.custom_close".equals(intent.getAction()) && !currentFlag.equals("flag_yb")) {
                if (drawOpen) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
                drawOpen = !drawOpen;
            }
        }
    }

    /**
     * With abroadLength 2 and homeLength 1, the pages are [CUSTOM, abroad 0, abroad 1, home 0].
     * Keys and names missing from preferences become "".
     */
    public synchronized void loadPageItems() {
        pageItems = new ArrayList<>();
        abroadNames = new ArrayList<>();
        homeNames = new ArrayList<>();
        HashMap<String, String> p = new HashMap<>();
        p.put("_key", "CUSTOM");
        p.put("_name", "自选");
        pageItems.add(p);

        for (int i = 0; i < abroadLength; i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("_key", prefs.getString("abroad_key_" + i, ""));
            hashMap.put("_name", prefs.getString("abroad_name_" + i, ""));
            pageItems.add(hashMap);
            abroadNames.add(prefs.getString("abroad_name_" + i, ""));
        }
        for (int i = 0; i < homeLength; i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("_key", prefs.getString("home_key_" + i, ""));
            hashMap.put("_name", prefs.getString("home_name_" + i, ""));
            pageItems.add(hashMap);
            homeNames.add(prefs.getString("home_name_" + i, ""));
        }
    }

    /**
     * Ten fixed pages with the custom page first. The grid name lists are not filled, which
     * matches the "flag_yb" path never binding grids.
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
        // Resets the shared flag, so the next instance builds the market layout unless someone
        // sets the flag again.
        currentFlag = "hq";
        // 释放本页的抽屉，静态字段不再留住已销毁的界面
        if (drawerLayout == getView().findViewById(R.id.drawer_layout)) {
            // The statics are cleared only when they still point at this view's drawer, so a
            // drawer stored by a newer instance is left alone.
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
