/*
 * Offers two choices in a dialog: one closes it, and the other runs a click listener the caller
 * supplies through setListener.
 */
package com.alsarix.doutu.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alsarix.doutu.R;

import java.util.Objects;

public class VipDialog extends Dialog {

    View.OnClickListener listener;
    /**
     * Call this before the first show, because onCreate attaches whatever listener is held at that
     * moment. It returns this for chaining.
     */
    public VipDialog setListener(View.OnClickListener listener){
        this.listener = listener;
        return this;
    }
    public VipDialog(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.ll_select).setOnClickListener((v)->{
            dismiss();
        });
        // This button does not dismiss the dialog itself. Only ll_select, back or an outside touch
        // close it, unless the caller's listener does.
        findViewById(R.id.ll_take).setOnClickListener(listener);
    }

}
