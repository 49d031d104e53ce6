package com.alsarix.doutu.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alsarix.doutu.R;

import java.util.Objects;

/**
 * Second step of withdrawing privacy consent. "我再想想" only closes it, "确定清除" closes it and
 * calls doSure, where the callers clear the app data.
 */
public class AgainCancelPrivacyDialog extends Dialog {
    private AgainCancelPrivacyListener againCancelPrivacyListener;

    public AgainCancelPrivacyDialog(Context context, AgainCancelPrivacyListener againCancelPrivacyListener) {
        super(context);
        this.againCancelPrivacyListener = againCancelPrivacyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_again_cancel_privacy);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                againCancelPrivacyListener.doSure();
            }
        });
    }

    public interface AgainCancelPrivacyListener {
        void doSure();
    }
}
