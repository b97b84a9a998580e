package com.velnetor.tools.utils;

import android.os.SystemClock;

/**
 * Tells a second tap within 500 ms of the last accepted one.
 */
public class NoDoubleClickUtils {
    private static final long INTERVAL = 500;
    // -1：还没有点过
    private static long lastClickTime = -1;

    public static boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastClickTime;
        // A rejected tap does not move the clock: taps at 0, 300 and 600 ms accept 0 and 600.
        if (lastClickTime != -1 && elapsed >= 0 && elapsed < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
