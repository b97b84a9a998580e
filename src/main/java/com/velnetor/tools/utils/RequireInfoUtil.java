package com.velnetor.tools.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.velnetor.tools.JrmfClient;

import java.util.UUID;

/**
 * Device and user values sent with the requests.
 */
public class RequireInfoUtil {

    /**
     * The device id (ANDROID_ID), "" before JrmfClient.setUser.
     */
    public static String getDeviceID() {
        return androidId(JrmfClient.getContext());
    }

    public static String getSerialNum() {
        // On newer Android versions this may read "unknown".
        return Build.SERIAL;
    }

    /**
     * A random UUID made once and kept with SPManager; "" before JrmfClient.setUser.
     */
    public static String getDevideUUID() {
        Context context = JrmfClient.getContext();
        if (context == null) {
            return "";
        }
        // Once stored under "deviceUUID", it stays the same until the app's data is cleared.
        String uuid = SPManager.getInstance().getString(context, "deviceUUID", "");
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPManager.getInstance().putString(context, "deviceUUID", uuid);
        }
        return uuid;
    }

    public static String getMobileIMEI(Context context) {
        // The same ANDROID_ID that getDeviceID returns.
        return androidId(context);
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getApplicationName(Context context) {
        PackageManager manager = context.getPackageManager();
        // The label as the system shows it, not the package name.
        return manager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The last known location as "lat,lng"; "" without location permission or location.
     */
    public static String getLocation(Context context) {
        // Either permission is enough; "" only when both are missing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried. The first one with a stored fix wins, whatever its
        // age; the result looks like "31.2,121.5".
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location.getLatitude() + "," + location.getLongitude();
            }
        }
        return "";
    }

    public static String getPartnerId() {
        return JrmfClient.getPartnerid();
    }

    public static String getUserId(Context context) {
        // Written by JrmfClient.setUser; "" before that. Any context of the app reaches the same
        // file.
        return SPManager.getInstance().getString(context, "userId", "");
    }

    private static String androidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, which becomes "" so callers can send the value as is.
        return id == null ? "" : id;
    }
}
