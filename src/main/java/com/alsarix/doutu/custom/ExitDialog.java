/*
 * Shows a centered, full-width confirmation dialog over a dimmed background. It calls the supplied
 * ExitListener only when the exit button is pressed; cancel, the back key or a tap outside simply
 * close it.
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

public class ExitDialog extends Dialog {
    private static final String TAG = "ExitDialog";
    private Context mContext;
    private ExitListener exitListener;

    public ExitDialog(Context context, ExitListener exitListener) {
        super(context);
        this.mContext = context;
        this.exitListener = exitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        // The window attributes are set in onCreate, after setContentView, so the layout fills the
        // width and a dim of 0.5 darkens the screen behind it.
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

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then hands control to the listener given at construction.
                dismiss();
                exitListener.doExit();
            }
        });
    }


    public interface ExitListener {
        void doExit();
    }
}
