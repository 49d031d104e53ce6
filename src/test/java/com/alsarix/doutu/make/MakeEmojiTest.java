/*
 * Robolectric tests drive the caption editor through its views. Each one starts an activity with
 * an EmojiBean under "key_common", types a caption, taps colour strips at fractions of their width
 * and presses the title-bar menu. It then waits for a ShareEmojiDialog and reads the saved
 * EmojiMakeBean row "mk" back from LitePal. Output pictures are decoded and checked by counting
 * reddish pixels, because the caption colour picked is red and no source picture contains any.
 * Test GIFs are built with AnimatedGifEncoder and read with GifDecoder, so one test checks that
 * codec pair on its own.
 */
package com.alsarix.doutu.make;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsarix.doutu.AppTest;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.alsarix.doutu.custom.UnLockLdxDialog;
import com.alsarix.doutu.ui.MakeEmojiActivity;
import com.alsarix.doutu.ui.MakeGIfActivity;
import com.alsarix.doutu.ui.MakeImageActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiMakeBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.encodeutls.gifdecoder.GifDecoder;
import com.thl.encodeutls.gifencoder.AnimatedGifEncoder;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/** The caption editor renders its caption into a JPG or into every GIF frame; its other versions wait for a reward video. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeEmojiTest extends AppTest {

    /**
     * Runs before each test, so any permission check for the storage permissions finds them
     * already granted and shows no system prompt.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void captionIsRenderedIntoJpg() throws Exception {
        File src = file("src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // The source is solid blue at 720×520; blue has a red channel of 0, so redPixels stays
            // 0 until a caption is drawn.
            solid(720, 520, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gif flag 0 marks the source as a still picture.
        MakeEmojiActivity a = start(MakeEmojiActivity.class, bean(src, 0));
        TextView caption = a.findViewById(R.id.tv_input_content);
        // The preview starts with the bean's title before anything is typed.
        assertEquals("标题", caption.getText().toString());
        ((EditText) a.findViewById(R.id.et_input_content)).setText("你好世界");
        // Typed text is mirrored into the preview TextView at once.
        assertEquals("你好世界", caption.getText().toString());
        // x = width × 2.5/12 is the centre of the third twelfth of the strip; the next assertion
        // pins that spot to red #F44336.
        tap(a.findViewById(R.id.color_tag), 2.5f / 12);
        assertEquals(Color.parseColor("#F44336"), caption.getCurrentTextColor());
        // Choosing a shadow colour alone leaves the radius at 0; the toggle below is what switches
        // the shadow on.
        tap(a.findViewById(R.id.color_shadow), 1.5f / 12);
        assertEquals(0f, caption.getShadowRadius(), 0);
        tap(a.findViewById(R.id.tb_shadow_open), 0.5f);
        // Advances the main looper's clock by one second so delayed work queued by the toggle runs
        // before the shadow is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5f, caption.getShadowRadius(), 0);
        assertEquals(Color.BLACK, caption.getShadowColor());

        // Making starts here; the share dialog appearing marks the end of the background work.
        a.findViewById(R.id.pub_title_menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEmojiDialog);
        // The made row reuses the source bean's F_Id, so "mk" finds it.
        EmojiMakeBean made = LitePal.where("F_Id=?", "mk").findFirst(EmojiMakeBean.class);
        assertEquals("你好世界", made.getF_Title());
        assertEquals(0, made.isGif());
        assertTrue(made.getLocalPath().endsWith(".jpg"));
        Bitmap out = BitmapFactory.decodeStream(new FileInputStream(made.getLocalPath()));
        // 720 × 520 = 374,400: the output keeps the source's pixel count.
        assertEquals(720 * 520, out.getWidth() * out.getHeight());
        // More than 20 reddish pixels means the red caption was burned into the JPG, since the
        // blue source has none.
        assertTrue(redPixels(out) > 20);

        // a second run starts from the picture again, not from the captioned result
        Dialog first = ShadowDialog.getLatestDialog();
        // Dismissing it lets the wait below tell the second dialog from this one.
        first.dismiss();
        ((EditText) a.findViewById(R.id.et_input_content)).setText("");
        a.findViewById(R.id.pub_title_menu).performClick();
        // Waits on identity, not type, because the first dialog is also a ShareEmojiDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        EmojiMakeBean again = LitePal.where("F_Id=?", "mk").findFirst(EmojiMakeBean.class);
        // With an empty caption any red could only come from reusing the first output, so the
        // count must be 0.
        assertEquals(0, redPixels(BitmapFactory.decodeStream(new FileInputStream(again.getLocalPath()))));
    }

    @Test
    public void captionIsRenderedIntoEveryGifFrame() throws Exception {
        File src = file("src.gif");
        // Three 360×270 frames in blue, green and grey; none passes the redPixels test, so red in
        // a frame can only be caption.
        writeGif(src, 360, new int[]{Color.BLUE, Color.GREEN, Color.GRAY}, new int[]{100, 200, 300});
        // Gif flag 1 sends the editor down the per-frame path.
        MakeEmojiActivity a = start(MakeEmojiActivity.class, bean(src, 1));
        ((EditText) a.findViewById(R.id.et_input_content)).setText("动起来");
        tap(a.findViewById(R.id.color_tag), 2.5f / 12);
        a.findViewById(R.id.pub_title_menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEmojiDialog);
        EmojiMakeBean made = LitePal.where("F_Id=?", "mk").findFirst(EmojiMakeBean.class);
        assertEquals(1, made.isGif());
        GifDecoder decoder = decode(made.getLocalPath());
        assertEquals(3, decoder.getFrameCount());
        // Delays must come back frame by frame, unchanged by re-encoding.
        assertArrayEquals(new int[]{100, 200, 300}, decoder.getDelays());
        for (int i = 0; i < 3; i++) {
            // next() yields frames in order; the message names the frame that failed.
            assertTrue("frame " + i, redPixels(decoder.next().image) > 20);
        }
    }

    /** The GIF codec: frames, size, delays and colours come back as they were written. */
    @Test
    public void gifRoundTrip() throws Exception {
        File gif = file("rt.gif");
        // the third frame has a transparent left half: the second frame must not show through it
        int[] colors = {Color.RED, Color.GREEN, Color.TRANSPARENT, Color.YELLOW};
        // The delays all differ, so a dropped or reordered frame changes the array.
        writeGif(gif, 120, colors, new int[]{50, 120, 70, 1000});
        GifDecoder decoder = decode(gif.getPath());
        assertEquals(4, decoder.getFrameCount());
        assertArrayEquals(new int[]{50, 120, 70, 1000}, decoder.getDelays());
        for (int color : colors) {
            Bitmap frame = decoder.next().image;
            // Width 120 gives height 90, so 10,800 pixels per frame.
            assertEquals(120 * 90, frame.getWidth() * frame.getHeight());
            // (30, 45) is in the left half (x < 60) at mid-height, so the TRANSPARENT frame must
            // read fully transparent there, not the green of the frame before.
            assertEquals(color, frame.getPixel(30, 45));
        }
    }

    /** MakeGIfActivity and MakeImageActivity: own screens; "生成" waits for a reward video unless today's count is reached. */
    @Test
    public void otherEditorsWaitForRewardVideo() throws Exception {
        // A bare host activity whose shadow records the intents openActivity starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiBean gifBean = bean(file("o.gif"), 1);
        // The bean only holds the path, so writing the file after building the bean is fine.
        writeGif(file("o.gif"), 120, new int[]{Color.BLUE, Color.GREEN}, new int[]{100, 100});
        MakeGIfActivity.openActivity(host, gifBean);
        // getNextStartedActivity removes the intent it returns, so the next check sees only
        // MakeImageActivity's.
        assertEquals(MakeGIfActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        MakeImageActivity.openActivity(host, gifBean);
        assertEquals(MakeImageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Count 1 against limit 2 is not yet free, so the menu asks for a video first.
        PreferenceConfig.setKeyValue("advideo_limit", 2);
        PreferenceConfig.setKeyValue("advideo_count", 1);
        MakeGIfActivity a = start(MakeGIfActivity.class, gifBean);
        a.findViewById(R.id.pub_title_menu).performClick();
        ((UnLockLdxDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_sure).performClick();
        // Runs the work posted by the unlock button before checking that nothing was made.
        shadowOf(Looper.getMainLooper()).idle();
        // the ad stand-in serves no video, so nothing is made (nor being made)
        assertTrue(a.loadingView.getVisibility() != View.VISIBLE);
        // No EmojiMakeBean row exists at all, not even a partial one.
        assertNull(LitePal.findFirst(EmojiMakeBean.class));

        // Count 2 reaches limit 2, so the same menu press now makes the GIF without a video.
        PreferenceConfig.setKeyValue("advideo_count", 2);
        a.findViewById(R.id.pub_title_menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEmojiDialog);
        // Both written frames survive into the made GIF.
        assertEquals(2, decode(LitePal.findFirst(EmojiMakeBean.class).getLocalPath()).getFrameCount());
    }

    /**
     * The fixed F_Id "mk" is how each test finds its made row; gif is 1 for a GIF source and 0
     * otherwise.
     */
    private static EmojiBean bean(File file, int gif) {
        EmojiBean bean = new EmojiBean();
        bean.setF_Id("mk");
        bean.setF_Title("标题");
        bean.setLocalPath(file.getPath());
        bean.setGif(gif);
        return bean;
    }

    /**
     * setup() runs the activity through create, start and resume; idling afterwards runs work it
     * posted before the test touches views.
     */
    private static <T extends Activity> T start(Class<T> type, EmojiBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("key_common", bean);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** A finger tap at the given fraction of the view's width, halfway down. */
    private static void tap(View view, float across) {
        float x = view.getWidth() * across, y = view.getHeight() / 2f;
        // Down, then up 10 ms later at the same point, reads as a tap rather than a drag or long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap solid(int w, int h, int color) {
        // ARGB_8888 keeps an alpha channel, which the transparent half of a GIF frame needs.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Frames of width w (height 3/4 w) in the colours; TRANSPARENT gives a blue frame with a transparent left half. */
    private static void writeGif(File file, int w, int[] colors, int[] delays) throws Exception {
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        try (FileOutputStream out = new FileOutputStream(file)) {
            encoder.start(out);
            // Repeat 0 asks for an endlessly looping GIF.
            encoder.setRepeat(0);
            for (int i = 0; i < colors.length; i++) {
                // A TRANSPARENT entry starts as a blue frame; its left half is cleared below.
                Bitmap frame = solid(w, w * 3 / 4, colors[i] == Color.TRANSPARENT ? Color.BLUE : colors[i]);
                // The zero-filled array is transparent; stride w/2 writes a w/2 × 3w/4 block from
                // x = 0, e.g. 60×90 for w = 120, using 5,400 of its 14,400 entries.
                if (colors[i] == Color.TRANSPARENT) frame.setPixels(new int[w * w], 0, w / 2, 0, 0, w / 2, w * 3 / 4);
                encoder.addFrame(frame);
                encoder.setDelay(delays[i]);
            }
            // finish() returns false if the encoder failed, which fails the test here.
            assertTrue(encoder.finish());
        }
    }

    /**
     * run() is called on this thread, so every frame is decoded before the decoder is returned.
     */
    private static GifDecoder decode(String path) throws Exception {
        GifDecoder decoder = new GifDecoder(new FileInputStream(path), null);
        decoder.run();
        return decoder;
    }

    private static int redPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Reddish means red above 150 and more than 50 over blue: #F44336 (244 vs 54)
                // passes, while blue, green and grey (red 136) fail.
                if (Color.red(p) > 150 && Color.red(p) > Color.blue(p) + 50) n++;
            }
        }
        return n;
    }
}
