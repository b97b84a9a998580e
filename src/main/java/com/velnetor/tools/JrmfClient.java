package com.velnetor.tools;

import android.content.Context;

import com.velnetor.tools.interfaces.IJrmfUserInfoProvider;
import com.velnetor.tools.utils.SPManager;

/**
 * Values the host app hands to the wallet: partner, server address, switches and the signed-in user.
 */
public class JrmfClient {
    /**
     * Process-wide values: every wallet screen and request reads the same fields, so the host sets
     * them once before the first screen opens.
     */
    private static String partnerid;
    private static String baseUrl;
    private static boolean showFumin;
    private static boolean dynamicVail;
    private static IJrmfUserInfoProvider jrmfUserInfoProvider;
    private static Context context;

    public static String getPartnerid() {
        return partnerid;
    }

    public static void setPartnerid(String partnerid) {
        JrmfClient.partnerid = partnerid;
    }

    /**
     * The server address, ending in "/"; request paths are relative to it.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * OkHttpWork.post puts this in front of every path as it stands; a null here makes every url
     * begin with the text "null".
     */
    public static void setBaseUrl(String baseUrl) {
        JrmfClient.baseUrl = baseUrl;
    }

    public static boolean getShowFumin() {
        return showFumin;
    }

    public static void setShowFumin(boolean showFumin) {
        JrmfClient.showFumin = showFumin;
    }

    public static boolean isDynamicVail() {
        return dynamicVail;
    }

    public static void setDynamicVail(boolean dynamicVail) {
        JrmfClient.dynamicVail = dynamicVail;
    }

    public static IJrmfUserInfoProvider getJrmfUserInfoProvider() {
        return jrmfUserInfoProvider;
    }

    /**
     * Kept as given, with no null check.
     */
    public static void setJrmfUserInfoProvider(IJrmfUserInfoProvider provider) {
        jrmfUserInfoProvider = provider;
    }

    /**
     * Keeps the signed-in user (SPManager keys "userId" and "thirdToken") and the application context.
     */
    public static void setUser(Context context, String userId, String thirdToken) {
        // Only the application context is kept, so no screen outlives its own lifetime through
        // this field. RequireInfoUtil reads it and returns "" until this runs.
        JrmfClient.context = context.getApplicationContext();
        SPManager.getInstance().putString(context, "userId", userId);
        SPManager.getInstance().putString(context, "thirdToken", thirdToken);
    }

    /**
     * The application context kept by setUser, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
