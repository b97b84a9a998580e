package com.velnetor.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallet's SharedPreferences (file "jrmf_b_sp").
 */
public class SPManager {
    /**
     * One file holds every wallet key, e.g. "userId", "thirdToken" and "deviceUUID".
     */
    private static final String NAME = "jrmf_b_sp";
    private static SPManager instance;

    private SPManager() {
    }

    public static synchronized SPManager getInstance() {
        if (instance == null) {
            instance = new SPManager();
        }
        return instance;
    }

    public int getInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        preferences(context).edit().putString(key, value).apply();
    }

    private SharedPreferences preferences(Context context) {
        // MODE_PRIVATE: only this app reads the file, and any of its contexts gets the same one.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
