package com.fx678.finace.m132.fragment;

import android.support.v4.app.Fragment;

// PLACEHOLDER
public class NewsFlashLiveF extends Fragment {
}
