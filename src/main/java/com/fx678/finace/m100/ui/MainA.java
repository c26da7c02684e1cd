package com.fx678.finace.m100.ui;

import android.app.TabActivity;

// PLACEHOLDER
public class MainA extends TabActivity {
    public static void changeToTab1() {
    }
}
