/*
 * Robolectric tests of the home screen's start-up, the Me tab, the settings screen, contact and
 * feedback, each talking to the stub server that AppTest starts. Tests steer the app by writing
 * PreferenceConfig values or shared preferences directly: VIP state, the agreement flag, and the
 * time of the last VIP prompt. The only server state a test changes, the offered version, is reset
 * after each test. waitFor spins the main looper until a condition holds, and idleRealTime lets
 * wall-clock time pass for Timer threads. One test swaps in a Toast shadow that throws at the
 * app's last toast before exit, so the exit path can be checked without ending the test JVM.
 */
package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarix.doutu.custom.AgainCancelPrivacyDialog;
import com.alsarix.doutu.custom.CancelPrivacyDialog;
import com.alsarix.doutu.custom.ClosedAdvertDialog;
import com.alsarix.doutu.custom.DownloadDialog;
import com.alsarix.doutu.custom.ExitDialog;
import com.alsarix.doutu.custom.ShareDialog;
import com.alsarix.doutu.custom.VipDialog2;
import com.alsarix.doutu.ui.ContainerActivity;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.LoginActivity;
import com.alsarix.doutu.ui.SettingActivity;
import com.google.gson.JsonObject;
import com.thl.doutuframe.config.AppConfig;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

/** Home start-up, the Me tab, settings, contact and feedback. */
public class HomeSettingsTest extends AppTest {

    @After
    public void currentVersionAgain() {
        // Offering null puts the server back to reporting the current version, so later update
        // checks find nothing new.
        server.offerVersion(null);
    }

    @Test
    public void startUpLogsInFetchesContactAndGiftsAndBackAsksToLeave() {
        // Clearing the contact lets the wait below tell when the start-up fetch has stored a new
        // one.
        AppConfig.contact_qq = null;
        PreferenceConfig.setKeyValue("is_agreement", 1);
        HomeActivity home = home();
        // Start-up is done when three things have arrived: a login token, the contact number, and
        // the advideo_limit setting of 3.
        waitFor(() -> !TextUtils.isEmpty(token()) && AppConfig.contact_qq != null
                && PreferenceConfig.getKeyValue("advideo_limit", Integer.class) == 3);
        assertTrue(PreferenceConfig.getKeyValue("uid_of_login", String.class).matches("\\d+"));
        assertEquals("800000001", AppConfig.contact_qq);
        // the ad stand-in serves nothing: no bottom banner, the delayed interstitial shows nothing
        assertEquals(View.GONE, home.findViewById(R.id.rl_content).getVisibility());
        // 1.2 s of real time lets the delayed interstitial's timer fire. The latest dialog is
        // still the VIP prompt, so nothing new was shown.
        idleRealTime(1200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog2);

        // Back does not finish at once for a non-VIP user. It shows ClosedAdvertDialog, and "stay"
        // leaves the screen open.
        home.onBackPressed();
        Dialog closing = ShadowDialog.getLatestDialog();
        assertTrue(closing instanceof ClosedAdvertDialog && closing.isShowing());
        closing.findViewById(R.id.tv_stay).performClick();
        assertFalse(closing.isShowing() || home.isFinishing());
        home.onBackPressed();
        // The click goes to the first dialog object, so this step relies on the second back press
        // showing that same instance.
        closing.findViewById(R.id.tv_leave).performClick();
        assertTrue(home.isFinishing());

        // the contact screen shows the number from /api/contact; QQ is not installed
        ContainerActivity contact = container(3);
        assertEquals("QQ：800000001", text(contact, R.id.tv_contact_qq));
        contact.findViewById(R.id.btn_contact_qq).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateOfferedAtStartOpensDownloadDialogAndCurrentVersionDoesNot() throws Exception {
        // The server reset by currentVersionAgain reports no newer version, so the check shows
        // only a toast and no dialog.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_update).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // An empty MD5 is offered, and this path downloads without rejecting the file.
        server.offerVersion(version(""));
        // The download writes to external storage, so storage access is granted first.
        grantStorage();
        HomeActivity home = home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V2.0.0", ((TextView) download.findViewById(R.id.tv_title)).getText().toString());
        download.findViewById(R.id.btn_start).performClick();
        // The file is named after the last segment of AppUrl from version().
        File apk = new File(AppFileConfig.getDownloadFile(), "doutu.apk");
        waitFor(() -> !download.isShowing());
        // The stub server's body for a download is "doutu update package " followed by the file
        // name.
        assertEquals("doutu update package doutu.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The install request is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(home.isFinishing());
    }

    @Test
    public void downloadIsKeptOnlyWhenItsMd5Matches() throws Exception {
        grantStorage();
        File apk = new File(AppFileConfig.getDownloadFile(), "doutu.apk");
        apk.getParentFile().mkdirs();
        // A file with other content already sits where the download goes.
        Files.write(apk.toPath(), "stale".getBytes("UTF-8"));
        // a stale file in place is fetched again and kept when the server's MD5 matches
        server.offerVersion(version(""));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_start).performClick();
        waitFor(() -> !first.isShowing());
        assertEquals("doutu update package doutu.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        // a download that does not match is deleted and not installed
        server.offerVersion(version("0123456789abcdef0123456789abcdef"));
        // Old started intents are cleared, so a null below means no install was started this time.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        setting.findViewById(R.id.ll_update).performClick();
        // A new check shows a new DownloadDialog, which differs from the first by identity.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected file is removed and no install is requested.
        assertFalse(apk.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void updateAddressWithoutExtensionIsSavedUnderItsLastSegment() throws Exception {
        grantStorage();
        JsonObject version = version("");
        // With no extension in the address, the saved name is the whole last segment, "doutu".
        version.addProperty("AppUrl", "download/doutu");
        server.offerVersion(version);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.btn_start).performClick();
        waitFor(() -> !download.isShowing());
        File saved = new File(AppFileConfig.getDownloadFile(), "doutu");
        assertEquals("doutu update package doutu", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void vipPromptShowsOncePerDayForNonVipOnly() {
        PreferenceConfig.setKeyValue("is_agreement", 1);
        home();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog2);
        // reset() clears the latest dialog, so a null afterwards means the next home() showed
        // none.
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());
        // A last prompt 25 hours ago is old enough for the prompt to show again.
        lastVipPrompt(System.currentTimeMillis() - 25 * 3600 * 1000L);
        home();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog2);
        ShadowDialog.reset();
        // With the time cleared and is_vip set, no prompt shows, and back finishes at once instead
        // of opening ClosedAdvertDialog.
        lastVipPrompt(0);
        PreferenceConfig.setKeyValue("is_vip", 1);
        HomeActivity vip = home();
        assertNull(ShadowDialog.getLatestDialog());
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void settingsPagesAndLogOut() {
        signIn();
        String token = token();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_about).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        // The intent started by the about row is built into a ContainerActivity to read the
        // version line it shows.
        assertEquals("版本号：V1.0.0", text(Robolectric.buildActivity(ContainerActivity.class, about).setup().get(), R.id.tv_app_version));
        int[] rows = {R.id.ll_user_agreement, R.id.ll_private, R.id.ll_privacy_list, R.id.ll_others_list};
        String[] urls = {AppConfig.url_agreement, AppConfig.url_private, AppConfig.url_privacy_list, AppConfig.url_others_list};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            Intent page = shadowOf(setting).getNextStartedActivity();
            assertEquals(Fhad_WebPageActivity.class.getName(), page.getComponent().getClassName());
            // Each row opens the web page activity with its AppConfig address, and every address
            // points at the stub server.
            assertTrue(page.getStringExtra("url").equals(urls[i]) && urls[i].startsWith(server.baseUrl()));
        }

        assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_login_out).getVisibility());
        setting.findViewById(R.id.btn_login_out).performClick();
        // Logging out ends with a fresh device login, which is seen as a non-empty token that
        // differs from the signed-in one.
        waitFor(() -> !TextUtils.isEmpty(token()) && !token.equals(token()));
        assertFalse(DouApplication.mContext.isLogin());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void deleteAccountAfterConfirmation() {
        signIn();
        String uid = PreferenceConfig.getKeyValue("uid_of_login", String.class);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_destroy_user).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ExitDialog);
        confirm.findViewById(R.id.tv_exit).performClick();
        // the account is gone: the same device now logs in as a new user
        waitFor(() -> !TextUtils.isEmpty(token()) && !uid.equals(PreferenceConfig.getKeyValue("uid_of_login", String.class)));
        assertFalse(DouApplication.mContext.isLogin());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackIsStoredAndEmptyContentRefused() {
        // Tag 2 opens the feedback screen.
        ContainerActivity screen = container(2);
        int before = server.feedback().size();
        screen.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // idle runs anything the refused click may have posted. The stored count must stay the
        // same.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.feedback().size());

        // The random part makes the text unique, so the last stored entry can be matched to this
        // submission.
        String advice = "希望多些表情 " + UUID.randomUUID();
        ((EditText) screen.findViewById(R.id.et_input_content)).setText(advice);
        ((EditText) screen.findViewById(R.id.et_input_mobile)).setText("13800000000");
        screen.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = server.feedback().get(server.feedback().size() - 1);
        assertEquals(advice, stored.get("F_Advice").getAsString());
        assertEquals("13800000000", stored.get("F_Email").getAsString());
    }

    @Test
    @Config(shadows = StopAtExitToast.class)
    public void meTabShowsUserSharesOpensRowsAndWithdrawingConsentClearsData() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        home.findViewById(R.id.main_rb_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("戳我登录", text(home, R.id.tv_user_name));
        signIn();
        // The user name and the VIP line are refreshed when the screen resumes, so pause() and
        // resume() make the new sign-in and VIP flag show.
        controller.pause().resume();
        assertTrue(text(home, R.id.tv_user_name).startsWith("微信用户"));
        assertEquals("加入VIP 解锁全部权益", text(home, R.id.vip_text));
        PreferenceConfig.setKeyValue("is_vip", 1);
        controller.pause().resume();
        assertEquals("您已开通会员", text(home, R.id.vip_text));

        // The share row becomes visible only once the share settings have arrived from the server.
        waitFor(() -> home.findViewById(R.id.ll_share).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.ll_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        share.findViewById(R.id.share_qq).performClick();
        waitFor(() -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
        int[] rows = {R.id.ll_my_collect, R.id.iv_my_make, R.id.iv_my_head, R.id.ll_my_order, R.id.ll_contact, R.id.ll_feed_back};
        // The fragment tags expected from the rows, in the same order: collect 5, make 10, avatars
        // 8, orders 12, contact 3, feedback 2.
        int[] tags = {5, 10, 8, 12, 3, 2};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(tags[i], shadowOf(home).getNextStartedActivity().getIntExtra("fragment_tag", 0));
        }
        home.findViewById(R.id.ll_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ll_cancel_secret_privacy).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CancelPrivacyDialog);
        first.findViewById(R.id.tv_sure).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof AgainCancelPrivacyDialog);
        // The data must still be present after the first confirmation.
        assertFalse(shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        try {
            second.findViewById(R.id.tv_sure).performClick();
            // This line is reached only if the click ended without showing the last toast.
            throw new AssertionError("the data was not cleared");
        } catch (ExitReached expected) {
            // the app ends its process right after this toast
        }
        assertTrue(shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    /** The share settings may come after the Me tab's screen is gone. */
    @Test
    public void shareSettingsArrivingAfterLeavingAreIgnored() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // the server answers (its replies hold its lock) only once the screen is destroyed
        synchronized (server) {
            controller.get().findViewById(R.id.main_rb_5).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        idleRealTime(1000);
    }

    /** Stops the click that withdraws consent at its last toast, just before the app calls System.exit. */
    @Implements(Toast.class)
    public static class StopAtExitToast extends ShadowToast {
        @Implementation
        @Override
        protected void show() {
            // The toast is recorded first, so its text can be read before throwing.
            super.show();
            if ("已清除用户数据".equals(ShadowToast.getTextOfLatestToast())) throw new ExitReached();
        }
    }

    /**
     * Unchecked, so it passes through the click handler and up to the test.
     */
    static class ExitReached extends RuntimeException {
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // The 50 ms idle runs the short delayed posts made during start-up, such as the VIP
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return home;
    }

    private static ContainerActivity container(int tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment_tag", tag);
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** Device login, then WeChat sign-in on the login screen (the stand-in answers with a new identity). */
    private static void signIn() {
        // Device login first, so a token exists before the login screen opens.
        com.thl.doutuframe.bean.vip.HttpVipMethodUtils.userLogin();
        waitFor(() -> !TextUtils.isEmpty(token()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // iv_choice is clicked before the sign-in button on the login screen.
        login.findViewById(R.id.iv_choice).performClick();
        login.findViewById(R.id.ll_wx_login).performClick();
        // The wait ends when isLogins() becomes true.
        waitFor(() -> DouApplication.mContext.isLogins());
    }

    private static JsonObject version(String md5) {
        JsonObject v = new JsonObject();
        v.addProperty("Version", "2.0.0");
        // Version code 2 marks this offer as newer than the installed app.
        v.addProperty("VersionCode", 2);
        v.addProperty("Description", "新版本");
        v.addProperty("AppUrl", "download/doutu.apk");
        v.addProperty("Md5", md5);
        return v;
    }

    private static void lastVipPrompt(long time) {
        // Writes straight into "app_prefs" with commit(), which writes synchronously, so the next
        // home() reads the new time.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putLong("last_vip_dialog_time", time).commit();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String token() {
        return PreferenceConfig.getKeyValue("token_of_login", String.class);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets real time pass (for Timer threads) while the main looper runs. */
    private static void idleRealTime(long millis) {
        // waitFor sleeps 20 ms per round, so real time passes while the main looper runs. The
        // 10-second limit of waitFor means millis above about 10000 fail with a timeout.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
