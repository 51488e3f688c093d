/*
 * Debug logging under one fixed tag; a null message is logged as "null".
 */
package com.ixrevex.utils;

import android.util.Log;

//调试日志
public class MyUtil {

    private static final String TAG = "ixrevex";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
