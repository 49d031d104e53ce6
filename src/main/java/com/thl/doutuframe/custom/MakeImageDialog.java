/*
 * A full-screen dialog that lets the user write a caption over an emoji, recolor it, change its
 * font and move it with gestures, then encode the content area to a JPEG. The input text is
 * mirrored into tv_show_name, the overlay label inside rl_content, and color and typeface changes
 * are applied to both views. setDataBean must be called before show, since onCreate reads the
 * bean's title and image URL. On confirm, storage permissions are requested and BitmapUtils
 * renders rl_content with the bean's local file into the cache. On success the bean is saved as an
 * EmojiMakeBean and passed to the listener, which must be set by then.
 */
package com.thl.doutuframe.custom;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import tino.library.gesture.GestureViewBinder;

public class MakeImageDialog extends Dialog implements View.OnClickListener {
    ImageView iv_pic_show;
    EditText et_input_content;
    /**
     * The caption drawn over the picture; it is what ends up in the rendered image.
     */
    TextView tv_show_name;
    BaseAppActivity activity;
    Button bt_confirm;
    OnEmojiMakeListener listener;
    EmojiBean dataBean;
    RelativeLayout rl_content;

    public MakeImageDialog(BaseAppActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public MakeImageDialog setDataBean(EmojiBean dataBean) {
        this.dataBean = dataBean;
        return this;
    }

    public MakeImageDialog setListener(OnEmojiMakeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.dialog_make_image);
        iv_pic_show = findViewById(R.id.iv_pic_show);
        rl_content = findViewById(R.id.rl_content);
        et_input_content = findViewById(R.id.et_input_content);
        tv_show_name = findViewById(R.id.tv_show_name);
        bt_confirm = findViewById(R.id.bt_confirm);
        // The label is set directly because the watcher that mirrors the input is only attached
        // afterwards, so the setText on the next line does not reach it.
        tv_show_name.setText(dataBean.getF_Title());
        et_input_content.setText(dataBean.getF_Title());
        Glide.with(activity).load(dataBean.getF_OutUrls()).into(iv_pic_show);
        ColorTagImageView colorTagImageView = findViewById(R.id.color_tag);

        colorTagImageView.setListener((int color) -> {
            et_input_content.setTextColor(color);
            tv_show_name.setTextColor(color);
        });
        et_input_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit replaces the whole label text, so the overlay always equals the
                // input.
                tv_show_name.setText(s.toString());
            }
        });
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        // Binds gesture handling from GestureViewBinder to the label inside rl_content, so the
        // user can reposition the caption before encoding.
        GestureViewBinder.bind(rl_content, tv_show_name);
        et_input_content.requestFocus();
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Both dimensions are MATCH_PARENT, so unlike the GIF dialog this one fills the window.
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(this.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        Objects.requireNonNull(this.getWindow()).setAttributes(params);
    }

    /**
     * Runs only after both storage permissions are granted. The bean is flagged as a non-GIF,
     * which makes shareToWechat send it as an image, and the output goes straight into the cache
     * directory, e.g. emoji_123.jpg. Both encoder callbacks hide the loading view.
     */
    private void encodeBitmap() {
        PermissionHelper.requestPermission(activity.getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                activity.loadingView.showLoading("正在合成图片");
                dataBean.setGif(0);
                String target = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".jpg";
                BitmapUtils.saveEncodeFile2(activity, dataBean.getLocalPath(), target, rl_content, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String path, boolean isGif) {
                        // The title is taken from the input only after a successful encode and
                        // without an empty check, so an empty input stores an empty title.
                        dataBean.setF_Title(et_input_content.getText().toString());
                        // Points the bean at the rendered JPEG rather than the source file.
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
        int id = view.getId();
        if (id == R.id.bt_confirm) {
            // Takes focus away from the EditText before rl_content is rendered.
            bt_confirm.requestFocus();
            encodeBitmap();
        } else if (id == R.id.iv_cancel) {
            dismiss();
        } else {//点击字体
            // Other views routed here are cast to TextView and their typeface is copied to both
            // the input and the overlay; a non-TextView throws ClassCastException.
            et_input_content.setTypeface(((TextView) view).getTypeface());
            tv_show_name.setTypeface(((TextView) view).getTypeface());

        }
    }
}
