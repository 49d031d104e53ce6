/*
 * Splash and privacy-consent screen built on a base splash class. It supplies the layout views,
 * reads the agreement and VIP flags from PreferenceConfig, and routes the user onward. Accepting
 * stores is_agreement = 1, which HomeActivity.onBackPressed reads later, and opens HomeActivity.
 * Declining shows AgainDialog, which either exits or reopens the agreement dialog. It also builds
 * the agreement text with its two tappable titles.
 */
package com.alsarix.doutu.ui;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.AgainDialog;
import com.thl.doutuframe.config.AppConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.thl_advertlibrary.ComplexClickText;
import com.thl.thl_advertlibrary.activity.Fhad_BaseSplashActivity_Privacy;
import com.thl.thl_advertlibrary.config.AdvertConfig;

public class IndexActivity extends Fhad_BaseSplashActivity_Privacy {

    @Override
    public void initView() {
        setContentView(R.layout.activity_index);

        // rl_content and bt_confirm are base-class fields and are filled here, after
        // setContentView.
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    public int numberUsed() {
        // Returns the stored is_agreement value; the base class decides what to do with it.
        return PreferenceConfig.getKeyValue("is_agreement", Integer.class);
    }

    @Override
    public int numberVip() {
        return PreferenceConfig.getKeyValue("is_vip", Integer.class);
    }

    @Override
    public boolean isVipUsed() {
        // Only the exact stored value 1 counts as VIP.
        return PreferenceConfig.getKeyValue("is_vip", Integer.class) == 1;
    }

    @Override
    public void sureSkip() {
        PreferenceConfig.setKeyValue("is_agreement", 1);
        startActivity();
    }

    @Override
    public void cancelSkip() {
        showAgainDialog();
    }

    @Override
    public void doSKip() {
        startActivity();
    }

    /**
     * Finishing after the launch means pressing back in HomeActivity does not return to this
     * splash screen.
     */
    public void startActivity() {
        Intent intent = new Intent(IndexActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void showAgainDialog() {
        new AgainDialog(this, new AgainDialog.AgainListener() {
            @Override
            public void doExitApp() {
                finish();
            }

            @Override
            public void doBack() {
                showAgreementDialog();
            }
        }).show();
    }

    @Override
    public void initSpannableString(TextView tv_privacy, String appName) {
        // Each span covers indexOf(title) up to indexOf(title) + 6, because "《用户协议》" and "《隐私政策》"
        // are each six characters including both brackets. The whole bracketed title becomes
        // tappable.
        String agreementText = String.format(getString(R.string.fhad_app_agreement_new), AdvertConfig.appName);
        SpannableString spannableString = new SpannableString(agreementText);

        spannableString.setSpan(new ComplexClickText(this, AppConfig.url_agreement, "用户协议", ""),
                agreementText.indexOf("《用户协议》"),
                agreementText.indexOf("《用户协议》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ComplexClickText(this, AppConfig.url_private, "隐私政策", ""),
                agreementText.indexOf("《隐私政策》"),
                agreementText.indexOf("《隐私政策》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_privacy.setText(spannableString);
        // LinkMovementMethod is required for the TextView to pass taps to the clickable spans.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void privateConfirm() {

    }
}
