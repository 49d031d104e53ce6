// A working replacement for com.thl.utils.NumberUtil (outside library): guards against double taps.
package com.thl.utils;

import android.os.SystemClock;

public class NumberUtil {

    /** Taps closer together than this (ms) count as one. */
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /** @return true when the previous accepted tap was less than 500 ms ago (this tap should be ignored); else records this tap. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last tap (a new process's clock; Robolectric restarts it per test) counts as no recent tap.
        if (now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
