/*
 * Previews a short video and turns it into a GIF. openActivity accepts only a URI whose duration
 * is at most 15 seconds. On open, a muted MediaPlayer draws into the VideoView's surface, while
 * BitmapUtils splits the video into frame images shown in a horizontal list. The title-bar menu
 * writes a GIF into the cache directory and hands it to EmojiHelper. It builds the GIF from the
 * extracted frames when they exist, or else straight from the video. The prepared and playOnResume
 * flags, together with the lifecycle methods, keep playback and the start icon in step.
 */
package com.alsarix.doutu.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.holder.FrameDataHolder;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.encodeutls.BitmapUtils;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoParseActivity extends BaseAppActivity {
    /**
     * Holds one FrameDataHolder per extracted frame.
     */
    RecyclerView recyclerView;
    RecyclerAdapter adapter;
    private SurfaceHolder holder;
    private MediaPlayer player;
    Uri uri;
    private ImageView iv_start_video;
    private VideoView vv_video;
    /** The player can start only once prepared; playOnResume restarts what onPause paused. */
    private boolean prepared, playOnResume;

    /**
     * Stays null until frame extraction succeeds. onClick uses null to choose the direct
     * video-to-GIF path.
     */
    List<String> imagePaths;

    /**
     * Reads the duration metadata in milliseconds. For example, 15000 passes, while 15001 shows a
     * toast and opens nothing. A null URI does nothing at all.
     */
    public static void openActivity(BaseAppActivity context, Uri uri) {
        if (uri != null) {
            MediaMetadataRetriever mmr =new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            long duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (duration > 15 * 1000) {
                context.showToast("注：只支持15秒的动画哦", Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(context, VideoParseActivity.class);
            intent.putExtra("key_common", uri);
            context.startActivity(intent);
        }
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_video_parse;
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("视频选择", true, "下一步");
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new RecyclerAdapter(this);
        recyclerView.setAdapter(adapter);

        iv_start_video = findViewById(R.id.iv_start_video);
        iv_start_video.setOnClickListener(this);
        vv_video = findViewById(R.id.vv_video);
        vv_video.setOnClickListener(this);
        holder = vv_video.getHolder();
        // The MediaPlayer gets the VideoView's surface as its display once that surface is
        // created.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        holder.setKeepScreenOn(true);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback is muted, and starts as soon as preparation completes.
                mp.setVolume(0, 0);
                prepared = true;
                switchVideo(true);
            }
        });
    }

    @Override
    protected void initParams(Intent intent) {
        uri = intent.getParcelableExtra("key_common");
    }

    @Override
    public void initData() {
        try {
            player.setDataSource(this, uri);
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.setLooping(false);
            // An IOException here is only logged. prepared then stays false, so switchVideo(true)
            // never starts the player.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The loading view stays up until frame extraction succeeds or fails. Both callbacks hide
        // it.
        loadingView.showLoading("正在逐帧解析图片");
        BitmapUtils.parseVideoToImage(VideoParseActivity.this, uri, new BitmapUtils.OnVideoParseListener() {
            @Override
            public void onSuccess(List<String> imagePaths) {
                VideoParseActivity.this.imagePaths = imagePaths;
                List<RecyclerDataHolder> list = new ArrayList<>();
                for (String path : VideoParseActivity.this.imagePaths) {
                    list.add(new FrameDataHolder(path));
                }
                adapter.setDataHolders(list);
                loadingView.hideLoading();
            }

            @Override
            public void onFailed(Exception e) {
                showToast("解析失败！", Toast.LENGTH_SHORT);
                loadingView.hideLoading();
            }
        });
    }

    /**
     * Starting requires a prepared player that is not already playing. Pausing happens only while
     * playing. The start icon is hidden for every play request, even one that could not start the
     * player.
     */
    public void switchVideo(boolean play) {
        if (play) {
            if (prepared && !player.isPlaying()) {
                player.start();
            }
        } else {
            if (player.isPlaying()) {
                player.pause();
            }
        }
        iv_start_video.setVisibility(play ? View.GONE : View.VISIBLE);
    }

    /**
     * Each menu tap makes a new name in the cache directory, for example emoji_<current
     * millis>.gif.
     */
    String newFilePath;

    @Override
    public void onClick(View v) {
        // Tapping the icon plays, tapping the video pauses, and the title-bar menu builds the GIF.
        if (v.getId() == R.id.iv_start_video) {
            switchVideo(true);
        } else if (v.getId() == R.id.vv_video) {
            switchVideo(false);
        } else if (v.getId() == R.id.pub_title_menu) {
            // 下一步，将帧图片合成gif
            newFilePath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + "emoji_" + System.currentTimeMillis() + ".gif";
            loadingView.showLoading("正在转gif");

            // Without extracted frames, the GIF is built directly from the video URI.
            if (imagePaths == null) {
                BitmapUtils.parseVideoToGif(VideoParseActivity.this, uri, newFilePath, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String filePath, boolean isGif) {
                        showToast("video转gif成功", Toast.LENGTH_LONG);
                        // On either success path, the VideoView is stopped, the loading view is
                        // hidden, and the GIF at newFilePath is handed to EmojiHelper.
                        vv_video.stopPlayback();
                        loadingView.hideLoading();
                        EmojiHelper.dealEmoji(VideoParseActivity.this, newFilePath);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        showToast(ex.getMessage(), Toast.LENGTH_LONG);
                        loadingView.hideLoading();
                    }
                });
            } else {
                BitmapUtils.parseImageToGif(VideoParseActivity.this, imagePaths, newFilePath, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String filePath, boolean isGif) {
                        showToast("video转gif成功", Toast.LENGTH_LONG);
                        vv_video.stopPlayback();
                        loadingView.hideLoading();
                        EmojiHelper.dealEmoji(VideoParseActivity.this, newFilePath);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        showToast(ex.getMessage(), Toast.LENGTH_LONG);
                        loadingView.hideLoading();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        vv_video.resume();
        // Playback resumes only if it was running when the screen was paused.
        if (playOnResume) {
            switchVideo(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        vv_video.pause();
        // Must be read before switchVideo(false), because pausing makes isPlaying return false.
        playOnResume = player.isPlaying();
        switchVideo(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        vv_video.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Releases the MediaPlayer before the base teardown. It cannot be used after this.
        player.release();
        super.onDestroy();
    }
}
