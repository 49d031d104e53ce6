package com.alsarix.doutu.custom;

import android.content.Context;

import com.alsarix.doutu.R;

/**
 * Confirms removing an emoji from the favourites. "取消" only closes it, "确定" closes it and
 * calls doSure, where the caller deletes the record.
 */
public class CancelLoveDialog extends TwoButtonDialog {
    private CancelLoveListener listener;

    public CancelLoveDialog(Context context, CancelLoveListener listener) {
        super(context, R.layout.dialog_cancel_love, true);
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

    public interface CancelLoveListener {
        void doSure();
    }
}
