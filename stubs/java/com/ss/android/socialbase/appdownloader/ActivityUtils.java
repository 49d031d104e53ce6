// A stand-in for the ad SDK's ActivityUtils (com.ss.android.socialbase.appdownloader): closes a screen.
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;

public class ActivityUtils {

    /**
     * Finishes the activity unless it is already finishing.
     */
    public static void safeFinish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
