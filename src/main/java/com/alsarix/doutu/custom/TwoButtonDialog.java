/*
 * Subclasses give only a layout, a cancelable flag and two parallel arrays. onCreate sets the
 * content, makes the window full width, centred and dimmed, and wires each id to a
 * dismiss-then-run listener.
 */
package com.alsarix.doutu.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Objects;

/**
 * A centred dialog with two buttons, as ExitDialog lays out: each button closes it, then runs its
 * action (null: only close).
 */
abstract class TwoButtonDialog extends Dialog {
    private final int layoutId;
    private final boolean cancelable;

    TwoButtonDialog(Context context, int layoutId, boolean cancelable) {
        super(context);
        this.layoutId = layoutId;
        this.cancelable = cancelable;
    }

    /** The two buttons' ids and actions: {id1, id2}, {action1, action2}. */
    abstract int[] buttons();

    /**
     * Same order as buttons(); a null entry makes that button only close the dialog.
     */
    abstract Runnable[] actions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);

        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // Index i pairs buttons()[i] with actions()[i]. Both arrays need two entries, and each id
        // must be in the layout, or findViewById returns null and setting the listener throws.
        for (int i = 0; i < 2; i++) {
            final Runnable action = actions()[i];
            findViewById(buttons()[i]).setOnClickListener(v -> {
                // Dismissing first means an action that finishes the activity or opens another
                // dialog does not leave this one on screen.
                dismiss();
                if (action != null) action.run();
            });
        }
    }
}
