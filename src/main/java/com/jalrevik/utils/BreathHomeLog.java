/*
 * Wraps android.util.Log so each call prints only when BuildConfig.DEBUG is true; in release
 * builds every call, HttpManager's error logging included, does nothing.
 */
package com.jalrevik.utils;

import android.util.Log;

import com.jalrevik.BuildConfig;

/**
 * 日志工具类，只在 DEBUG 版本中输出
 */
public class BreathHomeLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
