package com.alsarix.doutu.custom;

import android.content.Context;

import com.alsarix.doutu.R;

/**
 * First step of withdrawing privacy consent. "取消" only closes it, "确定撤回" closes it and calls
 * doSure (the callers then ask again with AgainCancelPrivacyDialog).
 */
public class CancelPrivacyDialog extends TwoButtonDialog {
    private CancelPrivacyListener listener;

    public CancelPrivacyDialog(Context context, CancelPrivacyListener listener) {
        super(context, R.layout.dialog_cancel_privacy, true);
        this.listener = listener;
    }

    @Override
    int[] buttons() {
        return new int[]{R.id.tv_cancel, R.id.tv_sure};
    }

    @Override
    Runnable[] actions() {
        return new Runnable[]{null, listener::doSure};
    }

    public interface CancelPrivacyListener {
        void doSure();
    }
}
