/*
 * Shows the settings screen. Its rows open the about page, start a CheckServiceHelper, and show
 * the agreement and privacy pages in a web activity. Logging out and deleting the account are
 * offered only while DouApplication reports a logged-in user; initData sets that visibility once.
 * Withdrawing privacy consent goes through two confirmation dialogs before all app data is cleared
 * and the process exits. Any LoginEvent closes the screen, so a change in login state is shown
 * when it is opened again, not by refreshing these views.
 */
package com.alsarix.doutu.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.AgainCancelPrivacyDialog;
import com.alsarix.doutu.custom.CancelPrivacyDialog;
import com.alsarix.doutu.custom.CheckServiceHelper;
import com.alsarix.doutu.custom.ExitDialog;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.config.AppConfig;
import com.thl.framework.event.LoginEvent;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.utils.PackageUtil;

public class SettingActivity extends BaseAppActivity {
    /**
     * Finishing on any LoginEvent keeps the login-dependent buttons from showing a stale state.
     */
    @Override
    public void onEvent(LoginEvent event) {
        super.onEvent(event);
        finish();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_setting;
    }

    /**
     * These two views are kept as fields because initData toggles their visibility after
     * initializeView has found them.
     */
    private LinearLayout ll_destroy_user;
    private Button btn_login_out;

    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        super.initPubTitleBar("设置");
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_private).setOnClickListener(this);
        findViewById(R.id.ll_privacy_list).setOnClickListener(this);
        findViewById(R.id.ll_others_list).setOnClickListener(this);

        ll_destroy_user = (LinearLayout) findViewById(R.id.ll_destroy_user);
        ll_destroy_user.setOnClickListener(this);

        btn_login_out = (Button) findViewById(R.id.btn_login_out);
        btn_login_out.setOnClickListener(this);

        findViewById(R.id.ll_cancel_secret_privacy).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both login-only actions are shown or hidden together.
        if (DouApplication.mContext.isLogin()) {
            btn_login_out.setVisibility(View.VISIBLE);
            ll_destroy_user.setVisibility(View.VISIBLE);
        } else {
            btn_login_out.setVisibility(View.GONE);
            ll_destroy_user.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about:
                ContainerActivity.openFragment(this, ContainerActivity.fragment_about);
                break;
            case R.id.ll_update:
                new CheckServiceHelper(this, true).start();
                break;
            case R.id.ll_user_agreement:
                Fhad_WebPageActivity.openActivity(this, AppConfig.url_agreement, "用户协议");
                break;
            case R.id.ll_private:
                Fhad_WebPageActivity.openActivity(this, AppConfig.url_private, "隐私政策");
                break;
            case R.id.ll_privacy_list:
                Fhad_WebPageActivity.openActivity(this, AppConfig.url_privacy_list, getString(R.string.privacy_list));
                break;
            case R.id.ll_others_list:
                Fhad_WebPageActivity.openActivity(this, AppConfig.url_others_list, getString(R.string.others_list));
                break;
            // Account deletion needs one confirmation. destroyUser runs only from the dialog's
            // doExit callback.
            case R.id.ll_destroy_user: {
                ExitDialog dialog = new ExitDialog(this, new ExitDialog.ExitListener() {
                    @Override
                    public void doExit() {
                        HttpVipMethodUtils.destroyUser();
                    }
                });
                dialog.show();
            }
            break;
            case R.id.btn_login_out:
                // Logout runs right away, with no confirmation.
                HttpVipMethodUtils.loginOut();
                break;
            // Clearing data needs two confirmations. The second dialog is built only from the
            // first one's doSure, and only its own doSure reaches doCancelPrivacy.
            case R.id.ll_cancel_secret_privacy: {
                CancelPrivacyDialog cancelPrivacyDialog = new CancelPrivacyDialog(this, new CancelPrivacyDialog.CancelPrivacyListener() {
                    @Override
                    public void doSure() {
                        AgainCancelPrivacyDialog dialog = new AgainCancelPrivacyDialog(SettingActivity.this, new AgainCancelPrivacyDialog.AgainCancelPrivacyListener() {
                            @Override
                            public void doSure() {
                                doCancelPrivacy();
                            }
                        });
                        dialog.show();
                    }
                });
                cancelPrivacyDialog.show();
            }
            break;
        }
    }

    /**
     * clearApplicationUserData asks the system to wipe everything this app stores. When it returns
     * false, the failure is logged with the package name and the app keeps running. When it
     * returns true, a toast is shown and the process is ended.
     */
    private void doCancelPrivacy() {
        boolean clearSuc = ((ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        Log.i("xxx", "Couldnt clear application user data res:" + clearSuc);
        if (!clearSuc) {
            Log.i("xxx", "Couldnt clear application user data for package:"+ PackageUtil.getPackageName(this));
        } else {
            Toast.makeText(this, "已清除用户数据", Toast.LENGTH_SHORT).show();
            // Ends the process so nothing keeps running on the state that was just wiped.
            System.exit(0);
        }
    }
}
