/*
 * Shares an EmojiBean's local image or GIF to WeChat, either through a system file share via
 * ShareUtil or through a WeChat SDK request, chosen by the boolean preference "setting_of_share".
 * shareToWechat stores the activity, scene and item in static fields that every later step reads,
 * so it must run before onRequestPermissionsResult or any private helper. In the SDK path,
 * WechatHelper calls back into the listener: toShare builds a WXMediaMessage with a 50x50
 * thumbnail and sends it, and onFailed and onSuccess report the outcome with toasts.
 */
package com.thl.doutuframe.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.custom.ShareUtil;
import com.thl.utils.BitmapUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShareWechatHelper {

    /**
     * Set only by shareToWechat, so a later share replaces the earlier activity, scene and item,
     * and a permission result that arrives afterwards acts on the newer values.
     */
    private static Activity mActivity;
    private static int mScene;
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private static final int REQUEST_PERMISSION_CODE = 1001;
    private static EmojiBean mDataBean;


    /**
     * scene is a SendMessageToWX.Req scene value: in the direct path it picks the ShareUtil
     * method, and in the SDK path it becomes req.scene.
     */
    public static void shareToWechat(Activity activity, int scene, EmojiBean item) {
        mActivity = activity;
        mScene = scene;
        mDataBean = item;

        // 未开启该设置时，通过系统分享直接发送文件
        if (!PreferenceConfig.getKeyValue("setting_of_share", Boolean.class)) {
            if (checkAndroid13Permission()) {
                shareFileDirectly();
            } else {
                requestAndroid13Permission();
            }
            return;
        }

        // 检查 Android 13+ 权限
        if (checkAndroid13Permission()) {
            startWechatShare();
        } else {
            requestAndroid13Permission();
        }
    }

    // Android 13+ 权限检查，目前始终视为已授权
    private static boolean checkAndroid13Permission() {
        return true;
    }

    // 请求 Android 13+ 权限，目前无需实际请求
    private static void requestAndroid13Permission() {
    }

    // 在 Activity 中调用此方法处理权限结果
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for REQUEST_PERMISSION_CODE are handled. The preference is read again here, so its value
        // at this moment decides which share path runs.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!PreferenceConfig.getKeyValue("setting_of_share", Boolean.class)) {
                    shareFileDirectly();
                }else{
                    startWechatShare();
                }
            } else {
                Toast.makeText(mActivity, "需要文件访问权限才能完成分享", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void shareFileDirectly() {
        File shareFile = new File(mDataBean.getLocalPath());
        // Checking existence before building a URI means a missing file ends with a toast and no
        // share attempt.
        if (!shareFile.exists()) {
            Toast.makeText(mActivity, "分享文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri fileUri = getFileUri(shareFile);
        // Only WXSceneSession uses shareFileToWechat; every other scene value goes to
        // shareFileToWechatZ.
        if (mScene == SendMessageToWX.Req.WXSceneSession) {
            ShareUtil.shareFileToWechat(mActivity, fileUri);
        }else{
            ShareUtil.shareFileToWechatZ(mActivity, fileUri);
        }
    }

    // 开始微信分享
    private static void startWechatShare() {
        // toShare receives the IWXAPI used to send the request, and onFailed is also called from
        // toShare's own catch block.
        WechatHelper.toWechatShare(mActivity.getFragmentManager(), new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                String errorMsg = e.getMessage() != null ? e.getMessage() : "分享失败，请重试";
                Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String msg) {
                // A successful share stores false under "isFirstLaunch" in SPUtils.
                SPUtils.saveBoolean(mActivity, "isFirstLaunch", false);
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void toShare(IWXAPI iwxapi) {
                try {
                    WXMediaMessage message = new WXMediaMessage();
                    File shareFile = new File(mDataBean.getLocalPath());
                    Uri fileUri = getFileUri(shareFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // WeChat opens the content URI passed below, so it may read it.
                        mActivity.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // isGif() returns an int: 1 sends a WXEmojiObject, and any other value sends a
                    // WXImageObject. On API 33 and above both carry the content URI string, and
                    // below that they carry the raw file path.
                    if (mDataBean.isGif() == 1) {
                        WXEmojiObject emojiObject = new WXEmojiObject();
                        emojiObject.emojiPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                fileUri.toString() : mDataBean.getLocalPath();
                        message.mediaObject = emojiObject;
                    } else {
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                fileUri.toString() : mDataBean.getLocalPath());
                        message.mediaObject = imageObject;
                    }

                    message.title = mDataBean.getF_Title();
                    message.description = "Description";

                    // The thumbnail is decoded from the same URI. If decoding fails, the message
                    // is sent without thumbData. The scaled bitmap is recycled because only its
                    // bytes are kept.
                    Bitmap thumbBmp = getThumbnail(fileUri);
                    if (thumbBmp != null) {
                        message.thumbData = BitmapUtil.getBiteByBitmap(thumbBmp);
                        thumbBmp.recycle();
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request a distinct transaction
                    // string, unless two requests are built in the same millisecond.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = message;
                    req.scene = mScene;

                    iwxapi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(e);
                }
            }
        });
    }

    private static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                    mActivity,
                    mActivity.getPackageName() + ".fileprovider",
                    file
            );
        }
        return Uri.fromFile(file);
    }

    private static Bitmap getThumbnail(Uri uri) {
        // try-with-resources closes the stream. Only IOException is caught here; other exceptions
        // propagate to toShare's catch block.
        try (InputStream stream = mActivity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
                // The image is scaled to 50x50 without keeping its aspect ratio, so a 200x100
                // image comes out squashed to 50x50.
                return Bitmap.createScaledBitmap(bitmap, 50, 50, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when decoding yields no bitmap or reading throws IOException.
        return null;
    }
}
