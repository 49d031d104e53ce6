/*
 * Shows a centered, dimmed confirmation dialog whose button label comes from an optional
 * VipConfig; tapping the button opens PayActivity only when the config's type is TIMES, and closes
 * the dialog in every case. Set the config through setVipConfig before the first show(), because
 * onCreate reads it once to label the button.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.PayActivity;
import com.thl.doutuframe.bean.vip.VipConfig;

import java.util.Objects;

public class PayConfigDialog extends Dialog implements View.OnClickListener {
    Activity mActivity;
    VipConfig vipConfig;

    /**
     * Returns this so the call can be chained between the constructor and show().
     */
    public PayConfigDialog setVipConfig(VipConfig vipConfig) {
        this.vipConfig = vipConfig;
        return this;
    }

    public PayConfigDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_config);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Button btConfirm = findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(this);
        // With no config, the button keeps the label from the layout.
        if(vipConfig!=null){
            btConfirm.setText(vipConfig.getTitle());
        }

    }

    @Override
    public void onClick(View v) {
        if(vipConfig!=null) {
            // Only the confirm button has this listener, so no view-id check is needed. Configs of
            // any other type, or a null config, just fall through to dismiss.
            if (TextUtils.equals(vipConfig.getType(), "TIMES")) {
                PayActivity.openActivity(mActivity, vipConfig, 100);
            }
        }
        dismiss();

    }
}
