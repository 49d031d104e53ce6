/*
 * Lets the user write text over an image and save the result as a GIF after an ad video. Here the
 * coloured, draggable text is the EditText itself, not a separate overlay. The preview loads the
 * bean's F_OutUrls, while encoding reads its local path. The title-bar click runs ShowAdVideoUtil
 * first. Only its onSuccess callback saves the title and calls encodeGif, which needs storage
 * permission before it renders rlContent, stores an EmojiMakeBean and opens the share dialog.
 */
package com.alsarix.doutu.ui;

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
import java.util.List;

import tino.library.gesture.GestureViewBinder;

public class MakeGIfActivity extends BaseAppActivity {
    MultiRadioGroup radio_group;
    RecyclerView recyclerView;
    LinearLayout ll_content;

    EmojiBean dataBean;
    RecyclerAdapter adapter;
    private EditText etInputContent;
    private ImageView ivPicShow;
    private ColorSelectImageView colorTag;
    private ColorSelectImageView color_shadow;
    private RelativeLayout rlContent;

    /**
     * A null bean opens nothing. Otherwise the bean goes under key_common for initParams to read
     * back.
     */
    public static void openActivity(Context context, EmojiBean emojiBean) {
        if (emojiBean != null) {
            Intent intent = new Intent(context, MakeGIfActivity.class);
            intent.putExtra("key_common", emojiBean);
            context.startActivity(intent);
        }
    }


    @Override
    protected void initParams(Intent intent) {
        dataBean = (EmojiBean) intent.getSerializableExtra("key_common");

    }

    @Override
    public void initData() {
        // The preview comes from the F_OutUrls field, while encodeGif reads getLocalPath as its
        // source.
        Glide.with(this)
                .load(dataBean.getF_OutUrls())
                .into(ivPicShow);
        colorTag.setListener(color -> {
            etInputContent.setTextColor(color);
        });
        // The shadow radius is fixed at 5, so every colour pick shows a shadow at once; no switch
        // is read on this screen.
        color_shadow.setListener(color -> {
            etInputContent.setShadowLayer(5,0,0,color);
        });
        etInputContent.setText(dataBean.getF_Title());
        // Focus goes to the input so the user can type at once.
        etInputContent.requestFocus();
        // Starts on the colour tab, the same way as the emoji screen.
        onClick(findViewById(R.id.main_rb_color));
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("文字选择", true, "生成");
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        radio_group = findViewById(R.id.radio_group);
        findViewById(R.id.main_rb_color).setOnClickListener(this);
        findViewById(R.id.main_rb_style).setOnClickListener(this);
        ll_content = findViewById(R.id.ll_content);
        recyclerView = findViewById(R.id.recycler_view);
        ivPicShow = findViewById(R.id.iv_pic_show);
        etInputContent = findViewById(R.id.et_input_content);
        colorTag = findViewById(R.id.color_tag);
        color_shadow = findViewById(R.id.color_shadow);
        rlContent = findViewById(R.id.rl_content);
        // Two-column grid for the style tab, starting with an empty holder list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        adapter = new RecyclerAdapter(this, dataHolders);

        recyclerView.setAdapter(adapter);
        //开启手势拖拽
        GestureViewBinder.bind(rlContent, etInputContent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pub_title_menu) {
            // Gated on the ad video: unless it reports success, the title is not updated and
            // nothing is encoded.
            ShowAdVideoUtil.showAdVideo(this, new ShowAdVideoUtil.AdVideoListener() {
                @Override
                public void onSuccess() {
                    // An empty input keeps the bean's existing title instead of clearing it.
                    if (!TextUtils.isEmpty(etInputContent.getText().toString())) {
                        dataBean.setF_Title(etInputContent.getText().toString());
                    }
                    encodeGif();
                }
            });
        } else {
            // The style tab shows the grid; any other id shows the colour panel.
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

    @Override
    public int thisLayoutResourceId() {
        // Reuses MakeEmojiActivity's layout, so the ids looked up here must stay in it.
        return R.layout.activity_make_emoji;
    }

    private void encodeGif() {
        PermissionHelper.requestPermission(getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                loadingView.showLoading("正在合成动图");
                // Marks dataBean as a GIF before the copy, so the saved record carries flag 1.
                dataBean.setGif(1);
                // The millisecond timestamp keeps each output name distinct in the cache
                // directory.
                String fileName = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".gif";
                BitmapUtils.saveEncodeFile2(MakeGIfActivity.this, dataBean.getLocalPath(), fileName, rlContent, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String filePath, boolean isGif) {
                        // The saved record and the share dialog get the result path. dataBean
                        // keeps the source, so the next run starts from it again.
                        EmojiMakeBean emojiMakeBean = EmojiMakeBean.createFromParent(dataBean);
                        emojiMakeBean.setLocalPath(filePath);
                        emojiMakeBean.save();
                        new ShareEmojiDialog(MakeGIfActivity.this)
                                .setDataBean(emojiMakeBean)
                                .show();
                        // The loading view is hidden only after the dialog is shown; on failure it
                        // is hidden after the toast.
                        loadingView.hideLoading();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        showToast(e.getMessage(), Toast.LENGTH_LONG);
                        loadingView.hideLoading();
                    }
                });
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

    }
}
