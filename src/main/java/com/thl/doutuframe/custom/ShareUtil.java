/*
 * Sends one file URI to an external app through an explicit ACTION_SEND intent, aimed at a fixed
 * package and at one of two activity classes. Each public method picks one class and hands off to
 * shareToWechat. That method builds the intent, chooses a MIME type from the URI's suffix, and
 * logs any launch failure instead of throwing it.
 */
package com.thl.doutuframe.custom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {

    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    private static final String WECHAT_LAUNCHER_CLASS = "com.tencent.mm.ui.LauncherUI";
    private static final String WECHAT_TIMELINE_CLASS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * 分享图片文件到微信好友
     */
    public static void shareFileToWechat(Activity context, Uri uri) {
        shareToWechat(context, uri, WECHAT_LAUNCHER_CLASS);
    }

    /**
     * 分享图片文件到微信朋友圈
     */
    public static void shareFileToWechatZ(Activity context, Uri uri) {
        shareToWechat(context, uri, WECHAT_TIMELINE_CLASS);
    }

    private static void shareToWechat(Activity context, Uri uri, String className) {
        // A null URI returns quietly and no intent is started.
        if (uri == null) {
            return;
        }
        try {
            Intent share = new Intent();
            // Setting the component makes the intent explicit, so no chooser appears; if that
            // activity cannot be found, startActivity throws and the catch below logs the
            // exception.
            share.setComponent(new ComponentName(WECHAT_PACKAGE_NAME, className));
            share.setAction(Intent.ACTION_SEND);
            share.setType(getMimeType(uri.toString()));
            share.putExtra(Intent.EXTRA_STREAM, (uri));
            // Lets the receiving activity read a content URI that it could not otherwise open.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getMimeType(String url){
        String type = "application/octet-stream";
        // Only these exact lowercase suffixes are matched; any other ending falls back to the
        // generic binary type.
        if(url.endsWith(".gif"))
            type = "image/gif";
        else if(url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png"))
            type =  "image/jpeg";
        return type;
    }
}
