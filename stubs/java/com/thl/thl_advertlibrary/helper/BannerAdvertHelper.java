// A stand-in for the ad library's BannerAdvertHelper: banner advert pages; it serves no advert.
package com.thl.thl_advertlibrary.helper;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

public class BannerAdvertHelper {

    public interface OnAdvertCloseListener {
        void onClose(AdvertModel advertModel);
    }

    /**
     * Would fill one banner page with its advert; no advert is served, so the page stays as it is.
     */
    public void showAdvertModelItem(AppCompatActivity activity, ViewGroup container, AdvertModel advertModel, OnAdvertCloseListener listener) {
    }
}
