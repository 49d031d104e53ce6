// A stand-in for the ad library's AppActiveAdvertDialog: an advert pop-up; it serves no advert, so it never shows.
package com.thl.thl_advertlibrary.dialog;

import android.app.Dialog;
import android.content.Context;

public class AppActiveAdvertDialog extends Dialog {

    public AppActiveAdvertDialog(Context context) {
        super(context);
    }

    /**
     * There is no advert to show, so nothing is shown.
     */
    @Override
    public void show() {
    }
}
