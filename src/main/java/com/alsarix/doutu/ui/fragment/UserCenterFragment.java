/*
 * Drives the user-centre screen: it shows the login and VIP state, routes taps to other screens,
 * shares the app link to WeChat or QQ, and can wipe all app data. initializeView binds the clicks
 * and fetches a ShareConfig asynchronously. On success it keeps the config, and when the config's
 * switch is nonzero it preloads the share icon into a bitmap and makes the share row visible. The
 * share methods read that config and bitmap, so they rely on the fetch having finished. onResume
 * redraws the profile from DouApplication each time the screen comes back to the front.
 */
package com.alsarix.doutu.ui.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.AgainCancelPrivacyDialog;
import com.alsarix.doutu.custom.CancelPrivacyDialog;
import com.alsarix.doutu.custom.ShareDialog;
import com.alsarix.doutu.ui.ContainerActivity;
import com.alsarix.doutu.ui.LoginActivity;
import com.alsarix.doutu.ui.SettingActivity;
import com.alsarix.doutu.ui.VipActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.bean.vip.BaseCallBack;
import com.thl.doutuframe.bean.vip.BaseVipModel;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.bean.vip.ShareConfig;
import com.thl.framework.event.LoginEvent;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.utils.PackageUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

public class UserCenterFragment extends BaseAppFragment {

    private ImageView vip_icon;
    ImageView iv_user_head;
    TextView tv_user_name;
    private RelativeLayout iv_vip;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_my;
    }

    private ImageView mFmIvUserHead;   //用户头像
    private TextView mFmTvUserName;    //用户昵称
    private TextView is_vip_text;

    @Override
    public void initializeView() {
        iv_user_head = (ImageView) rootView.findViewById(R.id.iv_user_head);
        tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
        iv_vip = (RelativeLayout) rootView.findViewById(R.id.iv_vip);
        // Every bound view sends its tap to onClick, which picks the action by view id.
        rootView.findViewById(R.id.ll_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.iv_my_make).setOnClickListener(this);
        rootView.findViewById(R.id.iv_my_head).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_collect).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_order).setOnClickListener(this);
        rootView.findViewById(R.id.ll_contact).setOnClickListener(this);
        rootView.findViewById(R.id.ll_feed_back).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share).setOnClickListener(this);
        rootView.findViewById(R.id.ll_setting).setOnClickListener(this);
        rootView.findViewById(R.id.iv_vip).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cancel_secret_privacy).setOnClickListener(this);
        vip_icon = (ImageView) rootView.findViewById(R.id.vip_icon);
        // Looks up the same view ids as tv_user_name and iv_user_head, so the paired fields hold
        // the same views; setUserInfo writes through tv_user_name and iv_user_head.
        mFmTvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        mFmIvUserHead = (ImageView) rootView.findViewById(R.id.iv_user_head);
        is_vip_text = (TextView) rootView.findViewById(R.id.vip_text);
        // Runs asynchronously: until success arrives, shareConfig stays null and bitmap stays
        // unset.
        HttpVipMethodUtils.getShareConfig(new BaseCallBack<BaseVipModel<ShareConfig>>() {
            @Override
            public void success(BaseVipModel<ShareConfig> model) {
                // The page may have been left before the answer came.
                if (getActivity() == null) {
                    return;
                }
                shareConfig = model.getData();
                if(shareConfig != null){
                    // A zero switch leaves the share row as laid out and skips the icon preload;
                    // any other value preloads the icon and shows the row.
                    if(shareConfig.getIs_switch() != 0){
                        // Glide.with(activity) ties the load to that activity's lifecycle. The
                        // bitmap lands in the field later, so a WeChat share made before then
                        // falls back to the bundled image.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(shareConfig.getIcon())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        bitmap = resource;

                                    }
                                });
                        rootView.findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
                    }

                }
            }
        });

    }

    /**
     * Assigned only by the config callback and read by both share methods.
     */
    ShareConfig shareConfig;
    /**
     * The visible profile is redrawn in onResume through setUserInfo; this handler only chains to
     * the base and to initData.
     */
    @Override
    public void onEvent(LoginEvent event) {
        super.onEvent(event);
        initData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_cancel_secret_privacy:
                //清理数据
                new CancelPrivacyDialog(getActivity(), new CancelPrivacyDialog.CancelPrivacyListener() {
                    @Override
                    public void doSure() {
                        new AgainCancelPrivacyDialog(getActivity(), new AgainCancelPrivacyDialog.AgainCancelPrivacyListener() {
                            @Override
                            public void doSure() {
                                //这里执行数据删除
                                doCancelPrivacy();
                            }
                        }).show();
                    }
                }).show();
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.ll_feed_back:
                // These entries each open a screen inside ContainerActivity, chosen by the
                // constant passed to openFragment.
                ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_suggesttion);
                break;
            case R.id.ll_share:
                new ShareDialog(getActivity())
                .setListener(new ShareDialog.SharedListener() {
                    @Override
                    public void sharedToWXFriend() {
                        // The two WeChat entries differ only in the scene constant they pass to
                        // shareToWechat.
                        shareToWechat(SendMessageToWX.Req.WXSceneSession);
                    }

                    @Override
                    public void sharedToWXFriendCircle() {
                        shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
                    }

                    @Override
                    public void sharedToQQFriend() {
                        shareToQQ(2);
                    }

                    @Override
                    public void sharedToQQZone() {

                    }
                }).show();
                break;
            case R.id.ll_user_info:
                // When the user is already logged in, a tap on the user info row does nothing.
                if(!DouApplication.mContext.isLogin()){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.ll_contact:
                ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_advice);
                break;
            case R.id.ll_my_order:
                ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_order);
                break;
            case R.id.ll_my_collect:
                ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_collect);
                break;
            case R.id.iv_my_make:
                ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_make);
                break;
            case R.id.iv_my_head:
                ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_head);
                break;
            case R.id.iv_vip:startActivity(new Intent(getContext(), VipActivity.class));
                break;
        }
    }

    private void doCancelPrivacy() {
        // clearApplicationUserData asks the system to erase all of this app's data and returns
        // whether the request was accepted.
        boolean res = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        Log.i("xxx", "Couldnt clear application user data res:" + res);
        // On false the app keeps running and only logs the package name; on true a toast is shown
        // and System.exit(0) ends the process.
        if(!res){
            Log.i("xxx", "Couldnt clear application user data for package:" + PackageUtil.getPackageName(getActivity()));
        }else {
            Toast.makeText(getActivity(), "已清除用户数据", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
    }

    /**
     * Thumbnail for WeChat shares, filled either by the icon preload or by the fallback decode in
     * shareToWechat.
     */
    Bitmap bitmap ;

    /**
     * QQ分享
     */
    public void shareToQQ(int shareType){
        // Builds the share arguments from shareConfig (title, description, target URL and icon
        // URL) plus the app name; cflag carries the caller's shareType, which is 2 from the QQ
        // friend entry.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareConfig.getTitle());// 标题
        params.putString("summary", shareConfig.getDescription());// 摘要
        params.putString("targetUrl", shareConfig.getUrl());// 内容地址
        params.putString("imageUrl", shareConfig.getIcon());// 网络图片地址
        params.putString("appName", getString(R.string.app_name));// 应用名称
        params.putInt("cflag", shareType);
        // Results come back as toasts: the success message, or the exception's message on failure.
        TencentHelper.toTencentShare(getActivity(), params, new TencentListener() {
            @Override
            public void onSuccess(String message) {
                showToast(message,Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailed(Exception e) {
                showToast(e.getMessage(),Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 分享
     */
    public void shareToWechat(int scene){
        // Passes the platform fragment manager to WechatHelper. The listener's toShare receives an
        // IWXAPI and builds and sends the request there, while onFailed and onSuccess report the
        // outcome as toasts.
        WechatHelper.toWechatShare(getActivity().getFragmentManager(), new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                showToast(e.getMessage(),Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String message) {
                showToast(message,Toast.LENGTH_SHORT);
            }

            @Override
            public void toShare(IWXAPI wxApi) {
                WXWebpageObject webpage = new WXWebpageObject();
                // The message is a webpage link built from shareConfig's URL, title and
                // description.
                webpage.webpageUrl = shareConfig.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareConfig.getTitle();
                msg.description = shareConfig.getDescription();
                // The bundled image is decoded only when no bitmap is held yet, and it then stays
                // in the field for later shares.
                if(bitmap==null){
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.doutu4_512);
                }
                msg.setThumbImage(bitmap);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Every request carries the same fixed transaction tag.
                req.transaction = "supplier";
                req.message = msg;
                // The caller passes WXSceneSession for the friend entry and WXSceneTimeline for the
                // moments entry.
                req.scene = scene;
                wxApi.sendReq(req);
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from LoginActivity or VipActivity shows the new
        // login and VIP state.
        setUserInfo();
    }


    private void setUserInfo() {
        // Logged in: the avatar loads from the user's URL, cropped to a circle with the default
        // avatar on error, plus the nickname and the VIP text and icon from isVip. Logged out: the
        // default avatar, the login prompt and the non-VIP text and icon.
        if (DouApplication.mContext.isLogin()){
            Glide.with(iv_user_head)
                    .load(DouApplication.mContext.mUser.getAvatar())
                    .apply(new RequestOptions().error(R.mipmap.icon_me_touxiang).circleCrop())
                    .into(iv_user_head);
            tv_user_name.setText(DouApplication.mContext.mUser.getNickname());
            is_vip_text.setText(DouApplication.mContext.isVip()?"您已开通会员":"加入VIP 解锁全部权益");
            vip_icon.setImageResource(DouApplication.mContext.isVip() ?R.mipmap.icon_vip_pre:R.mipmap.icon_vip);

        }else {
            Glide.with(iv_user_head)
                    .load(R.mipmap.icon_me_touxiang)
                    .apply(new RequestOptions().circleCrop())
                    .into(iv_user_head);
            tv_user_name.setText("戳我登录");
            is_vip_text.setText("加入VIP 解锁全部权益");
            vip_icon.setImageResource(R.mipmap.icon_vip);
        }
    }


}
