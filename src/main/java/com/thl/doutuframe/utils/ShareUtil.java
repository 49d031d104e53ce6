/*
 * Builds ACTION_SEND intents to share an existing file as an image, either through a general
 * chooser or aimed at fixed package and activity class names. Every public method checks that the
 * file exists first and otherwise shows a long "原文件不存在" toast. newShareIntent supplies the intent
 * and picks a content URI or a file URI depending on the Android version. The chooser title is
 * always the app name.
 */
package com.thl.doutuframe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.thl.doutuframe.R;
import com.thl.thl_advertlibrary.downloadhelper.DownloadProvider;

import java.io.File;

public class ShareUtil {


    /**
     * Shows a system chooser over every app that accepts the image share; it is synchronized on
     * the class together with newShareIntent.
     */
    public static synchronized void shareFile(Context mContext, File file) {
        if (file != null && file.exists()) {
            Intent shareIntent = newShareIntent(mContext, file);
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.app_name)));
        } else {
            Toast.makeText(mContext.getApplicationContext(),
                    "原文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享文件到qq
     *
     * @param mContext
     * @param file
     */
    public static void shareFileToQQ(Context mContext, File file) {
        if (file != null && file.exists()) {
            Intent shareIntent = newShareIntent(mContext, file);
            try {
                // Fixing the class name makes the chooser resolve to that one activity instead of
                // every app that accepts the share.
                shareIntent.setClassName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.JumpActivity");
                Intent choose = Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.app_name));
                if (choose == null) {
                    return;
                }
                mContext.startActivity(choose);
            } catch (Exception e) {
                // Any exception from building or starting the chooser falls back to starting the
                // share intent itself, which still carries the class name set above.
                mContext.startActivity(shareIntent);
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(),
                    "原文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享文件到qq--空间
     *
     * @param mContext
     * @param file
     */
    public static void shareFileQzone(Context mContext, File file) {
        if (file != null && file.exists()) {
            Intent shareIntent = newShareIntent(mContext, file);
            try {
                // Same pattern as shareFileToQQ, aimed at a different package and publish
                // activity.
                shareIntent
                        .setClassName("com.qzone",
                                "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
                Intent choose = Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.app_name));
                if (choose == null) {
                    return;
                }
                mContext.startActivity(choose);
            } catch (Exception e) {
                mContext.startActivity(shareIntent);
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(),
                    "原文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享文件到微信
     *
     * @param mContext
     * @param file
     */
    public static void shareFileToWechat(Context mContext, File file) {
        if (file != null && file.exists()) {
            Intent shareIntent = newShareIntent(mContext, file);
            try {
                // Same chooser-with-fallback pattern, aimed at an image-share activity in another
                // package.
                shareIntent.setClassName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareImgUI");
                Intent choose = Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.app_name));
                if (choose == null) {
                    return;
                }
                mContext.startActivity(choose);
            } catch (Exception e) {
                mContext.startActivity(shareIntent);
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(),
                    "原文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享文件到微信--朋友圈
     *
     * @param mContext
     * @param file
     */
    public static void shareFileToWechatZ(Context mContext, File file) {
        if (file != null && file.exists()) {
            Intent shareIntent = newShareIntent(mContext, file);
            try {
                // Same pattern, aimed at the timeline-share activity of the package used in
                // shareFileToWechat.
                shareIntent.setClassName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                Intent choose = Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.app_name));
                if (choose == null) {
                    return;
                }
                mContext.startActivity(choose);
            } catch (Exception e) {
                mContext.startActivity(shareIntent);
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(),
                    "原文件不存在", Toast.LENGTH_LONG).show();
        }
    }


    @SuppressWarnings("deprecation")
    private static synchronized Intent newShareIntent(Context mContext, Object shareContent) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (shareContent instanceof File) {
            Uri shareFileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareFileUri = DownloadProvider.getUriForFile(mContext, DownloadProvider.getAuthor(mContext), (File) shareContent);
            } else {
                shareFileUri = Uri.fromFile((File) shareContent);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            shareIntent.setType("image/*");
        } else if (shareContent instanceof String) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, (String) shareContent);
            shareIntent.setType("text/plain");
        }
        return shareIntent;
    }

    /**
     * Opens the system picker for any openable file type with request code 10; any exception while
     * launching is swallowed, so a failed launch leaves no trace.
     */
    private void openFileChooser(Activity activity) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(
                    Intent.createChooser(i, "Choose File"), 10);
        } catch (Exception ex) {
        }
    }
}
