/*
 * Shows a support contact number and a button that passes the same number to DeviceUtil.openQQ.
 */
package com.alsarix.doutu.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.config.AppConfig;
import com.thl.utils.DeviceUtil;

public class AdviceFragment extends BaseAppFragment {
    @Override
    public void initializeView() {
        super.initPubTitleBar("联系客服", true);
        TextView view = rootView.findViewById(R.id.tv_contact_qq);
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing config
        // value falls back to DouApplication.CONTACT_US_QQ. The result is final so the click
        // listener below can capture it.
        final String contactQq = TextUtils.isEmpty(AppConfig.contact_qq) ? DouApplication.CONTACT_US_QQ : AppConfig.contact_qq;
        view.setText("QQ：" + contactQq);
        rootView.findViewById(R.id.btn_contact_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtil.openQQ(getContext(), contactQq);
            }
        });
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_advice;
    }
}
