/*
 * Lets the user place editable, draggable text over an emoji image and save the combined picture.
 * The EmojiBean that openActivity puts in the intent supplies the image path, the GIF flag and the
 * starting title. initData uses views that initializeView looks up, so initializeView must run
 * first. The colour pickers, the shadow switch and the input box update tv_input_content live.
 * They share shadowColor and shadowRadius, so each change keeps the other shadow setting. The
 * title-bar button renders rlContent with the source file as a GIF or JPG, stores an EmojiMakeBean
 * and opens a share dialog.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.ColorSelectImageView;
import com.alsarix.doutu.custom.MultiRadioGroup;
import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.suke.widget.SwitchButton;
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

public class MakeEmojiActivity extends BaseAppActivity {
    MultiRadioGroup radio_group;
    RecyclerView recyclerView;
    LinearLayout ll_content;
    private TextView tv_input_content;
    EmojiBean dataBean;
    RecyclerAdapter adapter;
    private EditText etInputContent;
    private ImageView ivPicShow;
    private ColorSelectImageView colorTag;
    private ColorSelectImageView color_shadow;
    private SwitchButton tb_shadow_open;
    private RelativeLayout rlContent;
    View view_color_text;
    View view_color_shadow;
    /**
     * Colour and radius are kept in fields because setShadowLayer takes both at once. The colour
     * picker and the switch each change one of them and reapply both. A radius of 0 means no
     * shadow is drawn.
     */
    int shadowColor = 0;
    int shadowRadius = 0;
    private Boolean isselect = false;

    /**
     * A null emojiBean opens nothing. Otherwise the bean travels as a Serializable under
     * key_common, which initParams reads back.
     */
    public static void openActivity(Context context, EmojiBean emojiBean) {
        if (emojiBean != null) {
            Intent intent = new Intent(context, MakeEmojiActivity.class);
            intent.putExtra("key_common", emojiBean);
            context.startActivity(intent);
        }
    }

    @Override
    protected void initParams(Intent intent) {
        // openActivity only starts this screen with a non-null bean under this key. Later methods
        // use dataBean without null checks.
        dataBean = (EmojiBean) intent.getSerializableExtra("key_common");

    }

    @Override
    public void initData() {
        // A flag of 1 loads the file through Glide's asGif as an animation; any other value loads
        // it as a still image.
        if (dataBean.isGif() == 1) {
            Glide.with(this)
                    .asGif()
                    .load(dataBean.getLocalPath())
                    .into(ivPicShow);
        } else {
            Glide.with(this)
                    .load(dataBean.getLocalPath())
                    .into(ivPicShow);
        }

        // The text colour picker updates both the preview swatch and the overlay text.
        colorTag.setListener(color -> {
            view_color_text.setBackgroundColor(color);
            tv_input_content.setTextColor(color);
        });
        // The colour is stored before it is reapplied so that a later switch toggle uses it. While
        // the switch is off, shadowRadius is still 0, so a pick shows only in the swatch until the
        // switch is turned on.
        color_shadow.setListener(color -> {
            shadowColor = color;
            view_color_shadow.setBackgroundColor(color);
            tv_input_content.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        });
        // Both the overlay and the input start from the bean's title; after that, the TextWatcher
        // keeps them in step.
        tv_input_content.setText(dataBean.getF_Title());
        etInputContent.setText(dataBean.getF_Title());

        // Passing the colour tab's view through onClick checks that tab and shows the colour panel
        // as the starting state.
        onClick(findViewById(R.id.main_rb_color));
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("文字选择", true, "生成");
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        tv_input_content = findViewById(R.id.tv_input_content);
        tb_shadow_open = findViewById(R.id.tb_shadow_open);
        radio_group = findViewById(R.id.radio_group);

        view_color_text = findViewById(R.id.view_color_text);
        view_color_shadow = findViewById(R.id.view_color_shadow);
        findViewById(R.id.main_rb_color).setOnClickListener(this);
        findViewById(R.id.main_rb_style).setOnClickListener(this);
        ll_content = findViewById(R.id.ll_content);
        recyclerView = findViewById(R.id.recycler_view);
        ivPicShow = findViewById(R.id.iv_pic_show);
        etInputContent = findViewById(R.id.et_input_content);
        colorTag = findViewById(R.id.color_tag);
        color_shadow = findViewById(R.id.color_shadow);
        rlContent = findViewById(R.id.rl_content);
        // Only afterTextChanged acts: each edit replaces the overlay with the full current input,
        // including when the input is cleared.
        etInputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_input_content.setText(s.toString());
            }
        });
        // Two-column grid for the style tab; the adapter starts with an empty holder list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        adapter = new RecyclerAdapter(this, dataHolders);

        recyclerView.setAdapter(adapter);
        tb_shadow_open.setOnCheckedChangeListener((view, isChecked) -> {
            // Checked gives radius 5 with the stored colour. Unchecked sets radius 0, which
            // removes the shadow but keeps shadowColor for the next time the switch is turned on.
            shadowRadius = isChecked ? 5 : 0;
            tv_input_content.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        });
        //开启手势拖拽
        GestureViewBinder.bind(rlContent, tv_input_content);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title-bar button picks the encoder from the bean's GIF flag. Every other click is
        // treated as a tab id and passed to radio_group.check, so any new clickable view routed
        // here needs its own branch.
        if (id == R.id.pub_title_menu) {
            if (!TextUtils.isEmpty(etInputContent.getText().toString())) {
                dataBean.setF_Title(etInputContent.getText().toString());
            }
            if (dataBean.isGif() == 1) {
                encodeGif();
            } else {
                encodeBitmap();
            }
        } else {
            // The style tab shows the grid and hides the colour panel; any other id does the
            // reverse.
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

    /**
     * Runs only after storage read and write permissions are granted. The cache file name carries
     * the current time in milliseconds, so repeated saves get distinct names. rlContent, the
     * container holding the image and the draggable text, is passed along with the source path.
     */
    private void encodeGif() {
        PermissionHelper.requestPermission(getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                loadingView.showLoading("正在合成动图");
                String fileName = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".gif";
                BitmapUtils.saveEncodeFile2(MakeEmojiActivity.this, dataBean.getLocalPath(), fileName, rlContent, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String filePath, boolean isGif) {
                        // The spinner is closed before the record is saved and the dialog opens.
                        loadingView.hideLoading();
                        // The saved record and the share dialog get the composed file. dataBean
                        // keeps the source, so the next run starts from it again.
                        EmojiMakeBean emojiMakeBean = EmojiMakeBean.createFromParent(dataBean);
                        emojiMakeBean.setLocalPath(filePath);
                        emojiMakeBean.save();
                        new ShareEmojiDialog(MakeEmojiActivity.this)
                                .setDataBean(emojiMakeBean)
                                .show();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // On failure the loading view is hidden and the exception message is
                        // shown; no record is saved.
                        loadingView.hideLoading();
                        showToast(e.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void encodeBitmap() {
        PermissionHelper.requestPermission(getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                loadingView.showLoading("正在合成图片");
                // Sets the flag to 0 on dataBean itself before the copy is made, so both the saved
                // record and dataBean carry the still-image value afterwards.
                dataBean.setGif(0);
                String fileName = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".jpg";
                BitmapUtils.saveEncodeFile2(MakeEmojiActivity.this, dataBean.getLocalPath(), fileName, rlContent, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String filePath, boolean isGif) {
                        loadingView.hideLoading();
                        // An empty input keeps the bean's existing title here too.
                        if (!TextUtils.isEmpty(etInputContent.getText().toString())) {
                            dataBean.setF_Title(etInputContent.getText().toString());
                        }
                        EmojiMakeBean emojiMakeBean = EmojiMakeBean.createFromParent(dataBean);
                        emojiMakeBean.setLocalPath(filePath);
                        emojiMakeBean.save();
                        new ShareEmojiDialog(MakeEmojiActivity.this)
                                .setDataBean(emojiMakeBean)
                                .show();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        loadingView.hideLoading();
                        showToast(e.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Same layout as MakeGIfActivity, so view ids used by either screen must exist in it.
     */
    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_make_emoji;
    }
}
