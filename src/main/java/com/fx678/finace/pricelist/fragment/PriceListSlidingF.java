/*
 * Builds a tabbed, swipeable price list whose tabs come either from saved settings (abroad tabs
 * first, then home tabs) or, when the static mode is "flag_yb", from a fixed list of ten keys.
 * onAttach reads the tab counts, onCreateView turns them into tabItems and inflates the layout,
 * and onViewCreated attaches the pager, selects the first tab and sets up the side drawer. In the
 * other mode, two grids in the drawer are bound 1800 ms later and jump the pager to the tapped
 * tab. The host activity must implement ConfigNewsListener, which receives the tab title, an ad
 * key and the drawer state. Static fields are shared with the static broadcast receiver.
 */
package com.fx678.finace.pricelist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.util.DensityUtil;
import com.fx678.finace.m000.utils.DisplayUtil;
import com.fx678.finace.m131.listener.ConfigNewsListener;
import com.fx678.finace.m131.view.SlidingTabLayout;
import com.fx678.finace.m152.c.SettingsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情列表滑动页面
 */
public class PriceListSlidingF extends Fragment {
    /**
     * These drawer fields are static so the static receiver can reach them. They hold the views of
     * whichever instance ran setupDrawer last, until that view is destroyed.
     */
    private static DrawerLayout drawerLayout;
    private static ScrollView leftDrawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Starts true and is flipped by each grid tap and receiver toggle; the drawer callbacks also
     * overwrite it with the real state.
     */
    private static boolean drawerOpen = true;
    private SlidingTabLayout slidingTabs;
    private ViewPager viewPager;
    private GridView abroadGrid;
    private GridView homeGrid;
    private RelativeLayout gnTitleLayout, gjTitleLayout;
    private TextView gnTitle, gjTitle;
    private LinearLayout contentLayout;
    private SharedPreferences settings;
    private List<String> abroadNames, homeNames;
    /**
     * Default 0, which yields no tabs for that group; abroadCount also offsets home grid taps into
     * tab indexes.
     */
    private int abroadCount = 0, homeCount = 0;
    ConfigNewsListener listener;
    /**
     * Read at view creation to choose the layout and tab source, passed to each page as "flag",
     * and set back to "hq" in onDestroyView.
     */
    public static String mode = "";
    /**
     * No code in this class assigns it; setupDrawer hands whatever it holds at that moment to the
     * drawer toggle.
     */
    public static Toolbar toolbar;
    //颜色
    private String[] markColors;
    private Context context;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        //获取保存的栏目
        settings = activity.getSharedPreferences("htsetting", Context.MODE_PRIVATE);
        abroadCount = settings.getInt("market_abroadLength", 0);
        homeCount = settings.getInt("market_homeLength", 0);
        try {
            // The cast failure is rethrown as a ClassCastException naming the activity, so an
            // attach to a host without the interface fails at once.
            listener = (ConfigNewsListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfigNewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取颜色值
        markColors = getResources().getStringArray(R.array.mark_color);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 延迟绑定抽屉中的GridView
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291:
                    setupGrids(rootView);
                    break;
            }
        }
    };
    /**
     * Set in onCreateView and read later by initViews and by the delayed handler message.
     */
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "flag_yb" branch uses fixed tabs and a layout without the drawer widgets, so it
        // skips initViews and the grid binding.
        if(mode.equals("flag_yb")) {
            loadDefaultTabs();// 加载默认栏目
            rootView = inflater.inflate(R.layout.m121price_list_sliding_yb_f, container, false);
        } else {
            loadTabs();// 加载栏目
            rootView = inflater.inflate(R.layout.m121price_list_sliding_f, container, false);
            //视图初始化
            initViews();
            // The grids are bound 1800 ms later, not now; the handler matches the what value 291.
            handler.sendEmptyMessageDelayed(291, 1800);
        }

        // Both layouts provide these two views, so the pager setup in onViewCreated runs in either
        // mode.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        // 应用主题
        applyPagerTheme();
        return rootView;
    }

    private void initViews() {//视图初始化
        contentLayout = (LinearLayout) rootView.findViewById(R.id.fr_lin);
        gjTitleLayout = (RelativeLayout) rootView.findViewById(R.id.drawertitle_gj);
        gnTitleLayout = (RelativeLayout) rootView.findViewById(R.id.drawertitle_gn);
        gjTitle = (TextView) rootView.findViewById(R.id.tv_gj);
        gnTitle = (TextView) rootView.findViewById(R.id.tv_gn);
        applyNightTheme();
    }

    /**
     * 应用夜间主题
     */
    private void applyNightTheme() {
        // Night mode swaps every background and title color here for its night variant; the two
        // branches set the same five views.
        if (SettingsUtil.isNightMode(context)) {//夜间主题
            contentLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            gjTitleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg_night));
            gjTitle.setTextColor(getResources().getColor(R.color.title_color_night));
            gnTitleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg_night));
            gnTitle.setTextColor(getResources().getColor(R.color.title_color_night));
        } else {
            contentLayout.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            gjTitleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg));
            gjTitle.setTextColor(getResources().getColor(R.color.title_color));
            gnTitleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg));
            gnTitle.setTextColor(getResources().getColor(R.color.title_color));
        }
    }

    /**
     * 应用主题
     */
    private void applyPagerTheme() {
        // The null check skips theming when the inflated layout lacks either view.
        if (slidingTabs != null && viewPager != null) {
            if (SettingsUtil.isNightMode(context)) {//夜间主题
                slidingTabs.setThemeMode(true);
                slidingTabs.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                slidingTabs.setThemeMode(false);
                slidingTabs.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                viewPager.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }
        }
    }

    /**
     * 绑定GridView
     *
     * @param rootView
     */
    private void setupGrids(View rootView) {
        abroadGrid = (GridView) rootView.findViewById(R.id.gridview_abroad);
        homeGrid = (GridView) rootView.findViewById(R.id.gridview_home);
        homeGrid.setNumColumns(3);
        // The home grid lists only homeNames, so its positions start at 0 even though home tabs
        // come after the abroad tabs.
        homeGrid.setAdapter(new PriceListGridAdapter(context, markColors, homeNames));
        homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Maps a home cell to its pager index: with abroadCount 4, home position 1 opens
                // tab 5.
                int idx = position + abroadCount;
                if(!mode.equals("flag_yb")) {
                    // Toggles rather than simply closes, relying on drawerOpen; because a tap
                    // normally happens with the drawer open, this usually closes it.
                    if (drawerOpen) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                    drawerOpen = !drawerOpen;
                }
                viewPager.setCurrentItem(idx);
            }
        });

        abroadGrid.setNumColumns(3);
        abroadGrid.setAdapter(new PriceListGridAdapter(context, markColors, abroadNames));
        abroadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(!mode.equals("flag_yb")) {
                    if (drawerOpen) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                    drawerOpen = !drawerOpen;
                }
                // Abroad tabs occupy the first slots of tabItems, so the grid position is already
                // the pager index.
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter reads tabItems, so loadTabs or loadDefaultTabs must already have run in
        // onCreateView.
        viewPager.setAdapter(new PriceListPagerAdapter(this));
        // Keeps every page alive once created: the ten default tabs give a limit of 9. With no
        // tabs the value is -1, which ViewPager replaces with its default of 1.
        viewPager.setOffscreenPageLimit(tabItems.size() - 1);
        // Offsets the selected tab title by half the screen width when the tab strip scrolls.
        slidingTabs.setTitleOffset(DisplayUtil.getScreenWidth(context) / 2);
        slidingTabs.setViewPager(viewPager);
        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skips a position that is already current, so a page is not announced twice.
                if (currentPage != position) {
                    selectPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // selectPage(0) is called directly so the first tab's title, ad and event are issued at
        // once; the currentPage guard stops a repeat if the listener also reports page 0.
        slidingTabs.setCurrentItem(0);
        selectPage(0);
        setupDrawer(view);
    }

    /**
     * -1 means no page has been selected yet, so the first onPageSelected always passes the guard.
     */
    int currentPage = -1;

    // 选择某页
    private void selectPage(int position) {
        // Sends the tab name as the title and builds the ad key and analytics event from the tab
        // key. For key "CUSTOM" in "flag_yb" mode these are "WEN_CUSTOM" and "M_WEN_CUSTOM"; in
        // the other mode they are "MARKET_" plus the key and the bare key.
        currentPage = position;
        listener.setTopNewsTitle(tabItems.get(position).get("_name"));
        if(mode.equals("flag_yb")) {
            listener.openReferenceAD("WEN_"+tabItems.get(position).get("_key"));
            MobclickAgent.onEvent(getContext(), "M_WEN_"+tabItems.get(position).get("_key"));//统计，那个栏目被点击
        } else {
            listener.openReferenceAD("MARKET_"+tabItems.get(position).get("_key"));
            MobclickAgent.onEvent(getContext(), tabItems.get(position).get("_key"));//统计，那个栏目被点击
        }
    }

    private void setupDrawer(View view) {
        // Only the drawer layout exists outside "flag_yb" mode; this overwrites the static drawer
        // fields the receiver and the grid taps use.
        if(!mode.equals("flag_yb")) {
            leftDrawer = (ScrollView) view.findViewById(R.id.left_drawer);
            if (SettingsUtil.isNightMode(context)) {//夜间主题
                leftDrawer.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            } else {
                leftDrawer.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            }
            drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerShadow(R.drawable.m121drawer_shadow, Gravity.START);// 设置阴影
            // Ties the toolbar's navigation button to the drawer; the overridden callbacks keep
            // drawerOpen in line with the drawer and report each change to the host.
            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    drawerOpen = false;
                    //能否展开drawer
                    listener.setDrawOpen(drawerOpen);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    drawerOpen = true;
                    listener.setDrawOpen(drawerOpen);
                }
            };
            // Makes the toolbar indicator match the drawer's current state before the toggle
            // starts receiving drawer events.
            drawerToggle.syncState();
            // Registers the toggle so that opening or closing the drawer runs the callbacks above.
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    /**
     * Each map holds "_key" and "_name"; a tab's index in this list is its pager position and
     * title-strip position.
     */
    ArrayList<Map<String, String>> tabItems;

    /**
     * Reads abroad_key_i and abroad_name_i for i below abroadCount, then home_key_i and
     * home_name_i; a missing entry becomes "". With counts 2 and 3 there are five tabs, and
     * home_key_0 lands at index 2. The grid name lists are rebuilt in the same order.
     */
    public synchronized void loadTabs() {
        tabItems = new ArrayList<Map<String, String>>();
        abroadNames = new ArrayList<String>();
        homeNames = new ArrayList<String>();
        Map<String, String> item;
        // 国际
        for (int i = 0; i < abroadCount; i++) {
            item = new HashMap<String, String>();
            item.put("_key", settings.getString("abroad_key_" + i, ""));
            item.put("_name", settings.getString("abroad_name_" + i, ""));
            tabItems.add(item);
            abroadNames.add(settings.getString("abroad_name_" + i, ""));
        }
        // 国内
        for (int i = 0; i < homeCount; i++) {
            item = new HashMap<String, String>();
            item.put("_key", settings.getString("home_key_" + i, ""));
            item.put("_name", settings.getString("home_name_" + i, ""));
            tabItems.add(item);
            homeNames.add(settings.getString("home_name_" + i, ""));
        }
    }

    //CUSTOM自选，NJSCAE南京，ZNYPJY中南，JINMAJIA金马甲，CNSCEE南方，JSCAEE江苏，WJYBK福丽特，HUAXIACAE华夏，HBCPRE华中，LNDDWJS辽宁当代
    private void loadDefaultTabs() {
        // Builds ten fixed tabs in this order and leaves the grid name lists untouched, since only
        // the other mode builds the grids.
        tabItems = new ArrayList<Map<String, String>>();
        Map<String, String> item;

        item = new HashMap<String, String>();
        item.put("_key", "CUSTOM");
        item.put("_name", "自选");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "NJSCAE");
        item.put("_name", "南京");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "ZNYPJY");
        item.put("_name", "中南");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "JINMAJIA");
        item.put("_name", "金马甲");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "CNSCEE");
        item.put("_name", "南方");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "JSCAEE");
        item.put("_name", "江苏");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "WJYBK");
        item.put("_name", "福丽特");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "HUAXIACAE");
        item.put("_name", "华夏");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "HBCPRE");
        item.put("_name", "华中");
        tabItems.add(item);

        item = new HashMap<String, String>();
        item.put("_key", "LNDDWJS");
        item.put("_name", "辽宁当代");
        tabItems.add(item);
    }

    /**
     * Static nested class with no reference to the fragment; it draws one colored text cell per
     * name.
     */
    static class PriceListGridAdapter extends BaseAdapter {
        List<String> items;
        private Context context;
        private String[] markColors;

        public PriceListGridAdapter(Context context, String[] markColors, List<String> items) {
            this.context = context;
            this.markColors = markColors;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0; the click handlers use only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Recycles the cell view when the grid offers one, so each call must reset the text
            // and both colors.
            if (convertView == null) {
                textView = new TextView(context);
                // Each cell is a fixed 90 by 30 dp; the padding of 8 is in pixels.
                textView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(context, 90), DensityUtil.dip2px(context, 30)));
                textView.setPadding(8, 8, 8, 8);
                textView.setGravity(Gravity.CENTER);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(items.get(position));
            // Both grids use three columns, so position 7 is row 2 and takes markColors[2]. Rows 0
            // to 14 read markColors, so that array needs at least 15 entries; later rows get black.
            int row = position / 3;
            if (row >= 15) {
                textView.setBackgroundColor(Color.BLACK);
            } else {
                textView.setBackgroundColor(Color.parseColor(markColors[row]));
            }
            // The first row uses a separate text color; every other row uses the second color.
            if(row == 0) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.drawer_text_color01));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.drawer_text_color02));
            }
            return textView;
        }
    }

    /**
     * Inner class, so it reads the fragment's current tabItems each time; it uses the child
     * fragment manager so the pages belong to this fragment.
     */
    class PriceListPagerAdapter extends FragmentPagerAdapter {
        public PriceListPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return tabItems == null ? 0 : tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).get("_name");
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the mode as "flag" and the tab key under both "selected" and "ex",
            // together with its index and the fixed controller "list".
            PriceListItemFragment f = new PriceListItemFragment();
            Bundle args = new Bundle();
            args.putString("flag", PriceListSlidingF.mode);
            args.putString("selected", tabItems.get(position).get("_key"));
            args.putString("ex", tabItems.get(position).get("_key"));
            args.putString("controller", "list");
            args.putInt("position", position);
            f.setArguments(args);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps PagerAdapter's default of reporting every page as unchanged, so a data change
            // notification does not rebuild existing pages.
            return super.getItemPosition(object);
        }
    }

    /**
     * 接收广播
     */
    public static class PriceListDrawReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Only this action is handled; it toggles whichever drawer the static fields hold,
            // that is, the one from the last setupDrawer call.
            if ("com.zssy.finance.m121.receiver.close".equals(intent.getAction())) {
                if(!mode.equals("flag_yb")) {
                    if (drawerOpen) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                    drawerOpen = !drawerOpen;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the mode so a later onCreateView takes the settings-driven path unless mode is
        // set to "flag_yb" again.
        mode = "hq";
        // 释放本页的抽屉，静态字段不再留住已销毁的界面
        if (drawerLayout == getView().findViewById(R.id.drawer_layout)) {
            drawerLayout = null;
            leftDrawer = null;
        }
        super.onDestroyView();
    }
}
