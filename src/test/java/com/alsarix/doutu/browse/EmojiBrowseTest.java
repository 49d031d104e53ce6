/*
 * Robolectric tests of browsing emojis: the Home tab's category grid and GIF list, a category's
 * EmojiActivity list, the package screens, search with history and hot words, and opening an emoji
 * after the storage permission is granted. The lists are filled from the test server
 * (server.baseUrl()) and cached through LitePal, which the tests query directly. The last three
 * tests call framework utilities outside any screen: BitmapUtils downloads, GlideRoundTransform's
 * disk-cache key, and EmojiUtil's keyset paging. The helpers simulate fingers: pullUp drags from
 * the bottom edge to ask for older rows, and longPress holds past the long-press timeout. texts
 * reads a column of visible row text.
 */
package com.alsarix.doutu.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.AppTest;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.alsarix.doutu.ui.DoutuActivity;
import com.alsarix.doutu.ui.EmojiActivity;
import com.alsarix.doutu.ui.EmojiPackageActivity;
import com.alsarix.doutu.ui.EmojiSearchActivity;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.MakeEmojiActivity;
import com.alsarix.doutu.ui.fragment.HomeFragment;
import com.alsarix.doutu.util.GlideRoundTransform;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiPackageBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.EmojiUtil;
import com.thl.encodeutls.BitmapUtils;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The Home tab, the emoji lists (server, cache, packages), search, and opening an emoji. */
public class EmojiBrowseTest extends AppTest {

    /**
     * The Home tab lists type-0 categories and the GIF category's emojis. Pulling for older rows
     * ends with the toast "已经加载完了". Long presses open nothing. A tap on a category, on the search
     * bar or on "more" starts EmojiActivity, EmojiSearchActivity or DoutuActivity.
     */
    @Test
    public void homeTabShowsCategoriesAndGifsAndOpensTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.main_rb_1).performClick();
        settle();
        View root = null;
        // root stays null, and the next line fails, if no HomeFragment was added.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) root = f.getView();
        }
        RecyclerView grid = root.findViewById(R.id.recyclerview_cate);
        RecyclerView gifs = root.findViewById(R.id.fl_content).findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && gifs.getAdapter().getItemCount() > 0);
        settle();
        // type 0 categories only, in the file's order; no stored advert, so the banner takes no room
        assertEquals(Arrays.asList("GIF表情包", "斗图表情包", "恶搞表情包", "最热表情包"), texts(grid, R.id.tv_emoji_name));
        assertEquals(0, root.findViewById(R.id.banner).getHeight());
        // the list below holds the GIF category (in random order)
        assertEquals(new HashSet<>(Arrays.asList("开心跳舞", "挥手再见", "笑出声", "点赞")),
                new HashSet<>(texts(gifs, R.id.tv_emoji_name)));
        // a pull at its bottom asks for older ones: there are none, no row comes twice, and the next pull says so
        SwipeRefreshLayout gifPull = root.findViewById(R.id.fl_content).findViewById(R.id.swipe_refresh_layout);
        // The first pull starts a refresh at once. After it ends the count is still 4, so the
        // request found nothing older and added no duplicate.
        pullUp(gifPull);
        assertTrue(gifPull.isRefreshing());
        waitFor(() -> !gifPull.isRefreshing());
        assertEquals(4, gifs.getAdapter().getItemCount());
        pullUp(gifPull);
        // The second pull requests nothing and only shows the end-of-list toast.
        assertEquals("已经加载完了", ShadowToast.getTextOfLatestToast());
        // a long press is no tap: it opens neither a category nor an emoji
        longPress(grid.findViewHolderForAdapterPosition(1).itemView);
        // No permission request either: opening an emoji asks for storage first (see
        // openingAnEmojiAsksForStorageThenSharesOrEdits), so a null request proves no emoji was
        // opened.
        longPress(gifs.findViewHolderForAdapterPosition(0).itemView);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(home).getLastRequestedPermission());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(EmojiActivity.class.getName(), category.getComponent().getClassName());
        // The category title is passed twice, in key_common and in key_bundle.
        assertEquals(0, category.getIntExtra("key_type", -1));
        assertEquals("斗图表情包", category.getStringExtra("key_common"));
        assertEquals("斗图表情包", category.getStringExtra("key_bundle"));
        root.findViewById(R.id.ll_search).performClick();
        assertEquals(EmojiSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(DoutuActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("key_type", -1));
    }

    /**
     * The first EmojiActivity fetches type 0 from the server. It shows only the 斗图表情包 rows, while
     * all 14 type-0 rows go into the LitePal table. A second instance then shows the same four
     * rows from that cache.
     */
    @Test
    public void categoryListComesFromTheServerThenFromTheCacheAndPagesToTheEnd() {
        EmojiActivity first = Robolectric.buildActivity(EmojiActivity.class, category(0, "斗图表情包")).setup().get();
        RecyclerView list = first.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        // the tapped category only, newest first; the server's whole type-0 page went into the cache
        assertEquals(Arrays.asList("算你狠", "就这", "我不服", "你过来"), texts(list, R.id.tv_emoji_name));
        // 14 stored rows against 4 listed shows that the cache keeps the whole type and the screen
        // filters it by category.
        assertEquals(14, LitePal.where("F_Type=?", "0").find(EmojiBean.class).size());

        // a pull at the bottom asks for older rows: there are none, and the next pull says so
        SwipeRefreshLayout swipe = first.findViewById(R.id.swipe_refresh_layout);
        pullUp(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());
        pullUp(swipe);
        assertEquals("已经加载完了", ShadowToast.getTextOfLatestToast());

        // opened again, the list is there at once, from the cache
        EmojiActivity again = Robolectric.buildActivity(EmojiActivity.class, category(0, "斗图表情包")).setup().get();
        // Only settle() is used here, with no waitFor, so the rows must come from the cache
        // without waiting on the server.
        RecyclerView cached = again.findViewById(R.id.recycler_view);
        settle();
        assertEquals(Arrays.asList("算你狠", "就这", "我不服", "你过来"), texts(cached, R.id.tv_emoji_name));
    }

    @Test
    public void packageRowOpensThePackageWithItsEmojisFromTheDatabase() {
        // key_type 2 opens the package list, titled 最新套图.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoutuActivity.class).putExtra("key_type", 2);
        DoutuActivity doutu = Robolectric.buildActivity(DoutuActivity.class, intent).setup().get();
        assertEquals("最新套图", ((TextView) doutu.findViewById(R.id.pub_title_title)).getText().toString());
        RecyclerView list = doutu.findViewById(R.id.fl_content).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        List<String> names = texts(list, R.id.tv_name);
        // The row is found by its name, so the test does not depend on the order of the three
        // packages.
        int row = names.indexOf("萌宠套图");
        assertEquals(3, names.size());
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_title).performClick();
        Intent open = shadowOf(doutu).getNextStartedActivity();
        assertEquals(EmojiPackageActivity.class.getName(), open.getComponent().getClassName());

        EmojiPackageActivity pack = Robolectric.buildActivity(EmojiPackageActivity.class, open).setup().get();
        assertEquals("萌宠套图", ((TextView) pack.findViewById(R.id.pub_title_title)).getText().toString());
        RecyclerView emojis = pack.findViewById(R.id.recycler_view);
        // Counted without waiting: the six emojis of the package come from the database when the
        // screen is set up.
        assertEquals(6, emojis.getAdapter().getItemCount());
        // the bottom pull finds nothing after the last one (no repeat of the first page)
        SwipeRefreshLayout swipe = pack.findViewById(R.id.swipe_refresh_layout);
        // Layout runs before the pull so the list has child rows. The count stays 6 after the
        // pull, so the first page is not appended again.
        settle();
        pullUp(swipe);
        assertEquals(6, emojis.getAdapter().getItemCount());
        pullUp(swipe);
        assertEquals("已经加载完了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsMatchesKeepsHistoryAndSearchesHotWords() {
        // Search with an empty keyword, then with 开心, then on a second visit that shows the
        // history and the hot words. A hot-word tap searches, and the history menu clears the
        // history.
        EmojiSearchActivity search = Robolectric.buildActivity(EmojiSearchActivity.class).setup().get();
        SwipeRefreshLayout swipe = search.findViewById(R.id.swipe_refresh_layout);
        RecyclerView list = swipe.findViewById(R.id.recycler_view);
        // an empty keyword does not search
        search.findViewById(R.id.bt_search).performClick();
        // With an empty keyword, no refresh starts, the no-content view shows and no history is
        // stored.
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_content).getVisibility());
        assertNull(PreferenceConfig.getKeyValue("keys_of_history", String.class));

        ((EditText) search.findViewById(R.id.et_input_content)).setText("开心");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_keywords).getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        // the package 动态套图 (F_Type 2) matches the keyword but is no emoji: it is not listed
        assertEquals(new HashSet<>(Arrays.asList("熊猫头微笑", "笑出声", "开心跳舞")),
                new HashSet<>(texts(list, R.id.tv_emoji_name)));
        // History is kept as comma-terminated keywords, so one search of 开心 gives "开心,".
        assertEquals("开心,", PreferenceConfig.getKeyValue("keys_of_history", String.class));

        // the next visit shows the history and the hot words; a hot word fills the input and searches
        EmojiSearchActivity next = Robolectric.buildActivity(EmojiSearchActivity.class).setup().get();
        // A new activity shows the history that the first search saved.
        View historyBar = next.findViewById(R.id.sb_history);
        RecyclerView history = historyBar.findViewById(R.id.recycler_view);
        RecyclerView hot = next.findViewById(R.id.sb_hot).findViewById(R.id.recycler_view);
        waitFor(() -> hot.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(Arrays.asList("开心"), texts(history, R.id.tv_keywords));
        String word = texts(hot, R.id.tv_keywords).get(0);
        hot.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(word, ((EditText) next.findViewById(R.id.et_input_content)).getText().toString());
        assertTrue(((SwipeRefreshLayout) next.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertTrue(PreferenceConfig.getKeyValue("keys_of_history", String.class).contains(word + ","));
        // the history menu clears it
        historyBar.findViewById(R.id.iv_search_menu).performClick();
        // Clearing leaves an empty string, not null, and empties the history list.
        assertEquals("", PreferenceConfig.getKeyValue("keys_of_history", String.class));
        assertEquals(0, history.getAdapter().getItemCount());
    }

    /**
     * An emoji tap first only asks for storage. Once permission is granted, a type-0 emoji is
     * downloaded and the share dialog opens. A type-1 template is downloaded and opened in
     * MakeEmojiActivity with a local GIF file.
     */
    @Test
    public void openingAnEmojiAsksForStorageThenSharesOrEdits() throws Exception {
        EmojiActivity gifs = Robolectric.buildActivity(EmojiActivity.class, category(0, "GIF表情包")).setup().get();
        RecyclerView list = gifs.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        // nothing is fetched before the storage permission is given
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only a permission request follows the first tap; the share dialog must not open yet.
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(gifs).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareEmojiDialog);
        // The grant is recorded on the shadow application, then the result is delivered by calling
        // onRequestPermissionsResult with the same request code and all permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        gifs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // type 0: downloaded, then the share dialog
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareEmojiDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // type 1: downloaded, then the caption editor with the local file
        EmojiActivity templates = Robolectric.buildActivity(EmojiActivity.class, category(1, "动态模板")).setup().get();
        // The type-1 list must also load before its first row can be tapped.
        RecyclerView list1 = templates.findViewById(R.id.recycler_view);
        waitFor(() -> list1.getAdapter().getItemCount() > 0);
        settle();
        list1.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] edit = new Intent[1];
        // Intents without a component are skipped until the explicit MakeEmojiActivity intent
        // arrives.
        waitFor(() -> (edit[0] = shadowOf(templates).getNextStartedActivity()) != null && edit[0].getComponent() != null);
        assertEquals(MakeEmojiActivity.class.getName(), edit[0].getComponent().getClassName());
        EmojiBean bean = (EmojiBean) edit[0].getSerializableExtra("key_common");
        assertEquals(1, bean.getF_Type());
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(bean.getLocalPath())) {
            assertEquals(6, in.read(head));
        }
        // Every GIF file begins with the ASCII header GIF89a or GIF87a, so these six bytes show
        // that the local file is a GIF89a.
        assertEquals("GIF89a", new String(head, StandardCharsets.US_ASCII));
    }

    /** The framework's download reports a picture and frees its thread, and refuses what is no picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadReportsAPictureAndRefusesWhatIsNone() {
        // NATIVE graphics mode lets bitmaps decode for real. results holds the success path, the
        // thread that ran onSuccess, and the failure message. A PNG from the server must produce a
        // non-empty file, and an APK must fail with "原图文件已丢失！".
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = new File(host.getCacheDir(), "download").getPath();
        Object[] results = new Object[3];
        BitmapUtils.OnFileListener listener = new BitmapUtils.OnFileListener() {
            @Override
            public void onSuccess(String path, boolean isGif) {
                results[0] = path;
                results[1] = Thread.currentThread();
            }

            @Override
            public void onFailed(Exception e) {
                results[2] = e.getMessage();
            }
        };
        BitmapUtils.getLocalFile2(host, server.baseUrl() + "img/t0_1_1.png", dir, listener);
        waitFor(() -> results[0] != null);
        assertTrue(new File((String) results[0]).length() > 0);
        // The thread that reported success must leave BitmapUtils code; a finished thread has an
        // empty stack trace, which also passes.
        waitFor(() -> !Arrays.toString(((Thread) results[1]).getStackTrace()).contains(BitmapUtils.class.getName()));
        BitmapUtils.getLocalFile2(host, server.baseUrl() + "download/doutu.apk", dir, listener);
        waitFor(() -> results[2] != null);
        assertEquals("原图文件已丢失！", results[2]);
    }

    /** Rounded list pictures are cached apart by their corner radius. */
    @Test
    public void roundedPicturesHaveTheirOwnCacheKey() throws Exception {
        // The two transforms differ only in their first argument (4 against 10), so different
        // digests show that it goes into the disk-cache key.
        MessageDigest small = MessageDigest.getInstance("SHA-256");
        MessageDigest large = MessageDigest.getInstance("SHA-256");
        new GlideRoundTransform(4, 0).updateDiskCacheKey(small);
        new GlideRoundTransform(10, 0).updateDiskCacheKey(large);
        assertFalse(Arrays.equals(small.digest(), large.digest()));
    }

    /**
     * Rows a1, b2, a3 and a4 are enabled type-0 rows, with days 01 to 04 setting their age. x5 is
     * type 1, and off6 has enabled mark 0, so it never appears. Pages of 2, newest first, give a4
     * and a3; after a3 they give b2 and a1; after a1 they give nothing. Category A after a3 gives
     * only a1.
     */
    @Test
    public void keysetPagingGivesStrictlyOlderRowsOfTheTypeAndCategory() {
        EmojiUtil.createEmoji(Arrays.asList(bean("a1", 0, "A", "01", 1), bean("b2", 0, "B", "02", 1),
                bean("a3", 0, "A", "03", 1), bean("a4", 0, "A", "04", 1), bean("x5", 1, "A", "05", 1),
                bean("off6", 0, "A", "06", 0)));
        List<EmojiBean> page1 = EmojiUtil.searchEmoji(0, null, 2);
        assertEquals(Arrays.asList("a4", "a3"), ids(page1));
        assertEquals(Arrays.asList("b2", "a1"), ids(EmojiUtil.searchEmoji(0, page1.get(1), 2)));
        assertEquals(Arrays.asList(), ids(EmojiUtil.searchEmoji(0, bean("a1", 0, "A", "01", 1), 2)));
        // the category narrows the same pages; no category is no filter
        assertEquals(Arrays.asList("a1"), ids(EmojiUtil.searchEmoji(0, "A", page1.get(1), 2)));
        // A limit of 9 with no cursor returns the whole filtered set; an empty category returns
        // all four type-0 rows.
        assertEquals(Arrays.asList("b2"), ids(EmojiUtil.searchEmoji(0, "B", null, 9)));
        assertEquals(Arrays.asList("a4", "a3", "b2", "a1"), ids(EmojiUtil.searchEmoji(0, "", null, 9)));
        assertEquals(Arrays.asList("x5"), ids(EmojiUtil.searchEmoji(1, "A", null, 9)));

        // saving a row again replaces it; a package row keeps one package emoji per picture, the preview ones shown
        EmojiBean pack = bean("p7", 2, "P", "07", 1);
        // A package row holds three picture URLs, one of which is a preview. Saving it twice still
        // gives 3 package emojis, not 6. Asking without the flag gives only the preview, u1.
        // Saving a4 again leaves one row with that F_Id.
        pack.setF_OutUrls("u1,u2,u3");
        pack.setF_ViewOutUrls("u1");
        EmojiUtil.createEmoji(Arrays.asList(pack, bean("a4", 0, "A", "04", 1)));
        EmojiUtil.createEmoji(Arrays.asList(pack));
        assertEquals(1, LitePal.where("F_Id=?", "a4").find(EmojiBean.class).size());
        assertEquals(3, EmojiUtil.searchEmojiPackageBean(true, "p7", null, 9).size());
        List<EmojiPackageBean> shown = EmojiUtil.searchEmojiPackageBean(false, "p7", null, 9);
        assertEquals(1, shown.size());
        assertEquals("u1", shown.get(0).getF_OutUrls());
    }

    /**
     * The title is the id, the day sets F_ModifyDate (a later day is a newer row), and both URL
     * fields point to img/<id>.png.
     */
    private static EmojiBean bean(String id, int type, String type1, String day, int enabled) {
        EmojiBean b = new EmojiBean();
        b.setF_Id(id);
        b.setF_Type(type);
        b.setF_Type1(type1);
        b.setF_Title(id);
        b.setF_ModifyDate("2024-06-" + day + " 10:00:00");
        b.setF_EnabledMark(enabled);
        b.setF_OutUrls("img/" + id + ".png");
        b.setF_ViewOutUrls("img/" + id + ".png");
        return b;
    }

    private static List<String> ids(List<EmojiBean> rows) {
        List<String> ids = new ArrayList<>();
        for (EmojiBean b : rows) ids.add(b.getF_Id());
        return ids;
    }

    /**
     * EmojiActivity reads the type from key_type and the category title from key_common and
     * key_bundle, so the title is put in both.
     */
    private static Intent category(int type, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), EmojiActivity.class)
                .putExtra("key_type", type).putExtra("key_common", title).putExtra("key_bundle", title);
    }

    /** Lets layout and posted work run. */
    private static void settle() {
        // Runs main-looper work due within the next 100 ms, such as layout passes and posted
        // updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of view id in each row of the list, in adapter order (all rows must be laid out). */
    private static List<String> texts(RecyclerView list, int id) {
        // Every row must be laid out, or findViewHolderForAdapterPosition returns null and the
        // call fails.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A finger rests on the view past the long-press time, then lifts. */
    private static void longPress(View view) {
        // Touches down at (5, 5), idles for the long-press timeout plus 300 ms so the long-press
        // callback fires, then lifts at the same point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    /** A finger pulls the list up from its bottom edge and lets go. */
    private static void pullUp(View layout) {
        // Touches down at y 900 and moves up 200 pixels four times, 10 ms apart, to y 100. It
        // lifts there at 50 ms: a quick 800-pixel upward drag, with no idle afterwards.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 900, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 900 - i * 200, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
    }
}
