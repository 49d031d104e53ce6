// A stand-in for the ad library's AdvertUtils: advert lookups; no advert is stored here, so they find none.
package com.thl.thl_advertlibrary.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.ArrayList;
import java.util.List;

public class AdvertUtils {

    /**
     * The adverts stored for a location: none.
     */
    public static List<AdvertModel> searchAdvertByLocation(String location) {
        return new ArrayList<>();
    }

    /**
     * The first advert stored for a location: none (null).
     */
    public static AdvertModel searchFirstAdvertByLocation(String location) {
        return null;
    }

    /**
     * Would report that an advert was shown; there is nobody to report to.
     */
    public static void showAdvertRecord(Context context, AdvertModel advertModel) {
    }

    /**
     * Would open an advert's target; there is none.
     */
    public static void clickAdvert(AppCompatActivity activity, AdvertModel advertModel) {
    }
}
