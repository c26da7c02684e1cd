/*
 * Horizontal scrolling strip of text tabs for a ViewPager. setViewPager builds one TextView per
 * adapter page, wires tab clicks to page changes, wires page changes back to tab colouring and
 * scrolling, and forwards page events to the listener set with setOnPageChangeListener. Text size
 * and vertical padding are used only when tabs are built, while night mode and title colour apply
 * at the next recolour, so call the style setters before setViewPager.
 */
package com.fx678.finace.m131.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fx678.finace.m000.util.DensityUtil;

/**
 * 横向滚动的标签条, 每个 ViewPager 页一个标签
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int titleOffset;
    private boolean night;
    private int textSize = 16;
    /**
     * Selected-tab colour in day mode, as ARGB.
     */
    private int titleColor = 0xFF1479D7;
    /**
     * In dp; converted to pixels when the tabs are built.
     */
    private int verticalPadding = 10;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Removing the old tabs lets setViewPager be called again to rebuild the strip.
        tabStrip.removeAllViews();
        // The pager needs its adapter already set, or getCount is called on null.
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp of side padding per tab, e.g. 32 px at density 2.
        int hPad = DensityUtil.dip2px(getContext(), 16);
        int vPad = DensityUtil.dip2px(getContext(), verticalPadding);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setPadding(hPad, vPad, hPad, vPad);
            // A final copy so each click listener keeps its own tab index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // The listener is added rather than replaced, so other listeners on the pager still get
        // events.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                markSelected();
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab sits titleOffset px from the left edge: a tab at
                    // left 300 with an offset of 100 scrolls to 100. smoothScrollTo clamps the
                    // value to the scroll range, so the first tabs stay at 0.
                    smoothScrollTo(tab.getLeft() - titleOffset, 0);
                }
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Colours the tabs once for the current page, since onPageSelected fires only on later
        // changes.
        markSelected();
    }

    // 选中的标签用标题色, 其余用普通色
    private void markSelected() {
        // -1 matches no tab, so all tabs get the normal colour when no pager is set.
        int current = viewPager != null ? viewPager.getCurrentItem() : -1;
        // Night mode ignores titleColor and uses its own fixed pair of colours.
        int normal = night ? 0xFF8A8A8A : 0xFF333333;
        int selected = night ? 0xFFE0E0E0 : titleColor;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == current ? selected : normal);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setCurrentItem(int item) {
        // Needs setViewPager first, because viewPager is null before that.
        viewPager.setCurrentItem(item);
    }

    public void setTitleOffset(int offset) {
        titleOffset = offset;
    }

    public void setThemeMode(boolean night) {
        this.night = night;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setTextViewVeriticalPadding(int padding) {
        verticalPadding = padding;
    }
}
