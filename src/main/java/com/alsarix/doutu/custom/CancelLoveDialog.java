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
 * Confirms removing an emoji from the favourites. "取消" only closes it, "确定" closes it and
 * calls doSure, where the caller deletes the record.
 */
public class CancelLoveDialog extends Dialog {
    private CancelLoveListener cancelLoveListener;

    public CancelLoveDialog(Context context, CancelLoveListener cancelLoveListener) {
        super(context);
        this.cancelLoveListener = cancelLoveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_love);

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
                cancelLoveListener.doSure();
            }
        });
    }

    public interface CancelLoveListener {
        void doSure();
    }
}
