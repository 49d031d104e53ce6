/*
 * Robolectric tests that drive the Suit and DIY tabs of HomeActivity: making a GIF from picked
 * photos or from a video, sending a cropped picture to MakeEmojiActivity, and the gates that send
 * non-VIP users to VipDialog2 or VipActivity. Before each test, storage and camera permissions are
 * granted and "is_vip" is set to 1, so every flow reaches its screens; the gate tests set it back
 * to 0 themselves. Each flow is followed screen by screen: an entry view is clicked, the started
 * Intent is read from the shadow activity, and the next activity is built from that same Intent.
 * The photo test routes MediaStore image queries to FakeMediaStore, an in-memory SQLite table
 * filled by addImage. The video test feeds durations and frames through the shadow media retriever
 * and player.
 */
package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.ui.DoutuActivity;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.ImageParseActivity;
import com.alsarix.doutu.ui.ImageSelectActivity;
import com.alsarix.doutu.ui.MakeEmojiActivity;
import com.alsarix.doutu.ui.VideoParseActivity;
import com.alsarix.doutu.ui.VipActivity;
import com.alsarix.doutu.ui.VipDialog2;
import com.alsarix.doutu.util.AdWatchManager;
import com.alsarix.doutu.util.AdWatchManager2;
import com.alsarix.doutu.util.ExecutionTracker;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.config.PreferenceConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Photos or a video into a GIF, a picture into the caption editor, from the Suit and DIY tabs and their gates. */
public class SuitDiyTest extends AppTest {

    /**
     * Files directory of the test application; png() writes its pictures here and the video test
     * builds its file URIs here.
     */
    private File dir;

    /**
     * Runs before each test. The VIP flag set here lets every entry reach its screen; tests of the
     * gates overwrite it with 0.
     */
    @Before
    public void grantAndBeVip() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PreferenceConfig.setKeyValue("is_vip", 1);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Modified times 1000, 1001 and 1002 put the three PNG rows newest first, so adapter positions
     * 0, 1 and 2 are c, b and a. The fourth row has MIME type image/gif and must not be listed.
     */
    @Test
    public void photosBecomeAGifInTheOrderChecked() throws Exception {
        // Registering the fake provider under the MediaStore authority makes the select screen's
        // image query read the SQLite table that addImage fills.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        String[] pngs = {png("a", 40, 30, 0xff0000), png("b", 50, 50, 0x00ff00), png("c", 30, 40, 0x0000ff)};
        for (int i = 0; i < 3; i++) addImage(pngs[i], "image/png", 1000 + i);
        addImage(png("d", 20, 20, 0), "image/gif", 2000);

        HomeActivity home = home();
        shown(home).getView().findViewById(R.id.iv_pic_gif).performClick();
        // The intent is only peeked here because next() then takes it off the queue; the peeked
        // copy is used to build ImageSelectActivity.
        Intent select = shadowOf(home).peekNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), next(home));

        ImageSelectActivity selectActivity = Robolectric.buildActivity(ImageSelectActivity.class, select).setup().get();
        RecyclerView grid = selectActivity.findViewById(R.id.recycler_view);
        layout(grid);
        assertEquals(3, grid.getAdapter().getItemCount()); // the GIF row is left out, newest first: c b a
        // Clicking positions 1, 2 and 0 checks b, a and c in that order, which is exactly the list
        // the parse screen must receive in key_common.
        for (int row : new int[]{1, 2, 0}) {
            grid.findViewHolderForAdapterPosition(row).itemView.performClick();
            layout(grid);
        }
        grid.getAdapter().notifyDataSetChanged(); // all rows bound again, as when scrolling
        layout(grid);
        // The title menu sends the checked paths, in the order they were checked, to
        // ImageParseActivity.
        selectActivity.findViewById(R.id.pub_title_menu).performClick();
        Intent parse = shadowOf(selectActivity).getNextStartedActivity();
        assertEquals(Arrays.asList(pngs[1], pngs[0], pngs[2]), parse.getStringArrayListExtra("key_common"));

        ImageParseActivity parseActivity = Robolectric.buildActivity(ImageParseActivity.class, parse).setup().get();
        // The parse screen hides its loading view once the pictures are loaded; the seek bar is
        // changed only after that.
        waitFor(() -> parseActivity.loadingView.getVisibility() == View.GONE);
        ((SeekBar) parseActivity.findViewById(R.id.seekbar)).setProgress(3); // fastest: 100 ms a frame
        // After seek bar progress 3, the finished GIF must have 3 frames, each with a delay of 10
        // hundredths of a second, which is 100 ms.
        parseActivity.findViewById(R.id.pub_title_menu).performClick();
        assertGif(editorBean(parseActivity), 3, 10);
    }

    /**
     * One entry is tested along two paths: a gallery pick whose 16000 ms duration is refused with
     * a toast, and a camera recording of 3000 ms that yields a three-frame GIF.
     */
    @Test
    public void aVideoUpTo15sBecomesAGifALongerOneIsRefused() throws Exception {
        HomeActivity home = home();
        Fragment suit = shown(home);
        // picked from the gallery: 16 s is refused
        Uri longVideo = Uri.fromFile(new File(dir, "long.mp4"));
        // The duration is registered against the same data source that the app's retriever will
        // open for this URI, so the app reads 16000 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(home, longVideo),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "16000");
        suit.getView().findViewById(R.id.iv_shipin_gif).performClick();
        // ll_select in the source dialog picks from the gallery, and ll_take records with the
        // camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select).performClick();
        idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(longVideo));
        assertEquals("注：只支持15秒的动画哦", ShadowToast.getTextOfLatestToast());
        // Null here means no parse screen was started for the refused video.
        assertNull(shadowOf(home).getNextStartedActivity());

        // recorded with the camera: 3 s gives a frame a second
        suit.getView().findViewById(R.id.iv_shipin_gif).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_take).performClick();
        idle();
        Intent record = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        // The camera writes to this EXTRA_OUTPUT URI, so the duration, the frames and the media
        // info are all registered against its data source.
        Uri video = record.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        DataSource source = DataSource.toDataSource(home, video);
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // Frame times are in microseconds: 0, 1000000 and 2000000 are 0 s, 1 s and 2 s, one
            // frame for each second of the 3000 ms video.
            ShadowMediaMetadataRetriever.addFrame(source, i * 1000000L, frame);
        }
        // MediaInfo takes a duration of 3000 ms and a preparation delay of 0, so the preview
        // player on the parse screen can prepare at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(home).receiveResult(record, Activity.RESULT_OK, new Intent());
        Intent parse = shadowOf(home).peekNextStartedActivity();
        assertEquals(VideoParseActivity.class.getName(), next(home));

        ActivityController<VideoParseActivity> parsing = Robolectric.buildActivity(VideoParseActivity.class, parse).setup();
        VideoParseActivity parseActivity = parsing.get();
        waitFor(() -> parseActivity.loadingView.getVisibility() == View.GONE);
        // Three frames: one for each second of the 3 s recording.
        assertEquals(3, ((RecyclerView) parseActivity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        parseActivity.findViewById(R.id.pub_title_menu).performClick();
        // The expected frame delay here is 20 hundredths of a second (200 ms).
        assertGif(editorBean(parseActivity), 3, 20);
        // leaving the screen releases its player
        Field player = VideoParseActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        ShadowMediaPlayer preview = shadowOf((MediaPlayer) player.get(parseActivity));
        parsing.pause().stop().destroy();
        // The END state is reached only after release(), so destroying the activity must release
        // the player.
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
    }

    /**
     * One dialog from the picture entry is used twice: first to pick and crop a picture for the
     * editor, then through ll_diy to open DoutuActivity with type 1.
     */
    @Test
    public void aCroppedPictureOpensTheEditorAndTheThirdRowOpensTemplates() throws Exception {
        HomeActivity home = home();
        Fragment suit = shown(home);
        suit.getView().findViewById(R.id.iv_pic_pic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_select).performClick();
        idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is 60 by 40, so the 40-pixel width checked later can only come from
        // the cropped output.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png("g", 60, 40, 0x808080)))));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        // the crop screen writes its result where it was told
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the crop screen: it opens the EXTRA_OUTPUT URI for writing and writes a
        // 40 by 40 JPEG there before returning RESULT_OK.
        ParcelFileDescriptor fd = home.getContentResolver().openFileDescriptor(output, "w");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", new FileOutputStream(fd.getFileDescriptor()));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
        EmojiBean bean = editorBean(home);
        // A width of 40 shows that the editor got the cropped file, not the 60-wide original.
        assertEquals(40, ImageIO.read(new File(bean.getLocalPath())).getWidth());

        dialog.findViewById(R.id.ll_diy).performClick();
        // Peeked first, so the extra can be read before next() takes the same intent off the
        // queue.
        assertEquals(1, shadowOf(home).peekNextStartedActivity().getIntExtra("key_type", 0));
        assertEquals(DoutuActivity.class.getName(), next(home));
    }

    /**
     * Non-VIP use of the three Suit entries. All of them open VipDialog2 until the day's
     * advert-video count reaches "advideo_limit". That unlocks one use, after which all three are
     * gated again. ExecutionTracker.unlockNextUse then grants one more use.
     */
    @Test
    public void suitLetsVipOrAFreeUseThroughElseVipDialog2() {
        PreferenceConfig.setKeyValue("is_vip", 0);
        HomeActivity home = home();
        View suit = shown(home).getView();
        RecyclerView packages = suit.findViewById(R.id.fl_content).findViewById(R.id.recycler_view);
        // The test waits for the package list to fill before clicking the entries.
        waitFor(() -> packages.getAdapter().getItemCount() > 0); // the packages listed below
        int[] entries = {R.id.iv_pic_gif, R.id.iv_pic_pic, R.id.iv_shipin_gif};
        for (int id : entries) {
            suit.findViewById(id).performClick();
            assertEquals(VipDialog2.class.getName(), next(home));
        }
        // the day's videos watched (VipDialog2 counts them): a free use
        waitFor(() -> PreferenceConfig.getKeyValue("advideo_limit", Integer.class) > 0);
        // Adding exactly "advideo_limit" views to AdWatchManager2 makes isFreeToday true, as the
        // last test shows for a limit of 2.
        for (int i = PreferenceConfig.getKeyValue("advideo_limit", Integer.class); i > 0; i--) {
            new AdWatchManager2(home).incrementWatchCount();
        }
        suit.findViewById(R.id.iv_pic_gif).performClick();
        assertEquals(ImageSelectActivity.class.getName(), next(home));
        // used: locked until a reward video is watched to the end
        for (int id : entries) {
            suit.findViewById(id).performClick();
            assertEquals(VipDialog2.class.getName(), next(home));
        }
        // After one unlocked use (the picture entry and then ll_diy), the video entry is gated
        // again, so the unlock covers a single use.
        ExecutionTracker.unlockNextUse(home);
        suit.findViewById(R.id.iv_pic_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_diy).performClick();
        assertEquals(DoutuActivity.class.getName(), next(home));
        suit.findViewById(R.id.iv_shipin_gif).performClick();
        assertEquals(VipDialog2.class.getName(), next(home));
    }

    /**
     * In the DIY tab, selected through main_rb_3, both GIF entries send a non-VIP user to
     * VipActivity. Once "is_vip" is 1 they open their screens.
     */
    @Test
    public void diyLetsOnlyVipMakeGifsElseVipActivity() {
        PreferenceConfig.setKeyValue("is_vip", 0);
        HomeActivity home = home();
        home.findViewById(R.id.main_rb_3).performClick();
        idle();
        View diy = shown(home).getView();
        diy.findViewById(R.id.iv_pic_gif).performClick();
        assertEquals(VipActivity.class.getName(), next(home));
        diy.findViewById(R.id.iv_shipin_gif).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_take).performClick();
        assertEquals(VipActivity.class.getName(), next(home));

        // The activity is not rebuilt, so the VIP flag must be read again at each click.
        PreferenceConfig.setKeyValue("is_vip", 1);
        diy.findViewById(R.id.iv_pic_gif).performClick();
        assertEquals(ImageSelectActivity.class.getName(), next(home));
        diy.findViewById(R.id.iv_shipin_gif).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_take).performClick();
        idle();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * With a limit of 2, AdWatchManager2 counts 1 (not free) and then 2 (free). AdWatchManager
     * keeps its own count, so it stays not free.
     */
    @Test
    public void freeUseNeedsTheDailyLimitOfVideosCountedToday() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceConfig.setKeyValue("advideo_limit", 2);
        AdWatchManager2 watched = new AdWatchManager2(app);
        watched.incrementWatchCount();
        assertFalse(watched.isFreeToday());
        watched.incrementWatchCount();
        assertTrue(watched.isFreeToday());
        assertFalse(new AdWatchManager(app).isFreeToday()); // the share buttons count apart
        // a count from another day does not carry over
        app.getSharedPreferences("ad_watch_manager2", 0).edit().putString("watch_date", "2000-01-01").apply();
        assertFalse(watched.isFreeToday());
        watched.incrementWatchCount();
        assertFalse(watched.isFreeToday());
    }

    /** The next screen started from activity (after the main looper ran), by class name. */
    private static String next(Activity activity) {
        // Idling first lets posted startActivity calls land. getNextStartedActivity removes the
        // intent, so each started screen is read once, and a null (nothing started) fails with an
        // exception.
        idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A GIF opened in the editor: its frame count and the delay of each frame (1/100 s). */
    private static void assertGif(EmojiBean bean, int frames, int delay) throws Exception {
        // getNumImages(true) scans the whole file to count frames. For each frame, the delayTime
        // of its GraphicControlExtension node in the GIF native metadata tree is compared with the
        // expected delay. Frames without such a node are not checked.
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(bean.getLocalPath()))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(frames, reader.getNumImages(true));
            for (int i = 0; i < frames; i++) {
                Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeName().equals("GraphicControlExtension")) {
                        assertEquals(String.valueOf(delay), n.getAttributes().getNamedItem("delayTime").getNodeValue());
                    }
                }
            }
        }
    }

    /**
     * The one-element array lets the lambda keep the intent it polled. The first activity started
     * must be MakeEmojiActivity, and its key_common extra holds the EmojiBean to edit.
     */
    private static EmojiBean editorBean(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MakeEmojiActivity.class.getName(), started[0].getComponent().getClassName());
        return (EmojiBean) started[0].getSerializableExtra("key_common");
    }

    /**
     * setup() runs the activity through create, start and resume. The 50 ms idle then runs
     * main-looper tasks posted with short delays, so the first tab's fragment is in place.
     */
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return home;
    }

    /** The tab shown (Suit first). */
    private static Fragment shown(HomeActivity home) {
        // Returns the first visible fragment, which is the Suit tab right after home(), or throws
        // AssertionError if no fragment is visible.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        throw new AssertionError("no tab shown");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without an exact 720 by 1280 measure and layout, the RecyclerView has no child views and
     * findViewHolderForAdapterPosition returns null. The idle afterwards runs work posted during
     * layout.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        idle();
    }

    /**
     * Every pixel gets the same RGB value; TYPE_INT_RGB keeps no alpha. The absolute path returned
     * becomes the _data column and, in the photo test, the expected key_common entry.
     */
    private String png(String name, int w, int h, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        File file = new File(dir, name + ".png");
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Inserts through the content resolver, so the row lands in FakeMediaStore only after that
     * provider is registered for the MediaStore authority.
     */
    private static void addImage(String path, String mime, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's media store: an images table in SQLite, queried as MediaStore is. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database that lives only as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns match the MediaStore image columns that addImage fills (_data,
            // mime_type, date_modified), plus title and _display_name.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, "
                    + "mime_type TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: every query runs against the images table, and the caller's
            // selection, arguments and sort order are passed straight through.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended; SQLiteDatabase.insert gives -1
            // if the insert fails.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        /**
         * Type lookup, delete and update are no-ops that return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
