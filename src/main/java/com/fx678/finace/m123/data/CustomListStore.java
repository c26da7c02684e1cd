package com.fx678.finace.m123.data;

import android.content.Context;

// PLACEHOLDER
public class CustomListStore {
    public CustomListStore(Context context, String flag) {
    }

    public String load() {
        return "[]";
    }

    public void close() {
    }
}
