/*
 * The same two-choice dialog as VipDialog, but the second choice always opens VipActivity rather
 * than a caller-supplied listener. The first choice only closes the dialog.
 */
package com.alsarix.doutu.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.VipActivity;

import java.util.Objects;

public class VipDialog2 extends Dialog {

    View.OnClickListener listener;
    public VipDialog2 setListener(View.OnClickListener listener){
        this.listener = listener;
        return this;
    }
    public VipDialog2(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip2);

        // Full width, content height, centred, half dim, with a transparent window background so
        // only the layout is drawn.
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
        // Starts VipActivity from the dialog's context without dismissing, so the dialog is left
        // open.
        findViewById(R.id.ll_take).setOnClickListener((v)->{
            ActivityUtils.startActivity(new Intent(getContext(), VipActivity.class));
        });
    }

}
