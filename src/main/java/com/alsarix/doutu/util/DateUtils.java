package com.alsarix.doutu.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date checks on the member data.
 */
public class DateUtils {
    /**
     * Memberships that end this many years or more from now count as lifetime ones.
     */
    private static final int LIFETIME_YEARS = 20;

    /**
     * Whether the expire date (UserVipModel.getExpire_date(): "yyyy-MM-dd", optionally followed
     * by a time, or a unix time in seconds or milliseconds) marks a lifetime member. An empty or
     * unreadable date is not one.
     */
    public static boolean isLongVip(String expireDate) {
        Date expire = parseDate(expireDate);
        if (expire == null) {
            return false;
        }
        Calendar lifetime = Calendar.getInstance();
        lifetime.add(Calendar.YEAR, LIFETIME_YEARS);
        return !expire.before(lifetime.getTime());
    }

    private static Date parseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        value = value.trim();
        if (value.matches("\\d{9,13}")) {
            long time = Long.parseLong(value);
            // Ten digits or fewer are seconds.
            return new Date(value.length() <= 10 ? time * 1000 : time);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return format.parse(value.length() > 10 ? value.substring(0, 10) : value);
        } catch (ParseException e) {
            return null;
        }
    }
}
