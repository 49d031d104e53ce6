package com.alsarix.doutu.custom;

import android.app.Activity;

import com.alsarix.doutu.R;

/**
 * Closing dialog shown on back in HomeActivity. "再看看" only closes it and the user stays,
 * "退出" closes it and finishes the activity it was created with.
 */
public class ClosedAdvertDialog extends TwoButtonDialog {
    private Activity mActivity;

    public ClosedAdvertDialog(Activity activity) {
        super(activity, R.layout.dialog_closed_advert, true);
        this.mActivity = activity;
    }

    @Override
    int[] buttons() {
        return new int[]{R.id.tv_stay, R.id.tv_leave};
    }

    @Override
    Runnable[] actions() {
        return new Runnable[]{null, mActivity::finish};
    }
}
