package com.fx678.finace.m131.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// PLACEHOLDER
public class SlidingTabLayout extends HorizontalScrollView {
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }

    public void setCurrentItem(int item) {
    }

    public void setTitleOffset(int offset) {
    }

    public void setThemeMode(boolean night) {
    }

    public void setTextSize(int size) {
    }

    public void setTitleColor(int color) {
    }

    public void setTextViewVeriticalPadding(int padding) {
    }
}
