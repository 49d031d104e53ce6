/*
 * Reports whether either of two fixed package names is installed, by asking PackageManager for the
 * package and treating NameNotFoundException as not installed.
 */
package com.thl.doutuframe.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppCheck {

    public static boolean isWeChatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The returned info is discarded; only whether the lookup throws matters.
            packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isQQInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


}
