/*
 * Collects feedback text and an optional mobile number and submits them through
 * HttpMethodUtils.postAdvice. The screen also shows a contact QQ, using AppConfig.contact_qq and
 * falling back to DouApplication.CONTACT_US_QQ when that value is null or empty.
 */
package com.alsarix.doutu.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.config.AppConfig;
import com.thl.doutuframe.utils.HttpMethodUtils;

public class SuggesttionFragment extends BaseAppFragment {

    private EditText et_input_content,et_input_mobile;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_suggesttion;
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("用户反馈",true);
        TextView tv_contact_qq = (TextView) rootView.findViewById(R.id.tv_contact_qq);
        tv_contact_qq.setText("QQ："+ (TextUtils.isEmpty(AppConfig.contact_qq) ? DouApplication.CONTACT_US_QQ :AppConfig.contact_qq));
        et_input_content = (EditText)rootView.findViewById(R.id.et_input_content);
        et_input_mobile = (EditText)rootView.findViewById(R.id.et_input_mobile);
        rootView.findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = et_input_content.getText().toString();
        String mobile = et_input_mobile.getText().toString();
        // Empty content stops here with a toast and sends nothing. Content made only of spaces
        // still counts as non-empty, and the mobile field may be empty and is passed as it is.
        if(TextUtils.isEmpty(content)){
            showToast("请输入内容",Toast.LENGTH_SHORT);
            return;
        }
        HttpMethodUtils.postAdvice(getContext(),content,mobile);
    }
}
