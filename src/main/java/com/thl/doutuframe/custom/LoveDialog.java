/*
 * A dialog that shows the dialog_love layout with a close icon and an advert loaded into its
 * bottom container. The constructor creates an InterBannerAdvertHelper for the first advert found
 * at the "neirong1" location. onCreate binds the views and then starts loading the advert, whose
 * view is attached once the helper reports success.
 */
package com.thl.doutuframe.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.doutuframe.R;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.Objects;

public class LoveDialog extends Dialog {

    private Context mContext;
    private static final String TAG = "LoveDialog";
    private InterBannerAdvertHelper advertHelper;
    private RelativeLayout mRlBottom;

    public LoveDialog(Context context) {
        super(context);
        this.mContext = context;
        // The context is cast to AppCompatActivity, so this dialog can only be built from such an
        // activity; any other context throws ClassCastException here.
        this.advertHelper = new InterBannerAdvertHelper((AppCompatActivity) this.mContext,
                AdvertUtils.searchFirstAdvertByLocation("neirong1"));
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.dialog_love);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.findViewById(R.id.iv_cancel).setOnClickListener((v) -> LoveDialog.this.dismiss());
        // mRlBottom must be assigned before initBottomView, which passes it to the helper.
        mRlBottom = findViewById(R.id.rl_bottom);
        initBottomView();

    }


    private void initBottomView() {
        // The listener is set before initAdvert so the success callback is registered before
        // loading begins; click and dismiss events are ignored.
        advertHelper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
            @Override
            public void advertClick() {

            }

            @Override
            public void advertDismiss() {

            }

            @Override
            public void initSuccess(View view) {
                advertHelper.showAdvert(mRlBottom, view);
            }
        });
        advertHelper.initAdvert(mRlBottom);
    }

}
