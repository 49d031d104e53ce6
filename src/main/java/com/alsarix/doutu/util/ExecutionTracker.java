package com.alsarix.doutu.util;

import android.content.Context;

/**
 * Tracks one free use: lock is called when a free use is taken, unlockNextUse when a reward
 * video has been watched to the end. AdWatchManager2 reads the state.
 * <p>
 * Stored in the SharedPreferences file "execution_tracker", boolean "locked" (absent = unlocked).
 */
public class ExecutionTracker {
    private static final String PREFS_NAME = "execution_tracker";
    private static final String KEY_LOCKED = "locked";

    public static void lock(Context context) {
        setLocked(context, true);
    }

    public static void unlockNextUse(Context context) {
        setLocked(context, false);
    }

    public static boolean isLocked(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_LOCKED, false);
    }

    private static void setLocked(Context context, boolean locked) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_LOCKED, locked).apply();
    }
}
