/*
 * Robolectric tests that drive the avatar features end to end: picking and cropping a gallery
 * photo, the cartoon style screen fed by the stub server, local effects, saving for VIP users, and
 * the lists of saved avatars and orders that read LitePal rows. Each test builds its own
 * two-colour photo with photo(), so pixel checks can tell the left and right halves apart, and
 * assertNear compares colours with a tolerance. Asynchronous work is awaited with waitFor, or with
 * frames when layout and Glide loading need the main looper's clock to move. idle only runs what
 * is already due. Native graphics mode makes bitmaps hold real pixels, so decoding and drawing can
 * be checked.
 */
package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.custom.SaveHeadDialog;
import com.alsarix.doutu.custom.ShareImageDialog;
import com.alsarix.doutu.ui.ContainerActivity;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.MakeHeadActivity;
import com.alsarix.doutu.ui.VipActivity;
import com.alsarix.doutu.ui.fragment.ImageDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.tabs.TabLayout;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.HttpMethodUtils;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** The avatar tab, the cartoon avatar maker, my avatars and the orders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartoonAvatarTest extends AppTest {

    // the test photo: left half PINK, right half NAVY; the service flattens PINK to (255,191,191)
    private static final int PINK = Color.rgb(230, 160, 160);
    /**
     * The cartoon check expects this half to come back near (32,51,128).
     */
    private static final int NAVY = Color.rgb(40, 60, 140);

    @Test
    public void avatarTabCropsAGalleryPhotoForMakeHead() throws Exception {
        // The gallery pick and the crop read and write files, so storage access is granted before
        // the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // main_rb_4 switches to the avatar tab, and idle runs the tab switch before its views are
        // looked up.
        home.findViewById(R.id.main_rb_4).performClick();
        idle();
        home.findViewById(R.id.ll_select_picture).performClick();
        idle();
        // The gallery is asked for a result. Answering with a file Uri of the test photo moves the
        // activity on to its crop request.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // the crop screen: reads the picture it was given and writes its left half to the output
        // (its files are found by name in the app's cache: a content stream's close fails under this JDK)
        File dir = home.getExternalCacheDir();
        // The crop intent's data names the copy of the picked picture. It is decoded from the
        // cache directory by its last path segment.
        Bitmap picked = decode(new File(dir, crop.intent.getData().getLastPathSegment()).getPath());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(dir, output.getLastPathSegment()))) {
            // The 100x100 region at the origin of the 200x200 photo lies wholly in the PINK half,
            // so every pixel of the result is PINK, as checked at (50,50) below.
            Bitmap.createBitmap(picked, 0, 0, 100, 100).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result intent is empty, because the activity reads the cropped picture from the
        // output file it named itself.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // MakeHeadActivity receives the cropped file's path in the "key_common" extra.
        Intent make = shadowOf(home).getNextStartedActivity();
        assertEquals(MakeHeadActivity.class.getName(), make.getComponent().getClassName());
        Bitmap cropped = decode(make.getStringExtra("key_common"));
        // A width of 100 shows that the cropped file was passed on, not the 200-pixel original.
        assertEquals(100, cropped.getWidth());
        assertNear(PINK, cropped.getPixel(50, 50));
    }

    @Test
    public void makeHeadShowsTheServicesCartoonOfThePhoto() throws Exception {
        // Only create() runs, so the progress dialog shown during creation can be checked before
        // the reply arrives.
        ActivityController<MakeHeadActivity> controller = makeHead(photo().getPath()).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("图片处理中...", ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());
        MakeHeadActivity make = controller.start().resume().visible().get();
        RecyclerView styles = make.findViewById(R.id.recycler_view);
        // The style list gets its adapter only after the service's reply has been handled.
        waitFor(() -> styles.getAdapter() != null);
        // hidden by the worker thread's call
        assertFalse(progress.isShowing());
        // the cartoon, 21 backgrounds, 6 colour tables, sketch, carving and relief
        assertEquals(1 + 21 + 6 + 3, styles.getAdapter().getItemCount());
        // the first (the cartoon) is selected and shown: flat colours, an inked edge where the halves meet
        Bitmap shown = shown(make);
        int w = shown.getWidth();
        // x = w/4 lies in the left half and y = w/2 is the centre row. (255,191,191) is PINK as
        // the service flattens it.
        assertNear(Color.rgb(255, 191, 191), shown.getPixel(w / 4, w / 2));
        assertTrue(darkest(shown) < 70);
        assertNear(Color.rgb(32, 51, 128), shown.getPixel(w * 3 / 4, w / 2));
    }

    @Test
    public void makeHeadEffectsTabAppliesALocalStyle() throws Exception {
        MakeHeadActivity make = makeHead(photo().getPath()).setup().get();
        RecyclerView styles = make.findViewById(R.id.recycler_view);
        waitFor(() -> styles.getAdapter() != null);
        TabLayout tabs = make.findViewById(R.id.tb_layout);
        // Tab index 2 is the effects tab. Selecting it scrolls the list to that group.
        tabs.getTabAt(2).select();
        // the effects start after the cartoon, 21 backgrounds and 6 tables: the first is the sketch
        frames(() -> styles.findViewHolderForAdapterPosition(28) != null);
        styles.findViewHolderForAdapterPosition(28).itemView.performClick();
        // a sketch of the cartoon: white flat parts, a dark line where the halves meet
        Bitmap shown = shown(make);
        int w = shown.getWidth();
        // Both halves become white in the sketch, so only the line where they meet can bring
        // darkest below 100.
        assertNear(Color.WHITE, shown.getPixel(w / 4, w / 2));
        assertNear(Color.WHITE, shown.getPixel(w * 3 / 4, w / 2));
        assertTrue(darkest(shown) < 100);
    }

    @Test
    public void confirmSavesForVipAndSendsOthersToVip() throws Exception {
        MakeHeadActivity make = makeHead(photo().getPath()).setup().get();
        RecyclerView styles = make.findViewById(R.id.recycler_view);
        waitFor(() -> styles.getAdapter() != null);
        // Without the VIP flag, confirm opens VipActivity and stores no row.
        make.findViewById(R.id.bt_confirm).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(make).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, LitePal.findAll(HeadBean.class).size());

        // With is_vip set to 1, the same button saves the picture and shows SaveHeadDialog.
        PreferenceConfig.setKeyValue("is_vip", 1);
        make.findViewById(R.id.bt_confirm).performClick();
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved instanceof SaveHeadDialog && saved.isShowing());
        List<HeadBean> rows = LitePal.findAll(HeadBean.class);
        assertEquals(1, rows.size());
        assertEquals("漫画头像", rows.get(0).getHead_title());
        // the selected picture (the cartoon) is in the album
        String path = rows.get(0).getLocalPath();
        // The saved file is written under the public DCIM directory.
        assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
        // The point (50,100) lies on the pink, left side of the saved cartoon.
        assertNear(Color.rgb(255, 191, 191), decode(path).getPixel(50, 100));
        // Cancelling the save dialog opens HomeActivity and finishes the maker.
        saved.findViewById(R.id.bt_cancel).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(make).getNextStartedActivity().getComponent().getClassName());
        assertTrue(make.isFinishing());
    }

    @Test
    public void myAvatarsShareAndDelete() throws Exception {
        // Two rows are stored. The test relies on the list showing A1 at position 0, since
        // deleting position 1 must leave A1.
        HeadBean kept = head("A1");
        head("A2");
        // Tag 8 selects the saved-avatar list.
        ContainerActivity list = container(8);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareImageDialog && share.isShowing());
        share.findViewById(R.id.share_wechat).performClick();
        // (with the default setting the system share sheet is asked for WeChat)
        Intent toWechat = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        assertNotNull(toWechat.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share dialog is dismissed so that the delete confirmation becomes the latest dialog.
        share.dismiss();

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<HeadBean> rows = LitePal.findAll(HeadBean.class);
        assertEquals(1, rows.size());
        // The order number tells the rows apart, because head() makes each one unique.
        assertEquals(kept.getOrder_no(), rows.get(0).getOrder_no());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void ordersListCopyZoomAndDelete() throws Exception {
        HeadBean order = head("B1");
        head("B2");
        // Tag 12 selects the order list.
        ContainerActivity list = container(12);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("订单号：" + order.getOrder_no(), text(row, R.id.tv_order_number));
        assertEquals("漫画头像", text(row, R.id.tv_title));
        // The price "12.00" from head() is shown with a currency sign in front.
        assertEquals("￥12.00", text(row, R.id.tv_order_price));
        // The expected date is create_time formatted as yyyy/MM/dd in the default time zone, the
        // same way the row is expected to format it.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(order.getCreate_time())), text(row, R.id.tv_order_time));

        // The copy icon puts the bare order number on the clipboard.
        row.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(order.getOrder_no(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // On an order row, bt_confirm opens the picture in an ImageDialog.
        row.findViewById(R.id.bt_confirm).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof ImageDialog && zoom.isShowing());
        // The PhotoView is the first child of the dialog's content frame.
        PhotoView photo = (PhotoView) ((android.view.ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        frames(() -> photo.getDrawable() != null);
        // A single tap on the picture is expected to close the dialog.
        tap(photo);
        assertFalse(zoom.isShowing());

        row.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, LitePal.findAll(HeadBean.class).size());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void makeHeadClosesWhenThePhotoOrTheServiceFails() throws Exception {
        // none.jpg is never created, so reading the photo fails during setup. The activity
        // finishes at once with the failure toast.
        MakeHeadActivity unreadable = makeHead(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath()).setup().get();
        assertTrue(unreadable.isFinishing());
        assertEquals("图片读取失败！", ShadowToast.getTextOfLatestToast());

        // the service answers an error (no such address)
        HttpMethodUtils.GENERAL_HOST = HttpMethodUtils.GENERAL_HOST + "nothing/";
        MakeHeadActivity make = makeHead(photo().getPath()).setup().get();
        waitFor(make::isFinishing);
        // On failure, the progress dialog is hidden, the activity finishes, and no style adapter
        // is attached.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("图片处理失败！请调整位置直至五官清晰或使用人脸五官照片", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) make.findViewById(R.id.recycler_view)).getAdapter());
    }

    /**
     * Returns the controller before any lifecycle step, so each test chooses how far to run the
     * activity.
     */
    private static ActivityController<MakeHeadActivity> makeHead(String path) {
        return Robolectric.buildActivity(MakeHeadActivity.class, new Intent().putExtra("key_common", path));
    }

    /**
     * fragment_tag chooses the screen. idle runs posted work, such as loading rows, before the
     * caller reads the list.
     */
    private static ContainerActivity container(int tag) {
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("fragment_tag", tag).putExtra("fragment_color", 20000000)).setup().get();
        idle();
        return activity;
    }

    /** The picture MakeHeadActivity shows (loaded by Glide once the view is laid out). */
    private static Bitmap shown(MakeHeadActivity make) {
        // The drawable is checked for BitmapDrawable because a placeholder of another type may be
        // set first.
        ImageView view = make.findViewById(R.id.iv_pic_show);
        frames(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Like waitFor, but lets the clock run, so that the screen is laid out and drawn meanwhile. */
    private static void frames(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The least red along the middle of the centre row, where the photo's halves meet. */
    private static int darkest(Bitmap bitmap) {
        // Scans x from 3w/8 up to 5w/8 on row w/2. For w = 200 that is x = 75..124 at y = 100.
        // Returns 255 if no pixel is darker.
        int w = bitmap.getWidth(), min = 255;
        for (int x = w * 3 / 8; x < w * 5 / 8; x++) {
            min = Math.min(min, Color.red(bitmap.getPixel(x, w / 2)));
        }
        return min;
    }

    /**
     * BitmapFactory.decodeStream gives null when the file is not a picture, so callers would then
     * fail on the null.
     */
    private static Bitmap decode(String path) throws Exception {
        try (InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The order number is the name plus System.nanoTime(), so rows made in one test differ. Each
     * row points to a fresh test photo.
     */
    private static HeadBean head(String name) throws Exception {
        HeadBean bean = new HeadBean();
        bean.setOrder_no(name + System.nanoTime());
        bean.setHead_title("漫画头像");
        bean.setPrice("12.00");
        bean.setCreate_time(System.currentTimeMillis());
        bean.setLocalPath(photo().getPath());
        bean.save();
        return bean;
    }

    /**
     * A 200x200 bitmap is filled PINK. The clip to x = 100..199 limits the NAVY fill to the right
     * half. PNG keeps the colours exact, and every call writes a new temporary file.
     */
    private static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(PINK);
        canvas.clipRect(100, 0, 200, 200);
        canvas.drawColor(NAVY);
        File file = File.createTempFile("face", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The down and up share one point and are 50 ms apart. The 500 ms of idling lets delayed tap
     * handling run before the caller checks its effect.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each of red, green and blue must differ by at most 11. Alpha is ignored. The failure message
     * shows both colours as six hex digits.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(String.format("expected %06x, got %06x", expected & 0xffffff, actual & 0xffffff),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * Runs only the main-looper tasks that are already due. It never moves the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
