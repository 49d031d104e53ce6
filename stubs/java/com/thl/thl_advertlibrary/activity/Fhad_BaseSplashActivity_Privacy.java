// A working replacement for the ad library's Fhad_BaseSplashActivity_Privacy: the splash screen with the privacy prompt.
package com.thl.thl_advertlibrary.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsarix.doutu.R;

/**
 * The launch screen. initView() sets the layout and binds rl_content (where an opening advert
 * would go) and bt_confirm (the skip button). Until the user has agreed (numberUsed() != 1) the
 * privacy prompt is shown: a dialog whose text initSpannableString fills, with "同意" (agree:
 * privateConfirm() then sureSkip(), which stores the agreement) and "不同意" (decline:
 * cancelSkip()). Once agreed, the screen goes on at once through doSKip(): the advert stand-in
 * has no opening advert to show, for VIP users or anyone else.
 */
public abstract class Fhad_BaseSplashActivity_Privacy extends AppCompatActivity {

    protected RelativeLayout rl_content;
    protected Button bt_confirm;
    private Dialog agreementDialog;

    /**
     * Sets the content view and binds rl_content and bt_confirm.
     */
    public abstract void initView();

    /**
     * 1 when the user has agreed to the terms.
     */
    public abstract int numberUsed();

    public abstract int numberVip();

    public abstract boolean isVipUsed();

    /**
     * The user agreed: store it and go on.
     */
    public abstract void sureSkip();

    /**
     * The user declined.
     */
    public abstract void cancelSkip();

    /**
     * Leave the splash screen.
     */
    public abstract void doSKip();

    /**
     * Fills the prompt's text view (with its clickable agreement and privacy links).
     */
    public abstract void initSpannableString(TextView tv_privacy, String appName);

    /**
     * Called when the user agrees, before sureSkip().
     */
    public abstract void privateConfirm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (bt_confirm != null) {
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (numberUsed() == 1) {
                        doSKip();
                    } else {
                        showAgreementDialog();
                    }
                }
            });
        }
        if (numberUsed() == 1) {
            doSKip();
        } else {
            showAgreementDialog();
        }
    }

    /**
     * Shows the privacy prompt (once at a time).
     */
    public void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new Dialog(this);
            agreementDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            agreementDialog.setContentView(R.layout.fhad_dialog_privacy);
            agreementDialog.setCancelable(false);
            agreementDialog.setCanceledOnTouchOutside(false);
            initSpannableString((TextView) agreementDialog.findViewById(R.id.fhad_tv_privacy),
                    getApplicationInfo().loadLabel(getPackageManager()).toString());
            agreementDialog.findViewById(R.id.fhad_bt_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    privateConfirm();
                    sureSkip();
                }
            });
            agreementDialog.findViewById(R.id.fhad_bt_disagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    cancelSkip();
                }
            });
        }
        if (!agreementDialog.isShowing()) {
            agreementDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        super.onDestroy();
    }
}
