package com.selvivo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.selvivo.activity.BuildConfig;
import com.selvivo.models.UpdateVersionInfo;

public class VersionUtil {

    /**
     * The installed versionName, e.g. "1.2.2"; never null, since it goes into every request's
     * extra.
     */
    public static String getNowVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : BuildConfig.VERSION_NAME;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * Offers the server's version when it is newer than the installed one; "立即更新" opens its
     * download address in the browser. A reply without a newer version shows nothing.
     */
    public static void showUpdateDialog(final Activity activity, final UpdateVersionInfo info) {
        if (info == null || TextUtils.isEmpty(info.getVersionName())
                || compareVersion(info.getVersionName(), getNowVersionName(activity)) <= 0) {
            return;
        }
        String message = "新版本 " + info.getVersionName();
        if (!TextUtils.isEmpty(info.getDescription())) {
            message += "\n" + info.getDescription();
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.2.10" is newer than "1.2.9". A part
     * that is not a number counts as 0.
     */
    static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
