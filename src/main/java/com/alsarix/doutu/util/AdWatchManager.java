package com.alsarix.doutu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.thl.doutuframe.config.PreferenceConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the reward videos watched today for the share buttons. Today is free once the count
 * reaches the daily limit, the pref "advideo_limit" that HomeActivity stores from the gift list
 * (at least one video when it is unset or 0). The count starts again each day and never goes
 * above the limit.
 * <p>
 * Stored in the SharedPreferences file "ad_watch_manager": "watch_date" (yyyy-MM-dd of the
 * count) and "watch_count".
 */
public class AdWatchManager {
    private static final String KEY_DATE = "watch_date";
    private static final String KEY_COUNT = "watch_count";

    private final SharedPreferences prefs;

    public AdWatchManager(Context context) {
        this(context, "ad_watch_manager");
    }

    protected AdWatchManager(Context context, String prefsName) {
        prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Counts one watched video for today.
     */
    public void incrementWatchCount() {
        int count = Math.min(getWatchCount() + 1, getDailyLimit());
        prefs.edit().putString(KEY_DATE, today()).putInt(KEY_COUNT, count).apply();
    }

    public boolean isFreeToday() {
        return getWatchCount() >= getDailyLimit();
    }

    /**
     * Videos counted today; 0 when the stored count belongs to another day.
     */
    protected int getWatchCount() {
        if (!today().equals(prefs.getString(KEY_DATE, null))) {
            return 0;
        }
        return prefs.getInt(KEY_COUNT, 0);
    }

    protected int getDailyLimit() {
        Integer limit = PreferenceConfig.getKeyValue("advideo_limit", Integer.class);
        return limit == null || limit < 1 ? 1 : limit;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
