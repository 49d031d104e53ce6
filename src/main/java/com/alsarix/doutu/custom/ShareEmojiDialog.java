/*
 * Previews one EmojiBean in a dialog and offers sharing, collecting, saving to the gallery and
 * sending the file through ShareUtil. Set the bean with setDataBean before the first show, because
 * onCreate reads its title, GIF flag, local path and F_Id right away. The WeChat and QQ buttons
 * are gated. VIP users, and non-VIP users for whom AdWatchManager reports a free use today, get
 * the previewed image rendered to a file, compressed and shared; everyone else is sent to
 * VipDialog. Two static helpers share a bean's local file to QQ/Qzone or WeChat without needing a
 * dialog instance.
 */
package com.alsarix.doutu.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.holder.SystemShareHelper;
import com.alsarix.doutu.ui.VipDialog;
import com.alsarix.doutu.util.AdWatchManager;
import com.alsarix.doutu.util.BitmapUtil;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiCollectBean;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.SPUtils;
import com.thl.doutuframe.utils.ShareUtil;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.utils.FileUtil;

import java.io.File;
import java.util.Objects;

import org.litepal.LitePal;

public class ShareEmojiDialog extends Dialog implements View.OnClickListener {
    Activity activity;
    EmojiBean dataBean;
    ImageView iv_pic_show;
    /**
     * Created lazily by creatShareHelper at most once per dialog and reused afterwards.
     */
    private ShareHelper shareHelper = null;

    public ShareEmojiDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ShareEmojiDialog setDataBean(EmojiBean dataBean) {
        this.dataBean = dataBean;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_emoji);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        iv_pic_show = findViewById(R.id.iv_pic_show);
        TextView tv_show_name = findViewById(R.id.tv_show_name);
        // The title is filled in but then hidden with GONE, so it takes no space in the layout.
        tv_show_name.setText(dataBean.getF_Title());
        tv_show_name.setVisibility(View.GONE);
        // isGif() returns a numeric flag. Only 1 makes Glide decode the file as an animated GIF;
        // any other value loads it as a still image.
        if (dataBean.isGif() == 1) {
            Glide.with(activity).asGif().load(dataBean.getLocalPath()).into(iv_pic_show);
        } else {
            Glide.with(activity).load(dataBean.getLocalPath()).into(iv_pic_show);
        }
        findViewById(R.id.iv_dismiss).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_wechat_friends).setOnClickListener(this);
        findViewById(R.id.share_collect).setOnClickListener(this);
        findViewById(R.id.share_save).setOnClickListener(this);
        findViewById(R.id.share_send).setOnClickListener(this);
        // The collect button shows only when no EmojiCollectBean with this F_Id exists, and hides
        // once collected.
        EmojiCollectBean emojiCollectBean = LitePal.where("F_Id=?", dataBean.getF_Id()).findFirst(EmojiCollectBean.class);
        findViewById(R.id.share_collect).setVisibility(emojiCollectBean == null ? View.VISIBLE : View.GONE);
    }

    private boolean getLastAdResult() {
        return SPUtils.getBoolean(activity, "isFirstLaunch", false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.share_wechat) {
            // This branch checks non-VIP first, while the QQ branch below checks VIP first. For
            // the same user, both reach the same share path.
            if (!DouApplication.mContext.isVip()) {
                if (new AdWatchManager(activity).isFreeToday()) {
                    creatShareHelper();
                    // What gets shared is a rendering of the preview ImageView, not the original
                    // file, and it is compressed before it goes to ShareUtil.
                    String saveFile = BitmapUtil.saveViewToFile(activity, iv_pic_show);
                    File compressFile = BitmapUtil.compressFile(saveFile);
                    ShareUtil.shareFile(activity, compressFile);
                } else {
                    intent = new Intent(activity, VipDialog.class);
                    activity.startActivity(intent);
                }
            } else {
                creatShareHelper();
                String saveFile = BitmapUtil.saveViewToFile(activity, iv_pic_show);
                File compressFile = BitmapUtil.compressFile(saveFile);
                ShareUtil.shareFile(activity, compressFile);
            }
        } else if (id == R.id.share_qq) {
            if (DouApplication.mContext.isVip()) {
                creatShareHelper();
                String saveFile = BitmapUtil.saveViewToFile(activity, iv_pic_show);
                File compressFile = BitmapUtil.compressFile(saveFile);
                ShareUtil.shareFile(activity, compressFile);
            } else if (new AdWatchManager(activity).isFreeToday()) {
                creatShareHelper();
                String saveFile = BitmapUtil.saveViewToFile(activity, iv_pic_show);
                File compressFile = BitmapUtil.compressFile(saveFile);
                ShareUtil.shareFile(activity, compressFile);
            } else {
                intent = new Intent(activity, VipDialog.class);
                activity.startActivity(intent);
            }
        } else if (id == R.id.share_wechat_friends) {
            // Unlike the two gated buttons above, this one has no VIP or free-use check. It shares
            // the bean's original local file straight to WeChat.
            shareToWechat(activity, 1, dataBean);
        } else if (id == R.id.share_collect) {
            // Stores a collect copy of the bean and hides the button so it can't be pressed twice
            // in this dialog. The lookup in onCreate keeps the button hidden on later opens.
            EmojiCollectBean bean = EmojiCollectBean.createFromParent(dataBean);
            bean.save();
            v.setVisibility(View.GONE);
            Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.share_save) {
            String suffix = dataBean.isGif() == 1 ? ".gif" : ".jpg";
            // Example: a GIF bean with id 42 is copied to 42.gif in the camera folder, so saving
            // the same bean again targets that same path.
            String destPath = AppFileConfig.getCameraFolder().getAbsolutePath() + File.separator + dataBean.getId() + suffix;
            try {
                FileUtil.copyFile(dataBean.getLocalPath(), destPath);
                Toast.makeText(activity, "表情包已保存至您的相册！", Toast.LENGTH_LONG).show();
                // The media scan runs only after the copy succeeds; a failed copy shows the
                // exception message instead.
                com.thl.utils.BitmapUtil.scanFile(activity, destPath);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.share_send) {
            // Sends the original file unchanged, with no gating or compression.
            ShareUtil.shareFile(activity, new File(dataBean.getLocalPath()));
        } else if (id == R.id.iv_dismiss) {
            dismiss();
        }
    }

    /**
     * When the setting_of_share preference is false, shareType 2 sends the file to QQ through
     * ShareUtil and any other value sends it to Qzone. When it is true, a parameter bundle is
     * built for TencentHelper, with shareType passed unchanged as cflag, and the outcome is shown
     * in a toast.
     */
    public static void ShareToQQ(Activity activity, int shareType, EmojiBean dataBean) {
        if (!PreferenceConfig.getKeyValue("setting_of_share", Boolean.class)) {
            if (shareType == 2) {
                ShareUtil.shareFileToQQ(activity, new File(dataBean.getLocalPath()));
            } else {
                ShareUtil.shareFileQzone(activity, new File(dataBean.getLocalPath()));
            }
        } else {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", dataBean.getLocalPath());
            params.putInt("req_type",/*参数类型 */
                    5);
            params.putString("appName",/*APP名*/ activity.getString(R.string.app_name));
            params.putInt("cflag",/*参数分享类型QZONE 1 QQ 2 */shareType);

            TencentHelper.toTencentShare(activity, params, new TencentListener() {
                @Override
                public void onSuccess(String v) {
                    Toast.makeText(activity, v, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(Exception e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public static void shareToWechat(Activity activity, int shareType, EmojiBean dataBean) {
        // Converts the bean's local file to a Uri with UriUtils and targets the WeChat component
        // directly through SystemShareHelper.
        SystemShareHelper.shareFile(activity, UriUtils.file2Uri(new File(dataBean.getLocalPath())), SystemShareHelper.Client.WeChat.getComponentName());
    }

    /**
     * Only the first call renders the preview to a file and builds the ShareHelper. Later calls
     * return at once, so the helper keeps the file from that first render.
     */
    private void creatShareHelper() {
        if (shareHelper == null) {
            String saveFile = BitmapUtil.saveViewToFile(activity, iv_pic_show);
            shareHelper = new ShareHelper(activity);
            shareHelper.setBitMapInfo(true, saveFile);
        }
    }
}
