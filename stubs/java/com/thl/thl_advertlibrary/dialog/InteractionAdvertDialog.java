// A stand-in for the ad library's InteractionAdvertDialog: a pop-up advert; it serves no advert, so it never shows.
package com.thl.thl_advertlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;

public class InteractionAdvertDialog extends Dialog {

    public InteractionAdvertDialog(Activity activity, String location) {
        super(activity);
    }

    /**
     * There is no advert to show, so nothing is shown.
     */
    @Override
    public void show() {
    }
}
