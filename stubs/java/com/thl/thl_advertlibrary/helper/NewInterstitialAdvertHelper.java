// A stand-in for the ad library's NewInterstitialAdvertHelper: a full-screen advert; it serves no advert.
package com.thl.thl_advertlibrary.helper;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * loadNewInterstitialAd finds no advert for the location and tells the callback (if any) through
 * onError.
 */
public class NewInterstitialAdvertHelper {
    private final String location;
    private OnAdvertCallback callback;

    public interface OnAdvertCallback {
        void onDismiss();

        void onError(int errorCode, String msg);
    }

    public NewInterstitialAdvertHelper(WeakReference<AppCompatActivity> activity, String location) {
        this.location = location;
    }

    public void setCallback(OnAdvertCallback callback) {
        this.callback = callback;
    }

    public void loadNewInterstitialAd() {
        if (callback != null) {
            callback.onError(-1, "no advert for " + location);
        }
    }
}
