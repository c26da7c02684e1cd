/*
 * Base activity for the app's screens; getContext returns the activity itself.
 */
package com.fx678.finace.m000.ui;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类
 */
public class BaseACA extends AppCompatActivity {

    public Context getContext() {
        return this;
    }
}
