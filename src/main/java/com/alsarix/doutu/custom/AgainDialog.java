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
 * Shown when the user declines the privacy prompt. "退出应用" calls doExitApp, "查看协议" calls
 * doBack so the prompt can be shown again. Back and outside taps are ignored, so one of the two
 * must be chosen.
 */
public class AgainDialog extends Dialog {
    private AgainListener againListener;

    public AgainDialog(Context context, AgainListener againListener) {
        super(context);
        this.againListener = againListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_again);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.tv_exit_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                againListener.doExitApp();
            }
        });

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                againListener.doBack();
            }
        });
    }

    public interface AgainListener {
        void doExitApp();

        void doBack();
    }
}
