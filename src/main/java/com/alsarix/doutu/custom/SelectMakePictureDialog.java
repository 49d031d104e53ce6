/*
 * Presents three picture-source rows (select, take and diy, by their ids) in a centered dimmed
 * dialog. Every tap goes to one caller-supplied click listener, which tells the rows apart by view
 * id.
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

public class SelectMakePictureDialog extends Dialog {
    View.OnClickListener listener;

    /**
     * Call this before the first show(). onCreate attaches whatever listener is stored at that
     * moment, so a later call does not rewire the rows.
     */
    public SelectMakePictureDialog setListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public SelectMakePictureDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_picture_select_make);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // The dialog does not dismiss itself on these taps; that is left to the listener.
        findViewById(R.id.ll_select).setOnClickListener(listener);
        findViewById(R.id.ll_take).setOnClickListener(listener);
        findViewById(R.id.ll_diy).setOnClickListener(listener);
    }
}
