/*
 * Static helpers that show toasts through DouApplication.mContext, so callers need no Activity;
 * that context must be set before any call.
 */
package com.alsarix.doutu.util;

import android.view.Gravity;
import android.widget.Toast;

import com.alsarix.doutu.DouApplication;

public class ToastUtil {
    public static void showToastShort(String text) {
        Toast.makeText(DouApplication.mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId is looked up as a string resource.
     */
    public static void showToastShort(int resId) {
        Toast.makeText(DouApplication.mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String text) {
        Toast.makeText(DouApplication.mContext, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The caller chooses the duration, for example Toast.LENGTH_SHORT, whatever the method name
     * says.
     */
    public static void showToastCenterLong(String text, int duration) {
        Toast toast = Toast.makeText(DouApplication.mContext, text, duration);
        // Offsets 0, 0 place the toast at the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastLong(int resId) {
        Toast.makeText(DouApplication.mContext, resId, Toast.LENGTH_LONG).show();
    }
}
