package com.velnetor.tools.utils;

import android.util.Log;

/**
 * Error logging.
 */
public class LogUtil {
    /**
     * Used by e(msg); e(tag, msg) takes the caller's tag.
     */
    private static final String TAG = "jrmf";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
