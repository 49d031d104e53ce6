/*
 * Wraps two sharing channels: WeChat webpage messages sent through the WeChat SDK, and a QQ SDK
 * IUiListener whose callbacks forward results to a static BaseView shared by every instance. The
 * two-argument constructor replaces that static callback for all instances, and cancelData clears
 * it. While it is null, the callbacks ignore results.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareHelper implements IUiListener {

    protected Activity context;
    private final AppCompatActivity activity;
    private String imgLocalUrl;
    private boolean isOnlyBitMap;

    /**
     * Static, so the most recent registration applies to all helpers. The one-argument constructor
     * leaves it unchanged.
     */
    public static BaseView<String> shareCall;
    private IWXAPI wxapi;

    public ShareHelper(AppCompatActivity activity, BaseView<String> shareCall) {
        this.activity = activity;
        ShareHelper.shareCall = shareCall;
    }

    /**
     * The cast requires the passed Activity to be an AppCompatActivity; any other subclass throws
     * ClassCastException here.
     */
    public ShareHelper(Activity activity) {
        this.activity = (AppCompatActivity) activity;

    }

    public void setBitMapInfo(boolean isOnlyBitMap, String imgLocalUrl) {
        this.isOnlyBitMap = isOnlyBitMap;
        this.imgLocalUrl = imgLocalUrl;
    }

    /**
     * Each call builds a fresh IWXAPI and registers the app before sending a link card to a chat
     * session, with imageUrl as the page the card opens. res is a drawable id decoded as the
     * thumbnail; zero or a negative value skips the thumbnail.
     */
    public void wxShare(String imageUrl, String title, String text, int res) {
        wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
        wxapi.registerApp("YOUR_WX_APP_ID");
        //用WXWebpageObject对象初始化一个WXMediaMessage对象，填写连接
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = imageUrl;//点击打开的链接
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;//标题
        msg.description = text;//描述
        if (res > 0) {
            msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), res));//设置缩略图
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "supplier";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//分享到会话
        wxapi.sendReq(req);
    }

    /**
     * Same as wxShare, except that the request scene is the timeline instead of a chat session.
     */
    public void wxShareFriend(String imageUrl, String title, String text, int res) {//IWXAPI这个类是不用自己new的，因为用createWXAPI(context, appId)这个方法来获取
        wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
        wxapi.registerApp("YOUR_WX_APP_ID");
        //用WXWebpageObject对象初始化一个WXMediaMessage对象，填写连接
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = imageUrl;//点击打开的链接
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;//标题
        msg.description = text;//描述
        if (res > 0) {
            msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), res));//设置缩略图
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "supplier";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
        wxapi.sendReq(req);
    }

    public void cancelData() {
        shareCall = null;
    }

    /**
     * Reports the shareSuccessful string rather than the SDK's response object.
     */
    @Override
    public void onComplete(Object o) {
        if (shareCall != null)
            shareCall.getSuccessful(DouApplication.mContext.getString(R.string.shareSuccessful));
    }

    /**
     * 取消分享(当用户点击取消按钮时，回调此方法)
     */
    @Override
    public void onCancel() {
        if (shareCall != null) shareCall.getMessage(DouApplication.mContext.getString(R.string.shareBreak));
    }

    @Override
    public void onWarning(int errorCode) {
        // Warnings are only logged and never reach shareCall.
        Log.e("TTTT", "分享警告" + errorCode);
    }

    /**
     * 请求分享错误
     */
    @Override
    public void onError(UiError uiError) {
        if (shareCall != null) shareCall.getMessage(uiError.errorMessage);
    }

    /**
     * Returns this same instance, typed as IUiListener.
     */
    public IUiListener getIUiListener() {
        return this;
    }
}
