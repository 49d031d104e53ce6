// A stand-in for the ad SDK's MarketJumpHelper (com.ss.android.downloadlib.jump): opens no app market.
package com.ss.android.downloadlib.jump;

import android.app.Activity;
import android.util.Log;

/**
 * The advert downloads this would open in an app market are not served here.
 */
public class MarketJumpHelper {
    private static final String TAG = "MarketJumpHelper";

    public static void openMarketWithBackUrl(Activity activity, String packageName, long downloadId, String backUrl, boolean downloadNow) {
        Log.i(TAG, "no market jump for " + packageName);
    }

    public static void openMarket(Activity activity, String packageName, long downloadId, boolean keepActivity) {
        Log.i(TAG, "no market jump for " + packageName);
    }
}
