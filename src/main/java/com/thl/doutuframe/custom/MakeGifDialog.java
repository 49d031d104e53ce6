/*
 * A dialog that lets the user retitle an emoji, recolor and change the font of the input text, and
 * then encode the content area as a GIF. setDataBean must be called before show, because onCreate
 * reads the bean's image URL and title. On confirm the title is copied from the input, storage
 * permissions are requested, and BitmapUtils renders rl_content together with the bean's local
 * file into a new GIF in the cache. On success the bean is marked as a GIF, saved as an
 * EmojiMakeBean record and passed to the listener, which must be set by then since it is called
 * without a null check.
 */
package com.thl.doutuframe.custom;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.thl.doutuframe.R;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiMakeBean;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.encodeutls.BitmapUtils;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;

import java.io.File;
import java.util.Objects;

public class MakeGifDialog extends Dialog implements View.OnClickListener {
    ImageView iv_pic_show;
    EditText et_input_content;
    BaseAppActivity activity;
    Button bt_confirm;
    EmojiBean dataBean;
    OnEmojiMakeListener listener;
    RelativeLayout rl_content;

    public MakeGifDialog(BaseAppActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public MakeGifDialog setDataBean(EmojiBean dataBean) {
        this.dataBean = dataBean;
        return this;
    }

    public MakeGifDialog setListener(OnEmojiMakeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.dialog_make_gif);
        bt_confirm = findViewById(R.id.bt_confirm);
        iv_pic_show = findViewById(R.id.iv_pic_show);
        rl_content = findViewById(R.id.rl_content);
        et_input_content = findViewById(R.id.et_input_content);
        // Previews the remote image from F_OutUrls; encoding uses getLocalPath instead.
        Glide.with(activity).load(dataBean.getF_OutUrls()).into(iv_pic_show);
        ColorTagImageView colorTagImageView = findViewById(R.id.color_tag);
        // Picking a color only changes the input's text color; that styling reaches the output
        // through the rendered rl_content.
        colorTagImageView.setListener((int color) -> {
            et_input_content.setTextColor(color);
        });
        et_input_content.setText(dataBean.getF_Title());
        et_input_content.requestFocus();
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // getDimension returns a float pixel size that the cast truncates, e.g. 460.7 becomes 460.
        params.width = (int) getContext().getResources().getDimension(R.dimen.x460);
        Objects.requireNonNull(this.getWindow()).setGravity(Gravity.CENTER);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(this.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        Objects.requireNonNull(this.getWindow()).setAttributes(params);
    }

    /**
     * Nothing runs until both storage permissions are granted. The loading view is shown only on
     * that path, and each encoder callback hides it again. The file name carries the current
     * millisecond time, e.g. emoji_123.gif, so successive encodes do not overwrite each other.
     */
    private void encodeGif() {
        PermissionHelper.requestPermission(activity.getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                activity.loadingView.showLoading("正在合成动图");
                // Sets the flag that shareToWechat in ShareEmojiDialog checks to send the file as
                // an emoji rather than an image.
                dataBean.setGif(1);
                String target = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "doutu" + File.separator + "pic" + File.separator + "emoji_" + System.currentTimeMillis() + ".gif";
                BitmapUtils.saveEncodeFile2(activity, dataBean.getLocalPath(), target, rl_content, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String path, boolean isGif) {
                        // The bean now points at the encoded GIF instead of the source file before
                        // it is saved and handed on.
                        dataBean.setLocalPath(path);
                        EmojiMakeBean.createFromParent(dataBean).save();
                        listener.onSuccess(dataBean);
                        activity.loadingView.hideLoading();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                        activity.loadingView.hideLoading();
                    }
                });
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.bt_confirm) {

            // An empty input keeps the bean's existing title rather than clearing it.
            if (!TextUtils.isEmpty(et_input_content.getText().toString())) {
                dataBean.setF_Title(et_input_content.getText().toString());
            }
            // Takes focus away from the EditText before rl_content is handed to the encoder.
            bt_confirm.requestFocus();
            encodeGif();


        } else {//点击字体
            // Any other view routed here is treated as a font sample: it is cast to TextView, so a
            // non-TextView would throw ClassCastException.
            et_input_content.setTypeface(((TextView) view).getTypeface());

        }
    }
}
