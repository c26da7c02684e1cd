package com.fx678.finace.m121.threads;

// PLACEHOLDER
public class UDPThreadManage {
    private static final UDPThreadManage INSTANCE = new UDPThreadManage();

    public static UDPThreadManage getInstance() {
        return INSTANCE;
    }

    public void destroy() {
    }
}
