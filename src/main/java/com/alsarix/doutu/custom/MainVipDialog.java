/*
 * Centered, full-width dialog over a dimmed background whose single tappable area runs a click
 * listener supplied by the caller; the back key or a tap outside closes it.
 */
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

public class MainVipDialog extends Dialog {

    View.OnClickListener listener;

    /**
     * Must be called before the first show(), since onCreate attaches the listener only once and a
     * later call does not reach the view.
     */
    public MainVipDialog setListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public MainVipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_main);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5f;// 设置窗口背景变暗
        getWindow().setAttributes(attributes);
        // 对话框外部点击，可消失
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // The tap handler here does not dismiss the dialog, so any closing after a tap is left to
        // the supplied listener.
        findViewById(R.id.ll_take).setOnClickListener(listener);
    }
}
