/*
 * Shares the local image file of an EmojiBean to WeChat. startShare runs its checks in order
 * (client installed, file readable and non-empty, storage permission below API 29) and then calls
 * performShare. A stored preference decides between a direct ACTION_SEND intent through a
 * FileProvider URI and a WeChat SDK request built in a listener. When permission has to be
 * requested, sharing continues only through onRequestPermissionsResult. The IWXAPI is held
 * statically and shared by all instances.
 */
package com.alsarix.doutu.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.SPUtils;
import com.thl.utils.BitmapUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

import java.io.File;

public class ShareAdapter {
    private static final int REQUEST_STORAGE_PERMISSION = 1001;
    private static final String WX_APP_ID = "你的微信APPID";
    /**
     * Static, so the API object is created and registered once per process, using the activity of
     * the first ShareAdapter.
     */
    private static IWXAPI mWxApi;
    private Activity mActivity;
    private EmojiBean mDataBean;
    /**
     * Passed straight into the WeChat request as its scene when sharing through the SDK.
     */
    private int mScene;

    public ShareAdapter(Activity activity, EmojiBean emojiBean, int scene) {
        this.mActivity = activity;
        this.mDataBean = emojiBean;
        this.mScene = scene;
        initWxApi();
    }

    private void initWxApi() {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(this.mActivity, WX_APP_ID, true);
            mWxApi.registerApp(WX_APP_ID);
        }
    }

    public void startShare() {
        // The checks stop at the first failure; isWechatInstalled relies on mWxApi, which the
        // constructor has already set.
        if (!isWechatInstalled()) {
            showToast("未安装微信客户端");
        } else if (!checkShareFile()) {
            showToast("分享文件不存在或不可读");
        } else if (!checkStoragePermission()) {
            // Sharing resumes only when the host activity forwards the permission result to
            // onRequestPermissionsResult.
            requestStoragePermission();
        } else {
            performShare();
        }
    }

    private void performShare() {
        // The stored flag picks the path: false sends an ACTION_SEND intent, and true goes through
        // the WeChat SDK.
        if (!PreferenceConfig.getKeyValue("setting_of_share", Boolean.class)) {
            shareBySystem();
        } else {
            shareByWechatSDK();
        }
    }

    private void shareBySystem() {
        File file = new File(this.mDataBean.getLocalPath());
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority must match a FileProvider declared as the package name plus
        // '.fileprovider', and the file must lie under one of its configured paths, or
        // getUriForFile throws before the try below.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.mActivity, this.mActivity.getPackageName() + ".fileprovider", file));
        // The MIME type is taken only from the file extension; see getMimeType.
        intent.setType(getMimeType(file));
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (this.mScene == 0) {
            // Restricting the intent to the WeChat package sends it there without a chooser; if
            // nothing in that package accepts it, startActivity throws and the catch shows a
            // toast.
            intent.setPackage("com.tencent.mm");
        } else {
            intent.setPackage("com.tencent.mm");
        }
        try {
            this.mActivity.startActivity(intent);
        } catch (Exception e) {
            showToast("分享失败，请检查微信是否正常安装");
            e.printStackTrace();
        }
    }

    private void shareByWechatSDK() {
        // The listener builds the request inside toShare from the IWXAPI it is given; any
        // exception there is passed to onFailed.
        WechatHelper.toWechatShare(this.mActivity.getFragmentManager(), new WXchatListener() {
            @Override
            public void toShare(IWXAPI iwxapi) {
                WXMediaMessage message;
                try {
                    // An isGif value of 1 sends an emoji object so the animation is kept; any
                    // other value sends a still image.
                    if (ShareAdapter.this.mDataBean.isGif() == 1) {
                        WXEmojiObject emojiObject = new WXEmojiObject();
                        emojiObject.emojiPath = ShareAdapter.this.getCompatibleFilePath();
                        message = new WXMediaMessage(emojiObject);
                    } else {
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.setImagePath(ShareAdapter.this.getCompatibleFilePath());
                        message = new WXMediaMessage(imageObject);
                    }
                    message.title = ShareAdapter.this.mDataBean.getF_Title();
                    message.description = "Description";
                    // This may be null when the file cannot be decoded as an image.
                    message.thumbData = ShareAdapter.this.getOptimizedThumbData();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction is 'share' followed by the current time in milliseconds.
                    req.transaction = ShareAdapter.this.buildTransaction("share");
                    req.message = message;
                    req.scene = ShareAdapter.this.mScene;
                    iwxapi.sendReq(req);
                } catch (Exception e) {
                    onFailed(e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A generic text is shown when the exception carries no message.
                ShareAdapter.this.showToast("分享失败: " + (e.getMessage() != null ? e.getMessage() : "未知错误"));
            }

            @Override
            public void onSuccess(String result) {
                // A successful share also stores isFirstLaunch as false.
                SPUtils.saveBoolean(ShareAdapter.this.mActivity, "isFirstLaunch", false);
                ShareAdapter.this.showToast("分享成功");
            }
        });
    }

    /** Decodes a downsampled copy of the shared image and scales it to a 50x50 thumbnail. */
    private byte[] getOptimizedThumbData() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.mDataBean.getLocalPath(), options);
            int sampleSize = 1;
            if (options.outHeight > 50 || options.outWidth > 50) {
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                sampleSize = 1;
                // Doubles the sample size while both half-dimensions divided by it stay at least
                // 50. For 400x300 the halves are 200 and 150: sizes 1 and 2 pass, and at size 4
                // the height gives 37, so the loop stops at 4 and decodes about 100x75.
                while (halfHeight / sampleSize >= 50 && halfWidth / sampleSize >= 50) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // RGB_565 takes two bytes per pixel and drops alpha, which is enough for a thumbnail.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap decoded = BitmapFactory.decodeFile(this.mDataBean.getLocalPath(), options);
            if (decoded == null) {
                return null;
            }
            // The thumbnail is always exactly 50x50, so non-square images are stretched to fit.
            Bitmap thumbnail = Bitmap.createScaledBitmap(decoded, 50, 50, true);
            byte[] thumbData = BitmapUtil.getBiteByBitmap(thumbnail);
            // createScaledBitmap can return its input when the size already matches; this check
            // keeps that single bitmap from being recycled twice.
            if (decoded != thumbnail) {
                decoded.recycle();
            }
            thumbnail.recycle();
            return thumbData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean checkStoragePermission() {
        // From API 29 no READ_EXTERNAL_STORAGE check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        // Below API 29, the runtime grant of READ_EXTERNAL_STORAGE decides.
        return ContextCompat.checkSelfPermission(this.mActivity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // The result reaches the activity's permission callback with code 1001.
        ActivityCompat.requestPermissions(this.mActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_STORAGE_PERMISSION);
    }

    private boolean checkShareFile() {
        String localPath = this.mDataBean.getLocalPath();
        // Null or empty paths fail before any File is created; the length check also rejects
        // zero-byte files.
        if (localPath == null || localPath.isEmpty()) {
            return false;
        }
        File file = new File(localPath);
        return file.exists() && file.isFile() && file.canRead() && file.length() > 0;
    }

    private boolean isWechatInstalled() {
        return mWxApi.isWXAppInstalled();
    }

    private String getMimeType(File file) {
        String name = file.getName();
        // The suffix tests are case-sensitive, so a name ending in '.GIF' falls through to
        // application/octet-stream.
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private String buildTransaction(String type) {
        // A null type yields only the millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private String getCompatibleFilePath() {
        // On API 29 and later an existing file gives its absolute path; otherwise, and below 29,
        // the stored local path is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(this.mDataBean.getLocalPath());
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            return getMediaStorePath();
        }
        return this.mDataBean.getLocalPath();
    }

    private String getMediaStorePath() {
        return this.mDataBean.getLocalPath();
    }

    private void showToast(String message) {
        // Toasts are dropped when the activity is null, finishing or destroyed.
        if (this.mActivity == null || this.mActivity.isFinishing() || this.mActivity.isDestroyed()) {
            return;
        }
        Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the activity can forward every permission result
        // here.
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return;
        }
        // Only the first result is read because one permission was requested; an empty array, as
        // from a cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            performShare();
        } else {
            showToast("需要存储权限才能进行分享");
        }
    }
}
