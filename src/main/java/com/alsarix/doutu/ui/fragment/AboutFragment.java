/*
 * Shows the about screen: the app version read from the package info, a registration number that
 * opens its web page, and links to the user agreement, the privacy policy and the advice screen.
 * The agreement and privacy links share this fragment's onClick, while the other two links use
 * their own lambdas.
 */
package com.alsarix.doutu.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.ContainerActivity;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.config.AppConfig;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.utils.PackageUtil;

public class AboutFragment extends BaseAppFragment {
    TextView tv_app_version;
    TextView tvRegisterNumber;

    @Override
    public void initializeView() {
        super.initPubTitleBar("关于我们", true);
        tv_app_version = rootView.findViewById(R.id.tv_app_version);

        tvRegisterNumber = rootView.findViewById(R.id.tv_register_number);
        tvRegisterNumber.setText(AdvertConfig.getICPValue());
        // The lambda reads the URL from AdvertConfig when it is clicked, not when the view is set
        // up.
        tvRegisterNumber.setOnClickListener(view -> Fhad_WebPageActivity.openActivity(getContext(), AdvertConfig.getICPUrl(), "备案网站"));


        tv_app_version.setText("版本号：V" + PackageUtil.getVersionName(getContext()));
        rootView.findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.tv_private).setOnClickListener(this);

        rootView.findViewById(R.id.tv_contact).setOnClickListener(view -> ContainerActivity.openFragment(getContext(), ContainerActivity.fragment_advice));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_user_agreement) {
            Fhad_WebPageActivity.openActivity(getContext(), AppConfig.url_agreement, "用户协议");
        } else {
            Fhad_WebPageActivity.openActivity(getContext(), AppConfig.url_private, "隐私政策");
        }
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_about;
    }
}
