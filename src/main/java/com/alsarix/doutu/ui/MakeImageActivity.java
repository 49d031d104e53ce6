/*
 * Lets the user edit a caption placed over an emoji image, with pickers for text colour and glow
 * colour, then renders rlContent into a new JPEG. The EmojiBean from key_common supplies the image
 * URL, the starting title and the local source path. The generate action waits for an ad video,
 * then asks for storage permissions, renders, saves the result as an EmojiMakeBean and opens a
 * share dialog. The two radio buttons switch the lower panel between the style grid and the colour
 * panel.
 */
package com.alsarix.doutu.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.ColorSelectImageView;
import com.alsarix.doutu.custom.MultiRadioGroup;
import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.alsarix.doutu.custom.ShowAdVideoUtil;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiMakeBean;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.encodeutls.BitmapUtils;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;

import java.io.File;
import java.util.ArrayList;

import tino.library.gesture.GestureViewBinder;

/**
 * 添加文字，设置字体颜色和 大小
 */
public class MakeImageActivity extends BaseAppActivity {
    MultiRadioGroup radio_group;

    RecyclerView recyclerView;
    LinearLayout ll_content;
    /**
     * Source emoji. Its title is overwritten by the typed text before each render; its local path
     * stays the render source.
     */
    EmojiBean dataBean;
    RecyclerAdapter adapter;
    private ImageView ivPicShow;
    private ColorSelectImageView colorTag;
    private ColorSelectImageView color_shadow;
    private EditText etInputContent;
    private RelativeLayout rlContent;

    /**
     * Starts nothing for a null bean, so screens opened through this method always have dataBean
     * set.
     */
    public static void openActivity(Context context, EmojiBean extra) {
        if (null != extra) {
            Intent intent = new Intent(context, MakeImageActivity.class);
            intent.putExtra("key_common", extra);
            context.startActivity(intent);
        }
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_make_emoji;
    }

    @Override
    protected void initParams(Intent intent) {
        dataBean = (EmojiBean) intent.getSerializableExtra("key_common");
    }

    @Override
    public void initData() {
        // The preview loads from the remote URL, while the render later reads getLocalPath.
        Glide.with(this).load(dataBean.getF_OutUrls()).into(ivPicShow);
        colorTag.setListener(color -> etInputContent.setTextColor(color));
        // A shadow radius of 5 with zero offset spreads the chosen colour evenly around the text
        // as a halo.
        color_shadow.setListener(color -> etInputContent.setShadowLayer(5, 0, 0, color));
        etInputContent.setText(dataBean.getF_Title());
        etInputContent.requestFocus();
        // Calls onClick directly so the colour panel is open by default.
        onClick(findViewById(R.id.main_rb_color));
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("文字选择", true, "生成");
        //自定义沉浸式状态栏
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        radio_group = (MultiRadioGroup) findViewById(R.id.radio_group);//多个RadioGroup
        findViewById(R.id.main_rb_color).setOnClickListener(this);
        findViewById(R.id.main_rb_style).setOnClickListener(this);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ivPicShow = (ImageView) findViewById(R.id.iv_pic_show);
        etInputContent = (EditText) findViewById(R.id.et_input_content);
        colorTag = (ColorSelectImageView) findViewById(R.id.color_tag);
        color_shadow = (ColorSelectImageView) findViewById(R.id.color_shadow);
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        // The style grid has two columns and starts with an empty holder list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ArrayList<RecyclerDataHolder> list = new ArrayList<>();
        adapter = new RecyclerAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // rlContent is both the gesture area for the text field and the view drawn into the saved
        // image.
        GestureViewBinder.bind(rlContent, etInputContent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pub_title_menu) {
            // Generation runs only after the ad video reports success; non-empty typed text
            // replaces the title first.
            ShowAdVideoUtil.showAdVideo(this, new ShowAdVideoUtil.AdVideoListener() {
                @Override
                public void onSuccess() {
                    if (!TextUtils.isEmpty(etInputContent.getText().toString())) {
                        dataBean.setF_Title(etInputContent.getText().toString());
                    }
                    encodeBitmap();
                }
            });
        } else {
            // Any other clicked id is treated as a tab: it is checked in the group and decides
            // which panel is visible.
            radio_group.check(id);
            if (id == R.id.main_rb_style) {
                recyclerView.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
            }
        }
    }

    private void encodeBitmap() {
        // Rendering starts only after both storage permissions are granted.
        PermissionHelper.requestPermission(getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                loadingView.showLoading("正在合成图片");
                // Marks the output as a still image, matching the .jpg file written below.
                dataBean.setGif(0);
                // The output is named with an emoji_ prefix plus a millisecond timestamp, inside
                // the cache directory.
                String newFilePath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".jpg";
                // Draws rlContent over the image at getLocalPath into newFilePath; the path
                // returned to the callback is the one stored.
                BitmapUtils.saveEncodeFile2(MakeImageActivity.this, dataBean.getLocalPath(), newFilePath, rlContent, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String path, boolean isGif) {
                        if (!TextUtils.isEmpty(etInputContent.getText().toString())) {
                            dataBean.setF_Title(etInputContent.getText().toString());
                        }
                        // dataBean keeps the source, so the next run starts from it again.
                        EmojiMakeBean emojiMakeBean = EmojiMakeBean.createFromParent(dataBean);
                        // The derived record points at the rendered file, and it is saved before
                        // the share dialog opens.
                        emojiMakeBean.setLocalPath(path);
                        emojiMakeBean.save();
                        new ShareEmojiDialog(MakeImageActivity.this).setDataBean(emojiMakeBean).show();
                        loadingView.hideLoading();
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        // On failure the exception message is shown and the loading view is
                        // hidden, leaving dataBean's title as already updated.
                        showToast(exception.getMessage(), Toast.LENGTH_LONG);
                        loadingView.hideLoading();
                    }
                });

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
