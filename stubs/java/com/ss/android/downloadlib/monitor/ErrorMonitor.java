// A stand-in for the ad SDK's ErrorMonitor (com.ss.android.downloadlib.monitor): errors are only logged.
package com.ss.android.downloadlib.monitor;

import android.util.Log;

public class ErrorMonitor {
    private static final ErrorMonitor INSTANCE = new ErrorMonitor();

    public static ErrorMonitor getInstance() {
        return INSTANCE;
    }

    public void report(String message) {
        Log.w("ErrorMonitor", message);
    }
}
