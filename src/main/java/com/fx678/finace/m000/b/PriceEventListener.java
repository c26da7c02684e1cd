/*
 * Lets a price page tell its host to show or hide the progress bar.
 */
package com.fx678.finace.m000.b;

/**
 * 报价页加载进度：由宿主界面显示或隐藏进度条
 */
public interface PriceEventListener {
    void progressVisible();

    void progressGone();
}
