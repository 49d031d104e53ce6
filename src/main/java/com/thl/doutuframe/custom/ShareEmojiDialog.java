/*
 * Shows a finished emoji with its title and offers sharing to WeChat friends, the WeChat timeline,
 * QQ, saving to the collection, or a generic file share. Each click runs one action and then
 * dismisses the dialog. The static ShareToQQ and shareToWechat methods read the setting_of_share
 * preference: when it is false they hand the file to ShareUtil, and when it is true they go
 * through the Tencent or WeChat SDK helpers. setDataBean must be called before show, because
 * onCreate reads the bean's title, local path and F_Id.
 */
package com.thl.doutuframe.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.doutuframe.R;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiCollectBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.AppCheck;
import com.thl.doutuframe.utils.ShareUtil;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.utils.BitmapUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

import java.io.File;
import java.util.Objects;

import org.litepal.LitePal;

public class ShareEmojiDialog extends Dialog implements View.OnClickListener {
    Activity activity;
    EmojiBean dataBean;
    /**
     * Advert dialog shown after saving to the collection; it is created in onCreate and cleared in
     * onStop.
     */
    private LoveDialog advDialog;

    public ShareEmojiDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ShareEmojiDialog setDataBean(EmojiBean dataBean) {
        this.dataBean = dataBean;
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.dialog_share_emoji);
        ImageView iv_pic_show = findViewById(R.id.iv_pic_show);
        ((TextView) findViewById(R.id.tv_show_name)).setText(dataBean.getF_Title());
        // Shows the local file, i.e. the encoded output, rather than the remote URL.
        Glide.with(activity).load(dataBean.getLocalPath()).into(iv_pic_show);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_wechat_friends).setOnClickListener(this);
        findViewById(R.id.share_save).setOnClickListener(this);
        findViewById(R.id.share_send).setOnClickListener(this);
        // Looks up a collection record with the same F_Id; if one exists, the save option is
        // hidden so the same emoji is not collected twice.
        EmojiCollectBean collectBean = LitePal.where("F_Id=?", dataBean.getF_Id()).findFirst(EmojiCollectBean.class);
        findViewById(R.id.share_save).setVisibility(collectBean != null ? View.GONE : View.VISIBLE);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // The activity passed to the constructor must be an AppCompatActivity, because LoveDialog
        // casts it again.
        advDialog = new LoveDialog((AppCompatActivity) activity);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // getDimensionPixelSize rounds to whole pixels, unlike the truncating float cast used in
        // MakeGifDialog.
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.x600);
        Objects.requireNonNull(this.getWindow()).setGravity(Gravity.CENTER);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(this.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        Objects.requireNonNull(this.getWindow()).setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share_wechat) {//微信好友
            shareToWechat(activity, SendMessageToWX.Req.WXSceneSession, dataBean);
        } else if (id == R.id.share_qq) {//QQ
            // The QQ path runs only when QQ is installed; cflag 2 selects the friend share in
            // ShareToQQ.
            if (AppCheck.isQQInstalled(activity)) {
                ShareToQQ(activity, 2, dataBean);
            } else {
                Toast.makeText(activity, "请先安装QQ后再进行分享", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.share_wechat_friends) {//微信朋友圈
            if (AppCheck.isWeChatInstalled(activity)) {
                shareToWechat(activity, SendMessageToWX.Req.WXSceneTimeline, dataBean);
            } else {
                Toast.makeText(activity, "请先安装微信后再进行分享", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.share_save) {
            // Saves a collection record built from the bean, then shows the advert dialog if its
            // reference has not been cleared by onStop.
            EmojiCollectBean.createFromParent(dataBean).save();
            if (advDialog != null) {
                advDialog.show();
            }

        } else {//更多分享
            // Any other registered view, here share_send, falls back to the system file share of
            // the local file.
            ShareUtil.shareFile(activity, new File(dataBean.getLocalPath()));
        }
        // Runs after every branch, so the dialog closes even when sharing is refused for a missing
        // app; LoveDialog is a separate dialog and stays open.
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (advDialog != null) {
            advDialog = null;
        }
    }

    public static void ShareToQQ(Activity activity, int cflag, EmojiBean dataBean) {
        // When the setting is off, the file is shared through ShareUtil: cflag 2 goes to QQ and
        // any other value goes to Qzone.
        if (!PreferenceConfig.getKeyValue("setting_of_share", Boolean.class)) {
            if (cflag == 2) {
                ShareUtil.shareFileToQQ(activity, new File(dataBean.getLocalPath()));
            } else {
                ShareUtil.shareFileQzone(activity, new File(dataBean.getLocalPath()));
            }
            return;
        }
        // Builds the parameters for the Tencent share: the local image path, a request type, the
        // app name and the caller's cflag; results are reported as toasts.
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", dataBean.getLocalPath());
        params.putInt("req_type", 5);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("cflag", cflag);
        TencentHelper.toTencentShare(activity, params, new TencentListener() {
            @Override
            public void onSuccess(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(Exception error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * scene goes straight into req.scene; the click handler passes WXSceneSession for friends and
     * WXSceneTimeline for the timeline. The setting switch works as in ShareToQQ.
     */
    public static void shareToWechat(final Activity activity, final int scene, final EmojiBean dataBean) {
        if (!PreferenceConfig.getKeyValue("setting_of_share", Boolean.class)) {
            if (scene == SendMessageToWX.Req.WXSceneSession) {
                ShareUtil.shareFileToWechat(activity, new File(dataBean.getLocalPath()));
            } else {
                ShareUtil.shareFileToWechatZ(activity, new File(dataBean.getLocalPath()));
            }
            return;
        }
        WechatHelper.toWechatShare(activity.getFragmentManager(), new WXchatListener() {
            @Override
            public void toShare(IWXAPI api) {
                WXMediaMessage msg = new WXMediaMessage();

                // The isGif flag set by the make dialogs decides the object type: 1 sends an emoji
                // object, and any other value sends an image object.
                if (dataBean.isGif() == 1) {
                    WXEmojiObject emoji = new WXEmojiObject();
                    emoji.emojiPath = dataBean.getLocalPath();
                    msg.mediaObject = emoji;
                } else {
                    WXImageObject image = new WXImageObject();
                    image.setImagePath(dataBean.getLocalPath());
                    msg.mediaObject = image;
                }
                msg.title = dataBean.getF_Title();
                msg.description = "Description";
                // 缩略图
                Bitmap thumbBmp = BitmapFactory.decodeFile(dataBean.getLocalPath());
                msg.thumbData = BitmapUtil.getBiteByBitmap(Bitmap.createScaledBitmap(thumbBmp, 200, 200, true));
                thumbBmp.recycle();
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "supplier";
                req.message = msg;
                req.scene = scene;
                // Sends the request through the API instance that the helper supplies; the success
                // and failure callbacks below are left empty.
                api.sendReq(req);

            }

            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFailed(Exception error) {

            }
        });
    }


}
