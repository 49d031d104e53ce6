/*
 * Gates an action behind a rewarded ad video, up to a limit kept in preferences. showAdVideo
 * compares the stored count with the stored limit and either runs the callback at once or asks
 * first through UnLockLdxDialog. Confirming plays the ad through showAd, whose skip callback
 * raises and saves the count before running the callback.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;

import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;

/**
 * 观看广告视频
 */
public class ShowAdVideoUtil {
    /**
     * Both fields are reloaded from preferences on every showAdVideo call, and showAd writes the
     * count back.
     */
    public static int adVideoLimit;
    public static int adVideoCount;

    public interface AdVideoListener {
        public void onSuccess();
    }

    public static void showAdVideo(Activity activity, AdVideoListener adVideoListener) {
        adVideoLimit = PreferenceConfig.getKeyValue("advideo_limit", Integer.class);
        adVideoCount = PreferenceConfig.getKeyValue("advideo_count", Integer.class);
        // A limit of zero or less turns the gate off. For example, with limit 3 and count 2 the
        // dialog appears; after one skip the count becomes 3, and the next call goes straight to
        // onSuccess.
        if (adVideoLimit > 0) {
            if (adVideoCount < adVideoLimit) {
                UnLockLdxDialog unLockLdxDialog = new UnLockLdxDialog(activity, new UnLockLdxDialog.UnLockLdxListener() {
                    @Override
                    public void doUnLock() {
                        showAd(activity, adVideoListener);
                    }
                });
                unLockLdxDialog.show();
            } else {
                adVideoListener.onSuccess();
            }
        } else {
            adVideoListener.onSuccess();
        }

    }

    public static void showAd(Activity activity, AdVideoListener adVideoListener) {
        // Only onSkip advances the count and calls onSuccess; onPlayComplete does nothing here.
        TTAdRewardVideoHelper.TTAdVideoListener ttAdVideoListener = new TTAdRewardVideoHelper.TTAdVideoListener() {
            @Override
            public void onSkip() {
                adVideoCount++;
                PreferenceConfig.setKeyValue("advideo_count", adVideoCount);

                adVideoListener.onSuccess();
            }

            @Override
            public void onPlayComplete() {
            }
        };
        TTAdRewardVideoHelper ttAdRewardVideoHelper = new TTAdRewardVideoHelper(activity);
        ttAdRewardVideoHelper.showWaterModel(ttAdVideoListener);
    }
}
