/*
 * Hosts the flash-news pager. It takes the column keys and display names from Const131 and
 * inflates a layout with the refresh button and tab strip hidden. It then picks the starting
 * column from the speech service's static source index, clamping any value outside the column
 * range to 0. setupPager builds a child-fragment adapter whose pages are NewsFlashLiveF instances,
 * adds a scaling page transformer, configures the hidden tab strip and logs an analytics event for
 * the shown column. columns must be loaded in onCreate before onViewCreated indexes it.
 */
package com.fx678.finace.m132.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fx678.finace.R;
import com.fx678.finace.m000.utils.DisplayUtil;
import com.fx678.finace.m131.data.Const131;
import com.fx678.finace.m131.view.SlidingTabLayout;
import com.fx678.finace.m132.service.TtsPlayS;
import com.umeng.analytics.MobclickAgent;

/**
 * 财经快讯 左右切换数据
 */
public class NewsSlidingFragment extends Fragment
{
	private Context					context;
	private View					rootView;
	private NewsColumnAdapter		pagerAdapter;
	private ViewPager				viewPager;
	private SlidingTabLayout		slidingTabs;

	private String[]				columns;
	private String[]				columnNames;

	/**
	 * Starting column. It stays -1 until onViewCreated clamps it into 0..columns.length-1, and is
	 * then handed to every page as current_item_position.
	 */
	int								selectedIndex	= -1;

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadColumns();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.m131news_sliding_second_f, container, false);
		rootView.findViewById(R.id.btn_refresh).setVisibility(View.GONE);
		// 隐藏下边的标题tab
		rootView.findViewById(R.id.sliding_tabs).setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		selectedIndex = TtsPlayS.getComeFrom();// 语音播报来源作为默认选中位置
		// Example: with four columns, a source index of -1 (nothing playing) and a source index of
		// 7 both fall back to column 0.
		if (selectedIndex < 0 || selectedIndex >= columns.length)
		{
			selectedIndex = 0;// 越界则默认第一个
		}
		showColumn(selectedIndex);
	}

	/**
	 * 默认选中哪一个
	 * 
	 * @param index
	 */
	private void showColumn(int index)
	{
		// Views are looked up here rather than in onCreateView, so rootView must already be
		// inflated when this runs.
		bindViews(rootView);
		setupPager(index);
	}

	/**
	 * Load the supported content categories.
	 */
	private synchronized void loadColumns()
	{
		// Both arrays are taken as they are from Const131 and indexed in parallel: columnNames[i]
		// is the title for columns[i].
		columns = Const131.NEWS_KUAI_XUN_COLUMN_S;
		columnNames = Const131.NEWS_KUAI_XUN_NAME_S;
	}

	/**
	 * Find and bind the various views form the XML resource file.
	 */
	private void bindViews(View rootView)
	{
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
	}

	/**
	 * Configure the ViewPager and SlidingTabLayout with the sections. Set the sections on the pager adapter, and set the new adapter to the pager - which will reset it. Update the
	 * SlidingTabLayout.
	 */
	private void setupPager(int index)
	{
		// Attach the section adapter to the ViewPager
		pagerAdapter = new NewsColumnAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// 页面切换时缩放
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer()
		{
			@Override
			public void transformPage(View page, float position)
			{
				// position is 0 for the centred page and ±1 for a page one step away. offset is
				// therefore 1 at the centre and 0 at a neighbour, so the scale runs from 1.0 down
				// to 0.8. Example: position 0.5 gives offset 0.5 and scale 0.9.
				float offset = Math.abs(Math.abs(position) - 1.0f);
				page.setScaleX(offset / 5.0f + 0.8f);
				page.setScaleY(offset / 5.0f + 0.8f);
			}
		});

		// 记住缓存最大页面
		viewPager.setOffscreenPageLimit(columns.length - 1);

		// Set the ViewPager
		slidingTabs.setTextSize(15);
		slidingTabs.setTitleColor(0xFF1479D7);
		slidingTabs.setTextViewVeriticalPadding(6);
		// 标题偏移屏幕宽度的 1/2
		slidingTabs.setTitleOffset(DisplayUtil.getScreenWidth(context) / 2);
		slidingTabs.setViewPager(viewPager);

		// 监听器 1--页面切换时回调
		slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{}

			@Override
			public void onPageSelected(int position)
			{
				MobclickAgent.onEvent(getContext(), "M_" + columns[position]);// 记录访问分页情况
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{}
		});

		// The starting column is logged once here, separately from the page switches reported by
		// the listener above.
		MobclickAgent.onEvent(getContext(), "M_" + columns[index]);// 记录访问分页情况
		// Item 0 is already current after setAdapter, so only other indexes need a setCurrentItem
		// call.
		if (index != 0)
		{
			viewPager.setCurrentItem(index);// 默认选中哪一个
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Inner Class: The ViewPagerAdapter for show the Fragment content.
	 */
	class NewsColumnAdapter extends FragmentStatePagerAdapter
	{
		public NewsColumnAdapter(Fragment fragment)
		{
			// Uses the child fragment manager, so the pages are owned by this fragment rather than
			// by the activity.
			super(fragment.getChildFragmentManager());
		}

		@Override
		public int getCount()
		{
			// The pager exposes a single page once columns is loaded, and none before loadColumns
			// has run.
			return null == columns ? 0 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return columnNames[position];
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each call builds a new NewsFlashLiveF. The column key is passed under both
			// news_column and come4.
			NewsFlashLiveF liveFragment = new NewsFlashLiveF();
			Bundle args = new Bundle();
			args.putInt("current_item_position", selectedIndex); // 选中 Tab_Sliding(列)下标
			args.putInt("sliding_position", position); // Tab_Sliding(列)下标
			args.putString("news_column", columns[position]);
			args.putString("come4", columns[position]);
			liveFragment.setArguments(args);
			return liveFragment;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of
			// keeping the existing ones.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
	}
}
