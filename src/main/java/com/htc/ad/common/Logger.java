package com.htc.ad.common;

import android.util.Log;

/**
 * The library's log; every line goes to android.util.Log under the caller's tag.
 */
public class Logger {
    private static final String DEFAULT_TAG = "htcAD";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logged under the default tag "htcAD".
     */
    public void w(String msg) {
        Log.w(DEFAULT_TAG, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
