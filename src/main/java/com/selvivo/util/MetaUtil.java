/*
 * Reads the CHANNEL value from the application's manifest meta-data.
 */
package com.selvivo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Meta data util
 */
public class MetaUtil {

    public static String getMetaChannel(Context context) {
        return getMetaValue(context, "CHANNEL");
    }

    private static String getMetaValue(Context context, String metaKey) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Throws if there is no meta-data bundle; Bundle.getString gives null when the key is
            // absent.
            metaValue = appInfo.metaData.getString(metaKey);
        } catch (Exception e) {
            // Any failure leaves the initial value as the result.
            e.printStackTrace();
        }
        return metaValue;
    }

}
