// A working replacement for the ad library's DownloadProvider: the app's FileProvider and its authority.
package com.thl.thl_advertlibrary.downloadhelper;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * getUriForFile (from FileProvider) with getAuthor(context) gives content:// uris of the app's
 * files, served by the provider the manifest declares under that authority.
 */
public class DownloadProvider extends FileProvider {

    public static String getAuthor(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
