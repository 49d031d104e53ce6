package com.alsarix.doutu.util;

import android.content.Context;

/**
 * The same daily count as AdWatchManager, kept apart for the Suit tab's making features
 * (SharedPreferences file "ad_watch_manager2"). Each use also locks them through
 * ExecutionTracker until the next completed reward video, so today is free only when the count
 * has reached the limit and no use is pending.
 */
public class AdWatchManager2 extends AdWatchManager {
    private final Context context;

    public AdWatchManager2(Context context) {
        super(context, "ad_watch_manager2");
        this.context = context;
    }

    @Override
    public boolean isFreeToday() {
        return super.isFreeToday() && !ExecutionTracker.isLocked(context);
    }
}
