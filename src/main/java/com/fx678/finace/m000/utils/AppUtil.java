/*
 * Two helpers for the news screens. formatPublishTime cuts a publish time down to hours and
 * minutes. httpGet fetches a path from the configured server and returns the whole body as UTF-8
 * text, blocking the calling thread, so callers such as NewsFlashLiveF run it off the main thread.
 */
package com.fx678.finace.m000.utils;

import android.content.Context;

import com.fx678.finace.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtil {

    /** 快讯时间 "yyyy-MM-dd HH:mm:ss" 显示为 "HH:mm" */
    public static String formatPublishTime(String publishTime) {
        // Strings shorter than 16 chars come back unchanged; a 19-char value in the documented
        // layout yields chars 11 to 15, the HH:mm part; a null argument throws.
        return publishTime.length() < 16 ? publishTime : publishTime.substring(11, 16);
    }

    /**
     * GET path (with its query) from the market/news server named by the server_host and
     * server_port settings; the answer's body as UTF-8 text.
     */
    public static String httpGet(Context context, String pathAndQuery) throws IOException {
        // Plain http on the host string and port integer resources; pathAndQuery must start with
        // "/" and have its query values already encoded, as NewsFlashLiveF.load does.
        URL url = new URL("http://" + context.getString(R.string.server_host) + ":"
                + context.getResources().getInteger(R.integer.server_port) + pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Five-second connect and read limits; a timeout reaches the caller as an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // getInputStream throws for an error status such as 404, so only a successful answer's
        // body is returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs in finally so the connection is released on both success and failure.
            connection.disconnect();
        }
    }
}
