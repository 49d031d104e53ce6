/*
 * Robolectric tests open ShareEmojiDialog on a plain AppCompatActivity host and check its buttons
 * through toasts, LitePal rows, written files and the intents the host records. ContainerActivity
 * opened with fragment tag 5 or 10 gives the favourites or creations list. row() builds rows r1,
 * r2… titled 表情n, with modify dates that rise with n so order by date is known, and with picture
 * URLs on the test server. The daily count kept by AdWatchManager decides whether the WeChat and
 * QQ buttons share or send the user to VipDialog.
 */
package com.alsarix.doutu.make;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.AppTest;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.CancelLoveDialog;
import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.alsarix.doutu.ui.ContainerActivity;
import com.alsarix.doutu.ui.MakeEmojiActivity;
import com.alsarix.doutu.ui.VipDialog;
import com.alsarix.doutu.util.AdWatchManager;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiCollectBean;
import com.thl.doutuframe.bean.EmojiMakeBean;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.EmojiUtil;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The share dialog (collect, save, send, the WeChat/QQ gate), my favourites and my creations. */
public class ShareCollectTest extends AppTest {

    /**
     * The content of the shared file; it is only compared byte for byte or by length, never read
     * as an image.
     */
    private static final byte[] GIF = "GIF89a-not-really".getBytes();
    /**
     * Built fresh before each test; the activities it starts are read back from its shadow.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new host per test keeps one test's recorded intents out of the next.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void collectSaveAndSend() throws Exception {
        EmojiBean bean = bean();
        ShareEmojiDialog dialog = share(bean);
        dialog.findViewById(R.id.share_collect).performClick();
        // Collecting confirms with a toast and stores an EmojiCollectBean under the bean's F_Id,
        // keeping its title.
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("分享我", LitePal.where("F_Id=?", "sh1").findFirst(EmojiCollectBean.class).getF_Title());
        // A new dialog for an already collected bean hides the collect button.
        assertEquals(View.GONE, share(bean).findViewById(R.id.share_collect).getVisibility());

        dialog.findViewById(R.id.share_save).performClick();
        // The saved copy is named from the bean's id 77 plus .gif, and its bytes are unchanged.
        assertArrayEquals(GIF, Files.readAllBytes(new File(AppFileConfig.getCameraFolder(), "77.gif").toPath()));

        dialog.findViewById(R.id.share_send).performClick();
        // Send wraps an ACTION_SEND intent in a chooser.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // One read into a 64-byte buffer returns all 17 bytes, showing the URI serves the whole
        // file.
        assertEquals(GIF.length, host.getContentResolver().openInputStream(uri).read(new byte[64]));
    }

    @Test
    public void wechatAndQqAreRefusedWithoutVipOrFreeUse() throws Exception {
        ShareEmojiDialog dialog = share(bean());
        for (int id : new int[]{R.id.share_wechat, R.id.share_qq}) {
            dialog.findViewById(id).performClick();
            // Without VIP or a free day, both buttons open VipDialog instead of sharing.
            assertEquals(VipDialog.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        // WeChat is not installed here: the direct hand-over fails with a message and starts nothing
        dialog.findViewById(R.id.share_wechat_friends).performClick();
        // Nothing is started for a missing app; only the toast reports it.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未安装应用"));
    }

    /** Today is free once today's videos reach pref advideo_limit; another day's count does not count. */
    @Test
    public void freeUseCountsAgainstTheDailyLimit() throws Exception {
        PreferenceConfig.setKeyValue("advideo_limit", 2);
        AdWatchManager watch = new AdWatchManager(host);
        // A fresh count of 0 against limit 2 is not free.
        assertFalse(watch.isFreeToday());
        watch.incrementWatchCount();
        assertFalse(watch.isFreeToday());
        watch.incrementWatchCount();
        // The second video reaches the limit, so today becomes free.
        assertTrue(watch.isFreeToday());
        share(bean()).findViewById(R.id.share_wechat).performClick();
        // On a free day WeChat sharing goes straight to a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());

        // Moving watch_date to a past day makes the stored count belong to another day, so today
        // is not free although the count is still 2.
        host.getSharedPreferences("ad_watch_manager", 0).edit().putString("watch_date", "2000-01-01").commit();
        assertFalse(watch.isFreeToday());
    }

    @Test
    public void favouritesListOpenAndUnfavourite() {
        for (int i = 1; i <= 2; i++) {
            // createFromParent turns each row into a favourite; r2 gets the later modify date.
            EmojiCollectBean.createFromParent(row(new EmojiBean(), i)).save();
        }
        // Tag 5 opens the favourites list.
        RecyclerView list = open(5);
        assertEquals(2, list.getAdapter().getItemCount());
        // newest first; opening it fetches the picture from the server into the share dialog
        list.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEmojiDialog);
        // The first child shows 表情2, the row with the later date, confirming newest first.
        assertEquals("表情2", title(ShadowDialog.getLatestDialog()));

        // A long press asks whether to unfavourite.
        list.getChildAt(0).performLongClick();
        ((CancelLoveDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes r2's row and drops it from the adapter.
        assertNull(LitePal.where("F_Id=?", "r2").findFirst(EmojiCollectBean.class));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Favourites page by date: after a given row come only older ones. */
    @Test
    public void favouritesPageOlderThanTheLastRow() {
        for (int i = 1; i <= 3; i++) {
            EmojiCollectBean.createFromParent(row(new EmojiBean(), i)).save();
        }
        // A null cursor starts at the newest row; page size 2 gives r3 then r2.
        List<EmojiCollectBean> first = EmojiUtil.searchCollect(null, 2);
        assertEquals("r2", first.get(1).getF_Id());
        // Passing the last row of the page returns only rows dated before it: r1 alone.
        List<EmojiCollectBean> next = EmojiUtil.searchCollect(first.get(1), 2);
        assertEquals(1, next.size());
        assertEquals("r1", next.get(0).getF_Id());
    }

    /** A favourite made from one's own picture keeps its local path as F_OutUrls: it opens in the editor as is. */
    @Test
    public void favouriteOfOwnPictureOpensTheEditor() throws Exception {
        EmojiBean own = bean();
        File picture = new File(host.getExternalFilesDir(null), "own.png");
        // Uses the JVM's own ImageIO to write a real 8×8 PNG for the editor to open.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        own.setF_Type(1);
        own.setLocalPath(picture.getPath());
        // F_OutUrls holding a local path, not a URL, is what sends this favourite to the editor.
        own.setF_OutUrls(picture.getPath());
        EmojiCollectBean.createFromParent(own).save();
        open(5).getChildAt(0).performClick();
        // The editor intent is read from the application's record of started activities.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MakeEmojiActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the same local path the favourite stored.
        assertEquals(own.getLocalPath(), ((EmojiBean) editor.getSerializableExtra("key_common")).getLocalPath());
    }

    @Test
    public void creationsListOpenAndDelete() {
        for (int i = 1; i <= 2; i++) {
            EmojiMakeBean made = row(new EmojiMakeBean(), i);
            // The paths need no files behind them for the list to count the rows.
            made.setLocalPath(RuntimeEnvironment.getApplication().getCacheDir() + "/made" + i + ".jpg");
            made.save();
        }
        // Tag 10 opens the creations list.
        RecyclerView list = open(10);
        assertEquals(2, list.getAdapter().getItemCount());
        pullUp((View) list.getParent());
        // Pulling up with no further rows leaves the count at 2.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        // Child 1 shows 表情2, so this list puts r1 first.
        assertEquals("表情2", title(ShadowDialog.getLatestDialog()));

        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the row.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button deletes r1 from LitePal and from the list.
        assertNull(LitePal.where("F_Id=?", "r1").findFirst(EmojiMakeBean.class));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private EmojiBean bean() throws Exception {
        File file = new File(host.getExternalFilesDir(null), "share.gif");
        // Writes the bytes to a real file so save and send have something to copy.
        Files.write(file.toPath(), GIF);
        EmojiBean bean = new EmojiBean();
        bean.setF_Id("sh1");
        bean.setId(77);
        bean.setF_Title("分享我");
        // Gif flag 1 is why the saved copy ends in .gif.
        bean.setGif(1);
        bean.setLocalPath(file.getPath());
        return bean;
    }

    private ShareEmojiDialog share(EmojiBean bean) {
        ShareEmojiDialog dialog = new ShareEmojiDialog(host).setDataBean(bean);
        dialog.show();
        // Runs work the dialog posted while showing, such as looking up whether the bean is
        // already collected.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static <T extends EmojiBean> T row(T bean, int i) {
        bean.setF_Id("r" + i);
        bean.setF_Title("表情" + i);
        // Single-digit i keeps the date well-formed, so this works for i from 1 to 9; later i
        // means a later date.
        bean.setF_ModifyDate("2024-05-0" + i + " 09:00:00");
        // Points the row's picture at the test server, which opening a favourite fetches.
        bean.setF_OutUrls(server.baseUrl() + "img/t0_1_" + i + ".gif");
        bean.setF_ViewOutUrls(bean.getF_OutUrls());
        return bean;
    }

    private static String title(android.app.Dialog share) {
        return ((TextView) share.findViewById(R.id.tv_show_name)).getText().toString();
    }

    /** ContainerActivity with the fragment of the tag; returns its list. */
    private static RecyclerView open(int tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment_tag", tag);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    /** Drags the list's bottom edge up and lets go (load more). */
    private static void pullUp(View swipe) {
        // Down at 800, then moves to 760 and 300, up at 300: a 500-pixel upward drag at x = 300.
        float[] ys = {800, 760, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events are 20 ms apart, so the gesture reads as a drag.
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 300, ys[i], 0));
        }
        // Runs any load-more work the gesture posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
