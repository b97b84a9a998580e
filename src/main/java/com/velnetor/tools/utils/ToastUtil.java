package com.velnetor.tools.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts, and one kept toast that replaces itself at once.
 */
public class ToastUtil {
    /**
     * Static across calls, so the next showNoWaitToast can cancel it.
     */
    private static Toast noWaitToast;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels the kept toast still on screen and shows the new text right away.
     */
    public static void showNoWaitToast(Context context, String text) {
        if (noWaitToast != null) {
            noWaitToast.cancel();
        }
        // The application context keeps the held toast from referring to an activity that may
        // already be gone.
        noWaitToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        noWaitToast.show();
    }
}
