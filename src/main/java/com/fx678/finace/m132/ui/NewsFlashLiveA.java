package com.fx678.finace.m132.ui;

import com.fx678.finace.m000.ui.BaseACA;

// PLACEHOLDER
public class NewsFlashLiveA extends BaseACA {
}
