/*
 * Implemented by hosts such as MainPriceList_CustomMarket, which also routes Back by the drawer
 * state.
 */
package com.fx678.finace.m131.listener;

/**
 * 滑动页面通知宿主界面：标题、广告位、抽屉状态
 */
public interface ConfigNewsListener {
    void setTopNewsTitle(String content);

    void openReferenceAD(String logoPicName);

    void setDrawOpen(boolean drawOpen);
}
