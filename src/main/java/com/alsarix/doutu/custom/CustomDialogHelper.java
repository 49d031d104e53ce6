package com.alsarix.doutu.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.alsarix.doutu.R;

/**
 * One progress dialog for the whole app. Both calls may come from any thread; the work is done
 * on the main thread (at once when already on it, otherwise posted there).
 */
public class CustomDialogHelper {
    private static Dialog mDialog;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a progress dialog with the message, replacing one that is already shown.
     *
     * @param cancelable whether back and outside taps close it
     */
    public static void showDialog(final Context context, final String message, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissCurrent();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_custom_progress);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                mDialog = dialog;
                dialog.show();
            }
        });
    }

    /**
     * Closes the dialog opened by showDialog, if any.
     */
    public static void hideDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissCurrent();
            }
        });
    }

    private static void dismissCurrent() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window was already removed together with its activity.
                e.printStackTrace();
            }
            mDialog = null;
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
