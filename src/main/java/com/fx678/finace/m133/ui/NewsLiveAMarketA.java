package com.fx678.finace.m133.ui;

import com.fx678.finace.m000.ui.BaseACA;

// PLACEHOLDER
public class NewsLiveAMarketA extends BaseACA {
}
