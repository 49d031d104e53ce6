/*
 * Shows an image in a dialog and shares it to a WeChat chat, the WeChat timeline or QQ. The caller
 * sets the path with setImgPath before showing, and each button passes that path to one of the two
 * static share methods. Both methods read the "setting_of_share" preference: when false they hand
 * the file to ShareUtil, and when true they go through the Tencent or WeChat SDK helpers. The
 * static methods need only an Activity and a path, so other screens can call them without the
 * dialog.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsarix.doutu.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.ShareUtil;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.utils.BitmapUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

import java.io.File;
import java.util.Objects;

public class ShareImageDialog extends Dialog implements View.OnClickListener {
    Activity activity;
    String imgPath;
    /**
     * Call this before the first show, because onCreate reads imgPath to load the preview. It
     * returns this so the call can be chained.
     */
    public ShareImageDialog setImgPath(String imgPath){
        this.imgPath = imgPath;
        return this;
    }

    public ShareImageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        // Full width, content height, centred, with a half-strength dim behind it. The transparent
        // window background leaves only the layout's own drawing visible.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        ImageView iv = findViewById(R.id.iv_pic_show);
        // The preview is cropped to a circle. If Glide cannot load imgPath, it shows the share
        // placeholder image instead.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .error(R.mipmap.image_pop_fenxiang);
        Glide.with(activity)
                .load(imgPath)
                .apply(options)
                .into(iv);

        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_wechat_friends).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button sends the same imgPath and differs only in its target: the chat scene, the
        // timeline scene, or share type 2 for QQ.
        int id = v.getId();
        if (id == R.id.share_wechat) {
            shareToWechat(activity, SendMessageToWX.Req.WXSceneSession, imgPath);
        } else if (id == R.id.share_qq) {
            shareToQQ(activity, 2, imgPath);
        } else if (id == R.id.share_wechat_friends) {
            shareToWechat(activity, SendMessageToWX.Req.WXSceneTimeline, imgPath);
        }
    }

    /**
     * When the preference is off, shareType picks the ShareUtil target: 2 goes to shareFileToQQ
     * and any other value goes to shareFileQzone. When the preference is on, shareType is sent as
     * "cflag".
     */
    public static void shareToQQ(final Activity activity, final int shareType, final String localPath) {
        boolean isCommonShare = PreferenceConfig.getKeyValue("setting_of_share", Boolean.class);
        if (!isCommonShare) {
            if (shareType == 2) {
                ShareUtil.shareFileToQQ(activity, new File(localPath));
            } else {
                ShareUtil.shareFileQzone(activity, new File(localPath));
            }
            return;
        }
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", localPath);
        params.putInt("req_type", 5);
        params.putString("appName", activity.getString(R.string.app_name));
        // cflag
        params.putInt("cflag", shareType);

        // The helper's success string, or the exception's message, is shown as a short toast.
        TencentHelper.toTencentShare(activity, params, new TencentListener() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 分享至微信
    public static void shareToWechat(final Activity activity, final int scene, final String localPath) {
        // With the preference off, WXSceneSession goes to shareFileToWechat and any other scene,
        // timeline included, goes to shareFileToWechatZ.
        boolean isCommonShare = PreferenceConfig.getKeyValue("setting_of_share", Boolean.class);
        if(!isCommonShare) {
            if (scene == SendMessageToWX.Req.WXSceneSession) {
                ShareUtil.shareFileToWechat(activity, new File(localPath));
            } else {
                ShareUtil.shareFileToWechatZ(activity, new File(localPath));
            }
            return;
        }
        WechatHelper.toWechatShare(activity.getFragmentManager(), new WXchatListener() {
            @Override
            public void toShare(IWXAPI iwxapi) {
                WXImageObject imageObject = new WXImageObject();
                imageObject.setImagePath(localPath);

                WXMediaMessage mediaMessage = new WXMediaMessage();
                // The full image is decoded only to make the thumbnail. The shared image itself
                // travels as the path set on imageObject.
                Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                if (bitmap == null) {
                    // A missing or unreadable image fails the share.
                    onFailed(new Exception("图片读取失败"));
                    return;
                }
                // The thumbnail is forced to 200 by 200 whatever the aspect ratio, so a 400 by 200
                // image is squeezed horizontally. The source bitmap is recycled only after the
                // scaled copy has been turned into bytes.
                mediaMessage.thumbData = BitmapUtil.getBiteByBitmap(Bitmap.createScaledBitmap(bitmap, 200, 200, true));
                bitmap.recycle();
                mediaMessage.mediaObject = imageObject;
                mediaMessage.description = "Description";

                SendMessageToWX.Req request = new SendMessageToWX.Req();
                request.transaction = "supplier";
                request.message = mediaMessage;
                request.scene = scene;
                iwxapi.sendReq(request);
            }

            @Override
            public void onSuccess(String data) {}

            @Override
            public void onFailed(Exception e) {}
        });
    }
}
