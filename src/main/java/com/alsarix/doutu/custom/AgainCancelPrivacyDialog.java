package com.alsarix.doutu.custom;

import android.content.Context;

import com.alsarix.doutu.R;

/**
 * Second step of withdrawing privacy consent. "我再想想" only closes it, "确定清除" closes it and
 * calls doSure, where the callers clear the app data.
 */
public class AgainCancelPrivacyDialog extends TwoButtonDialog {
    private AgainCancelPrivacyListener listener;

    public AgainCancelPrivacyDialog(Context context, AgainCancelPrivacyListener listener) {
        super(context, R.layout.dialog_again_cancel_privacy, true);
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

    public interface AgainCancelPrivacyListener {
        void doSure();
    }
}
