/*
 * Saves a head image to the camera folder as soon as the dialog is created and asks the media
 * scanner to index it. It then records the saved path on the given HeadBean and persists that
 * bean. Both buttons close the dialog and finish the host activity. Call setHeadBitmap and setBean
 * before the first show(), since onCreate uses both fields directly.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.HomeActivity;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.utils.BitmapUtil;

import java.io.File;
import java.util.Objects;

public class SaveHeadDialog extends Dialog implements View.OnClickListener {
    Activity mActivity;
    Bitmap headBitmap;
    HeadBean bean;

    public SaveHeadDialog setHeadBitmap(Bitmap headBitmap) {
        this.headBitmap = headBitmap;
        return this;
    }

    public SaveHeadDialog setBean(HeadBean bean) {
        this.bean = bean;
        return this;
    }

    public SaveHeadDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_save_head);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        // The file name is the current time in milliseconds plus .jpg, so separate saves normally
        // get distinct names instead of overwriting an earlier image.
        String saveFilePath= AppFileConfig.getCameraFolder().getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg";
        BitmapUtil.saveBitmapAsFile(headBitmap,saveFilePath);//保存bitmap
        BitmapUtil.scanFile(mActivity,saveFilePath);//通知相册扫描该文件
        bean.setLocalPath(saveFilePath);
        bean.save();

    }

    @Override
    public void onClick(View v) {
        // Cancel also starts HomeActivity before the host activity finishes; confirm only closes
        // the dialog and the activity.
        if(v.getId() == R.id.bt_cancel){
            mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
        }
        dismiss();
        mActivity.finish();
    }
}
