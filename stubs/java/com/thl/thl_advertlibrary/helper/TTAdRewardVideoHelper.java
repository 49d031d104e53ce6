// A stand-in for the ad library's TTAdRewardVideoHelper: reward videos; none is served and no reward is ever granted.
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.util.Log;

/**
 * showWaterModel would play a reward video and report onPlayComplete or onSkip; no video is
 * served, so the listener is never called.
 */
public class TTAdRewardVideoHelper {
    private static final String TAG = "TTAdRewardVideoHelper";

    public interface TTAdVideoListener {
        void onPlayComplete();

        void onSkip();
    }

    public TTAdRewardVideoHelper(Activity activity) {
    }

    public void showWaterModel(TTAdVideoListener listener) {
        Log.i(TAG, "no reward video is served");
    }
}
