/*
 * Runs the login screen, which signs the user in with WeChat or QQ once the agreement checkbox is
 * ticked. It closes itself when a login event arrives and the application reports a logged-in
 * user. Clicks from every button go through onClick. For both login paths, onClick checks
 * isChoice, records acceptance in preferences, and then passes the third-party profile to
 * HttpVipMethodUtils.userBinder. Neither success callback closes the screen: apart from cancel and
 * skip, only onEvent calls finish.
 */
package com.alsarix.doutu.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.config.AppConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.framework.event.LoginEvent;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.tencentutils.QQUserInfo;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;
import com.thl.wechatutils.bean.WXUserInfo;

public class LoginActivity extends BaseAppActivity {

    ImageView iv_choice;
    /**
     * Agreement checkbox state. It starts false, so both login buttons are blocked until the user
     * taps iv_choice.
     */
    boolean isChoice = false;

    /**
     * Every LoginEvent triggers this check, but the screen closes only if the application now
     * reports a logged-in user; otherwise it stays open.
     */
    @Override
    public void onEvent(LoginEvent event) {
        super.onEvent(event);
        if (DouApplication.mContext.isLogin()) {
            finish();
        }
    }

    /**
     * Routes clicks from the six tappable views to onClick, while the checkbox gets its own
     * listener. showChoiceView runs once before that listener is set, so the icon matches the
     * initial false state.
     */
    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        findViewById(R.id.ll_wx_login).setOnClickListener(this);
        findViewById(R.id.ll_qq_login).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_private).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        iv_choice = findViewById(R.id.iv_choice);
        showChoiceView();
        // Each tap inverts isChoice and redraws: false becomes true and shows icon_xuantu, and the
        // next tap goes back to icon_huatiao.
        iv_choice.setOnClickListener(view -> {
            if (isChoice) {
                isChoice = false;
            } else {
                isChoice = true;
            }
            showChoiceView();
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Cancel and skip both close the screen without any login.
            case R.id.iv_cancel:
            case R.id.tv_skip:
                finish();
                break;
            case R.id.ll_wx_login:
                // Without the ticked checkbox, a toast is shown and the return leaves onClick
                // before any preference is written or login starts.
                if (!isChoice) {
                    Toast.makeText(this, "请阅读并同意用户协议及隐私协议内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Acceptance is stored as 1 under is_agreement only after the check passes and
                // before the WeChat flow runs, so it stays stored even if that login then fails.
                PreferenceConfig.setKeyValue("is_agreement", 1);
                WechatHelper.toWechatlogin(getFragmentManager(), new WXchatListener() {
                    @Override
                    public void onLoginSuccess(WXUserInfo data) {
                        // Sends the WeChat openid, avatar URL and nickname to userBinder tagged
                        // "wx"; closing the screen is left to onEvent.
                        HttpVipMethodUtils.userBinder("wx", data.getOpenid(), data.getHeadimgurl(), data.getNickname(), "");
                    }

                    @Override
                    public void onFailed(Exception e) {
                        showToast(e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.ll_qq_login:
                if (!isChoice) {
                    Toast.makeText(this, "请阅读并同意用户协议及隐私协议内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same gate and preference write as WeChat. Here the openId arrives as its own
                // callback argument instead of coming from the profile object.
                PreferenceConfig.setKeyValue("is_agreement", 1);
                TencentHelper.toTencentlogin(this, new TencentListener() {

                    @Override
                    public void onLoginSuccess(QQUserInfo data, String openId) {
                        HttpVipMethodUtils.userBinder("qq", openId, data.getFigureurl_qq_1(), data.getNickname(), "");
                    }

                    @Override
                    public void onFailed(Exception e) {
                        showToast(e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.tv_user_agreement:
                // Both agreement pages open in a web page activity whether or not the checkbox is
                // ticked.
                Fhad_WebPageActivity.openActivity(LoginActivity.this, AppConfig.url_agreement, "用户协议");
                break;
            case R.id.tv_private:
                Fhad_WebPageActivity.openActivity(LoginActivity.this, AppConfig.url_private, "隐私协议");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_login;
    }

    /**
     * Only draws the checkbox from isChoice, so callers change the flag first and then call this.
     */
    private void showChoiceView() {
        if (isChoice) {
            iv_choice.setImageResource(R.mipmap.icon_xuantu);
        } else {
            iv_choice.setImageResource(R.mipmap.icon_huatiao);
        }
    }
}
