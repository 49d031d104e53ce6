/*
 * Asks for confirmation in a dialog and calls the listener given to the constructor only when the
 * confirm button is pressed. Cancel, back and a touch outside just close the dialog.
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

public class UnLockLdxDialog extends Dialog {
    private UnLockLdxListener unLockLdxListener;

    public UnLockLdxDialog(Context context, UnLockLdxListener unLockLdxListener) {
        super(context);
        this.unLockLdxListener = unLockLdxListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_ldx);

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

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so it is already closing when
                // the callback starts its own UI.
                dismiss();
                unLockLdxListener.doUnLock();
            }
        });
    }

    public interface UnLockLdxListener {
        public void doUnLock();
    }
}
