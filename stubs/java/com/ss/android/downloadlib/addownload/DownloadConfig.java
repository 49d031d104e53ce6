// A stand-in for the ad SDK's DownloadConfig (com.ss.android.downloadlib.addownload): no settings are served.
package com.ss.android.downloadlib.addownload;

import org.json.JSONObject;

public class DownloadConfig {

    /**
     * The SDK's settings: none here, so every value reads as its default.
     */
    public static JSONObject getSettings() {
        return new JSONObject();
    }
}
