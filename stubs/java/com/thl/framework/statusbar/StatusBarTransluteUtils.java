// A working replacement for com.thl.framework.statusbar.StatusBarTransluteUtils (outside library): makes an activity's
// status bar transparent (the page is laid out behind it) and picks dark or light status bar icons.
package com.thl.framework.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTransluteUtils {

    private final Activity mActivity;

    private StatusBarTransluteUtils(Activity activity) {
        mActivity = activity;
    }

    public static StatusBarTransluteUtils newInstance(Activity activity) {
        return new StatusBarTransluteUtils(activity);
    }

    /** Transparent status bar; the page's own background shows through it. */
    public StatusBarTransluteUtils setStatusBarTransparent() {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return this;
    }

    /** black: dark status bar icons and text (for light pages); otherwise light ones. Needs Android 6.0+. */
    public StatusBarTransluteUtils setTextBlack(boolean black) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mActivity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (black) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        return this;
    }
}
