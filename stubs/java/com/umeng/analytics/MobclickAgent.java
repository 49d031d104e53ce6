// A stand-in for Umeng's MobclickAgent (com.umeng.analytics): analytics calls that record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /**
     * Ignored here; in Umeng this switch turns its crash collection on or off.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
