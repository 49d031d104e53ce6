/*
 * Lets the user preview the selected images as a timed slideshow and turn them into a GIF.
 * openActivity refuses a null or empty selection and passes the paths under "key_common".
 * initParams reads them back, and initData shows the first image and swaps imagePaths for the
 * rescaled copies from BitmapUtils. The seek bar sets the shared interval, which both the preview
 * playback and the GIF encoding started from the title-bar menu use. A finished GIF is handed to
 * EmojiHelper.
 */
package com.alsarix.doutu.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alsarix.doutu.R;
import com.alsarix.doutu.helper.EmojiHelper;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.encodeutls.BitmapUtils;
import com.thl.framework.statusbar.StatusBarTransluteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageParseActivity extends BaseAppActivity {
    private ImageView iv_pic_show;
    private ImageView iv_start_video;
    List<String> imagePaths;
    private SeekBar seekbar;
    /**
     * The seek bar runs from 1 to 3. The default interval of 300 ms matches the starting progress
     * of minValue.
     */
    private int maxValue = 3;
    private int minValue = 1;
    private String newFilePath;
    int interval = 300;
    int position;

    public static void openActivity(BaseAppActivity context, ArrayList<String> selectImages) {
        if (selectImages == null || selectImages.isEmpty()) {
            context.showToast("请选择图片", Toast.LENGTH_SHORT);
            return;
        }
        //有选中图片，进入调整页面
        Intent intent = new Intent(context, ImageParseActivity.class);
        intent.putExtra("key_common", selectImages);
        context.startActivity(intent);
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_image_parse;
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("图片选择", true, "下一步");
        StatusBarTransluteUtils.newInstance(this)
                .setStatusBarTransparent()
                .setTextBlack(true);
        iv_pic_show = findViewById(R.id.iv_pic_show);
        iv_start_video = findViewById(R.id.iv_start_video);
        iv_start_video.setOnClickListener(this);

        seekbar = findViewById(R.id.seekbar);
        seekbar.setMin(minValue);
        seekbar.setMax(maxValue);
        seekbar.setProgress(minValue);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // interval = (4 - progress) * 100, so progress 1 gives 300 ms, 2 gives 200 ms and
                // 3 gives 100 ms. Moving the bar right makes frames faster.
                interval = ((maxValue + 1) - progress) * 100;
                Log.e("ImageParseActivity", "===progress:" + progress + "===interval:" + interval);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initParams(Intent intent) {
        imagePaths = intent.getStringArrayListExtra("key_common");
    }

    @Override
    public void initData() {
        Glide.with(iv_pic_show)
                .load(imagePaths.get(0))
                .into(iv_pic_show);
        loadingView.showLoading("正在调整图片。。");
        BitmapUtils.scaleImageToImage(this, imagePaths, new BitmapUtils.OnVideoParseListener() {
            @Override
            public void onSuccess(List<String> imageList) {
                // On success, both preview and GIF use the rescaled paths. On failure, the
                // original paths stay in place.
                imagePaths = imageList;
                loadingView.hideLoading();
            }

            @Override
            public void onFailed(Exception e) {
                showToast("解析失败！", Toast.LENGTH_SHORT);
                loadingView.hideLoading();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_start_video) {
            position = 0;
            // The value rises linearly from 0 to n over n * interval ms, so it passes each whole
            // number once per frame period. position counts the frames shown so far.
            ValueAnimator animator = ValueAnimator.ofFloat(0, imagePaths.size());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Example with 3 images at 200 ms: near 200 ms image 1 shows and near 400 ms
                    // image 2. At 600 ms position reaches 3, which equals the size, so image 0 is
                    // shown again and the play button comes back.
                    if (value - position >= 1) {
                        position++;
                        if (position == imagePaths.size()) {
                            iv_start_video.setVisibility(View.VISIBLE);
                            Glide.with(iv_pic_show)
                                    .load(imagePaths.get(0))
                                    .into(iv_pic_show);
                        } else {
                            Glide.with(iv_pic_show)
                                    .load(imagePaths.get(position))
                                    .into(iv_pic_show);
                        }
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(imagePaths.size() * interval);
            animator.start();
            // The play button is hidden while the animation runs and made visible again by the
            // final frame update.
            iv_start_video.setVisibility(View.GONE);
        } else if (v.getId() == R.id.pub_title_menu) {
            //创建一个l临时文件
            newFilePath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".gif";
            loadingView.showLoading("正在转gif");
            // Uses the same interval as the preview, so the GIF plays at the speed the user just
            // previewed.
            BitmapUtils.parseImageToGif(this, imagePaths, newFilePath, interval, new BitmapUtils.OnFileListener() {
                @Override
                public void onSuccess(String path, boolean isGif) {
                    showToast("图片转gif成功", Toast.LENGTH_LONG);
                    loadingView.hideLoading();
                    EmojiHelper.dealEmoji(ImageParseActivity.this,path);
                }

                @Override
                public void onFailed(Exception e) {
                    showToast(e.getMessage(), Toast.LENGTH_LONG);
                    loadingView.hideLoading();
                }
            });
        }
    }
}
