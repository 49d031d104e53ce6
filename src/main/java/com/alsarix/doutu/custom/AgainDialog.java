package com.alsarix.doutu.custom;

import android.content.Context;

import com.alsarix.doutu.R;

/**
 * Shown when the user declines the privacy prompt. "退出应用" calls doExitApp, "查看协议" calls
 * doBack so the prompt can be shown again. Back and outside taps are ignored, so one of the two
 * must be chosen.
 */
public class AgainDialog extends TwoButtonDialog {
    private AgainListener againListener;

    public AgainDialog(Context context, AgainListener againListener) {
        super(context, R.layout.dialog_again, false);
        this.againListener = againListener;
    }

    @Override
    int[] buttons() {
        return new int[]{R.id.tv_exit_app, R.id.tv_back};
    }

    @Override
    Runnable[] actions() {
        return new Runnable[]{againListener::doExitApp, againListener::doBack};
    }

    public interface AgainListener {
        void doExitApp();

        void doBack();
    }
}
