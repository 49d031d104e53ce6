// A stand-in for the ad library's InterBannerAdvertHelper: an advert strip in a screen; it serves no advert.
package com.thl.thl_advertlibrary.helper;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

/**
 * initAdvert would load the advert and report it through initSuccess; none is served, so the
 * listener is never called and the container stays empty.
 */
public class InterBannerAdvertHelper {

    public interface OnIntercrionAdvertListener {
        void initSuccess(View view);

        void advertDismiss();

        void advertClick();
    }

    public InterBannerAdvertHelper(AppCompatActivity activity, AdvertModel advertModel) {
    }

    public void setListener(OnIntercrionAdvertListener listener) {
    }

    public void initAdvert(ViewGroup container) {
    }

    /**
     * Puts a loaded advert view into the container.
     */
    public void showAdvert(ViewGroup container, View view) {
        container.removeAllViews();
        container.addView(view);
    }
}
