/*
 * Drives the login and VIP purchase screens end to end under Robolectric. Activities are built
 * with controllers and clicked through their views, and the main looper is idled or polled with
 * waitFor until the server's replies land. Login state is shared through the stored UserVipModel
 * in LitePal, PreferenceConfig keys and DouApplication.mContext, so most tests first wait for a
 * stored device token and then sign in. The static switches AlipayHelper.paid and
 * AdvertConfig.freeTimeModel steer the payment result and the VIP rule. resetSwitches restores
 * them after every test and also unregisters the event subscriber.
 */
package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.custom.PayConfigDialog;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.LoginActivity;
import com.alsarix.doutu.ui.PayActivity;
import com.alsarix.doutu.ui.VipActivity;
import com.alsarix.doutu.ui.VipDialog2;
import com.alsarix.doutu.util.AdWatchManager2;
import com.alsarix.doutu.util.DateUtils;
import com.google.gson.Gson;
import com.thl.alipay.AlipayHelper;
import com.thl.doutuframe.bean.request.UserPostInfo;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.bean.vip.UserVipModel;
import com.thl.doutuframe.bean.vip.VipConfig;
import com.thl.doutuframe.config.Constant;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.framework.event.LoginEvent;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Log in through the sign-in stand-ins and /api/bindUser; buy VIP, answered unpaid unless a test sets paid. */
public class LoginVipTest extends AppTest {

    /** The LoginEvents posted while registered. */
    public static class LoginEvents {
        /**
         * Events are appended in delivery order, so get(0) is the first LoginEvent posted after
         * registering.
         */
        final List<LoginEvent> got = new ArrayList<>();

        /**
         * EventBus finds subscriber methods by this annotation and the parameter type; registering
         * an object without one throws.
         */
        @Subscribe
        public void onEvent(LoginEvent event) {
            got.add(event);
        }
    }

    private final LoginEvents events = new LoginEvents();

    /**
     * Runs after each test, so a paid switch, a free-time model or a registered subscriber from
     * one test cannot leak into the next one.
     */
    @After
    public void resetSwitches() {
        AlipayHelper.paid = false;
        AdvertConfig.freeTimeModel = null;
        // Only one test registers the subscriber, so the others skip the unregister.
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events);
    }

    /**
     * Unticked, a WeChat login only toasts and stores no user, and the agreement link opens the
     * web page. Ticked, the login finishes LoginActivity and stores a wx user, and the me tab
     * shows that user's nickname after resume.
     */
    @Test
    public void loginNeedsTheTickThenBindsThroughTheServer() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // Registration answers asynchronously, so the test polls for the stored token before going
        // further.
        waitFor(LoginVipTest::registered);
        // main_rb_5 is the fifth tab, the one StartTest maps to UserCenterFragment.
        home.get().findViewById(R.id.main_rb_5).performClick();
        idle();
        TextView name = home.get().findViewById(R.id.tv_user_name);
        // Before login the tab shows the log-in prompt text in place of a nickname.
        assertEquals("戳我登录", name.getText().toString());
        home.get().findViewById(R.id.ll_user_info).performClick();
        // Consumes the intent that the user-info click started and checks that it targets
        // LoginActivity.
        Intent toLogin = nextScreen(LoginActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.ll_wx_login).performClick();
        idle();
        // Without the tick nothing is stored, so LitePal still has no user.
        assertEquals("请阅读并同意用户协议及隐私协议内容", ShadowToast.getTextOfLatestToast());
        assertNull(LitePal.findFirst(UserVipModel.class));
        login.findViewById(R.id.tv_user_agreement).performClick();
        nextScreen(Fhad_WebPageActivity.class);

        // iv_choice toggles the agreement tick; one click ticks it from the unticked start.
        login.findViewById(R.id.iv_choice).performClick();
        login.findViewById(R.id.ll_wx_login).performClick();
        // The login reply arrives on another thread, so the test polls until LoginActivity
        // finishes itself.
        waitFor(login::isFinishing);
        UserVipModel user = LitePal.findFirst(UserVipModel.class);
        assertEquals("wx", user.getLogin_type());
        assertTrue(user.getNickname().startsWith("微信用户"));
        assertFalse(DouApplication.mContext.isVip());
        // The pause and resume let the tab refresh the name from the stored user; the earlier
        // TextView reference is asserted on again afterwards.
        home.pause().resume();
        assertEquals(user.getNickname(), name.getText().toString());
    }

    /** The framework's registration sends each field; one the server refuses is no login. */
    @Test
    public void registrationSendsTheGenderAndARefusedOneIsNoLogin() {
        UserPostInfo info = new UserPostInfo();
        info.setF_Gender("女");
        // toString gives the registration fields in a single-quoted form, as the contains check on
        // the gender shows.
        assertTrue(info.toString().contains("'F_Gender':'女'"));
        // the quote in the name leaves the server a registration it cannot read
        info.setF_RealName("O'Neil");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Counting toasts first lets the wait catch a new toast even if an earlier one had the
        // same text.
        int toasts = ShadowToast.shownToastCount();
        HttpMethodUtils.userLogin(login, info);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        idle();
        // The refusal surfaces only as this toast, and LoginActivity stays open because no login
        // happened.
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /**
     * Signs in with QQ and reaches VipActivity through the me tab's VIP icon. It then pays with
     * each method while AlipayHelper.paid is false. Every attempt must toast failure and leave
     * isVip, the is_vip preference and the banner text at non-VIP.
     */
    @Test
    public void paymentAnsweredUnpaidLeavesTheUserNonVip() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        waitFor(LoginVipTest::registered);
        logIn(R.id.ll_qq_login);
        assertEquals("qq", LitePal.findFirst(UserVipModel.class).getLogin_type());
        home.get().findViewById(R.id.main_rb_5).performClick();
        idle();
        home.get().findViewById(R.id.iv_vip).performClick();
        Intent toVip = nextScreen(VipActivity.class);

        VipActivity vip = Robolectric.buildActivity(VipActivity.class, toVip).setup().get();
        waitForPlans(vip);
        // Both pay rows run through the same steps, so the second attempt also shows that the
        // first failure left the screen usable.
        for (int payRow : new int[]{R.id.av_ll_weixin, R.id.av_ll_ali}) {
            vip.findViewById(payRow).performClick();
            // Clearing the toast record makes the wait below match this attempt's failure instead
            // of the previous one.
            ShadowToast.reset();
            tap(vip, R.id.av_tv_pay);
            waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(DouApplication.mContext.isVip());
            // The stored is_vip flag must stay 0, as well as the in-memory check.
            assertEquals(0, (int) PreferenceConfig.getKeyValue("is_vip", Integer.class));
            assertEquals("加入VIP 解锁全部权益", text(vip, R.id.is_vip_text));
        }
    }

    /**
     * With AlipayHelper.paid set, the order is answered as paid. The app must become VIP, toast
     * success, update the banner and post a LoginEvent whose loginStatus is true.
     */
    @Test
    public void paymentSetPaidByTheTestMakesTheUserVip() {
        AlipayHelper.paid = true;
        // Registers through the framework directly instead of through HomeActivity's setup.
        HttpVipMethodUtils.userLogin();
        waitFor(LoginVipTest::registered);
        logIn(R.id.ll_wx_login);
        // Registered after logIn returns, so events.got collects only what is posted from here on.
        EventBus.getDefault().register(events);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitForPlans(vip);
        tap(vip, R.id.av_tv_pay);
        // The paid reply arrives asynchronously, so the test polls isVip.
        waitFor(() -> DouApplication.mContext.isVip());
        assertEquals("恭喜您成为会员", ShadowToast.getTextOfLatestToast());
        assertEquals("您已开通会员", text(vip, R.id.is_vip_text));
        waitFor(() -> !events.got.isEmpty());
        assertTrue(events.got.get(0).loginStatus);
    }

    /**
     * A device that registered but never signed in gets login_type skip. Paying as that user
     * raises a dialog whose positive button starts LoginActivity.
     */
    @Test
    public void guestIsSentToLogIn() {
        HttpVipMethodUtils.userLogin();
        waitFor(LoginVipTest::registered);
        HttpVipMethodUtils.baseInfo();
        // baseInfo stores the user record asynchronously; polling LitePal waits for that write.
        waitFor(() -> LitePal.findFirst(UserVipModel.class) != null);
        assertEquals("skip", DouApplication.mContext.mUser.getLogin_type());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("游客登录", text(vip, R.id.fm_tv_user_name));
        waitForPlans(vip);
        tap(vip, R.id.av_tv_pay);
        // The dialog can be read right away because tap idles the main looper after the click.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        nextScreen(LoginActivity.class);
    }

    /**
     * The suit tab's GIF opens VipDialog2 with its ad button hidden. The back arrow reveals the ad
     * button instead of closing the dialog. Tapping the ad button keeps the dialog open and leaves
     * no free day. Paying without a login again leads to LoginActivity.
     */
    @Test
    public void vipDialogFromSuitTabOffersAPaidPlanOrAVideoThatIsNotServed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Advances the main looper 50 ms so that work HomeActivity posted during setup runs before
        // the tab click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        home.findViewById(R.id.main_rb_2).performClick();
        idle();
        // findViewById returns the first iv_pic_gif in the visible fragment's view tree.
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).findFirst().get()
                .getView().findViewById(R.id.iv_pic_gif).performClick();
        Intent toDialog = nextScreen(VipDialog2.class);

        VipDialog2 dialog = Robolectric.buildActivity(VipDialog2.class, toDialog).setup().get();
        waitForPlans(dialog);
        View adButton = dialog.findViewById(R.id.av_btn);
        assertEquals(View.GONE, adButton.getVisibility());
        dialog.findViewById(R.id.pub_title_back).performClick();
        assertEquals(View.VISIBLE, adButton.getVisibility());
        assertFalse(dialog.isFinishing());
        adButton.performClick();
        idle();
        assertFalse(dialog.isFinishing());
        // No video is played, so isFreeToday stays false.
        assertFalse(new AdWatchManager2(dialog).isFreeToday());
        tap(dialog, R.id.av_tv_pay);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        nextScreen(LoginActivity.class);
    }

    /**
     * Buys a single-use item through PayConfigDialog and PayActivity. Unpaid, PayActivity toasts
     * failure, stays open and stores no HeadBean. Paid, it finishes with RESULT_OK, returns the
     * HeadBean under key_common and stores exactly one, without making the user VIP.
     */
    @Test
    public void payActivityFromPayConfigDialogReturnsTheItemOnlyWhenPaid() {
        HttpVipMethodUtils.userLogin();
        waitFor(LoginVipTest::registered);
        logIn(R.id.ll_wx_login);
        Activity host = Robolectric.buildActivity(VipActivity.class).setup().get();
        // A TIMES config: its title becomes the dialog's confirm text and its price the amount
        // PayActivity shows.
        VipConfig once = new Gson().fromJson(
                "{\"config_id\":\"1\",\"title\":\"漫画头像单次\",\"price\":\"3.00\",\"type\":\"TIMES\"}", VipConfig.class);
        PayConfigDialog buy = new PayConfigDialog(host).setVipConfig(once);
        buy.show();
        Button confirm = buy.findViewById(R.id.bt_confirm);
        assertEquals("漫画头像单次", confirm.getText().toString());
        confirm.performClick();
        assertFalse(buy.isShowing());
        // The dialog starts PayActivity for a result from the host, so the intent is taken from
        // the host's shadow, not the application's.
        Intent toPay = shadowOf(host).getNextStartedActivityForResult().intent;

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        assertEquals("支付3.00元", text(pay, R.id.bt_confirm));
        pay.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, LitePal.findAll(HeadBean.class).size());

        AlipayHelper.paid = true;
        // The Alipay option is selected before retrying with paid now set.
        pay.findViewById(R.id.rb_pay_ali).performClick();
        pay.findViewById(R.id.bt_confirm).performClick();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        HeadBean item = (HeadBean) shadowOf(pay).getResultIntent().getSerializableExtra("key_common");
        assertEquals("3.00", item.getPrice());
        assertEquals(1, LitePal.findAll(HeadBean.class).size());
        // The single purchase delivers the item only and grants no membership.
        assertFalse(DouApplication.mContext.isVip());
    }

    /**
     * Checks each way isVip is expected to turn true, then the forms DateUtils.isLongVip accepts.
     * Last, a member with a far expiry date is stopped before paying: first by the agreement box
     * that F_PayConfirm shows, then by the lifetime-member toast.
     */
    @Test
    public void isVipHasThreeWaysAndALifetimeMemberIsNotChargedAgain() {
        assertFalse(DouApplication.mContext.isVip());
        // F_NoAdTimes of 2 gives no VIP while 3 does, so the free-time rule starts at 3.
        AdvertConfig.freeTimeModel = new Gson().fromJson("{\"F_NoAdTimes\":2}", FreeTimeModel.class);
        assertFalse(DouApplication.mContext.isVip());
        AdvertConfig.freeTimeModel = new Gson().fromJson("{\"F_NoAdTimes\":3}", FreeTimeModel.class);
        assertTrue(DouApplication.mContext.isVip());
        AdvertConfig.freeTimeModel = null;
        // A stored is_vip of 1 makes isVip true on its own; setting it back to 0 leaves the user
        // record alone to decide next.
        PreferenceConfig.setKeyValue("is_vip", 1);
        assertTrue(DouApplication.mContext.isVip());
        PreferenceConfig.setKeyValue("is_vip", 0);
        // Status 1 with a far expiry is not VIP, while status 2 with an empty expiry is, so isVip
        // here follows status rather than expire_date.
        DouApplication.mContext.setLoginIn(user("1", "2099-12-31"));
        assertFalse(DouApplication.mContext.isVip());
        DouApplication.mContext.setLoginIn(user("2", ""));
        assertTrue(DouApplication.mContext.isVip());

        // A full date-time and a long digit string count as lifetime; the nearer 2027 date, an
        // empty string and non-date text do not.
        assertTrue(DateUtils.isLongVip("2099-12-31 23:59:59"));
        assertTrue(DateUtils.isLongVip("4102444800"));
        assertFalse(DateUtils.isLongVip("2027-01-01"));
        assertFalse(DateUtils.isLongVip(""));
        assertFalse(DateUtils.isLongVip("永久"));

        DouApplication.mContext.setLoginIn(user("1", "2099-12-31"));
        // F_PayConfirm set to 1 shows the agreement checkbox, which must be ticked before the pay
        // button proceeds.
        AdvertConfig.freeTimeModel = new Gson().fromJson("{\"F_PayConfirm\":\"1\"}", FreeTimeModel.class);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitForPlans(vip);
        RecyclerView plans = vip.findViewById(R.id.rv_vip);
        assertEquals(3, plans.getAdapter().getItemCount());
        // The first row's title is read through the view with id iv_ic_back_black.
        assertEquals("月度会员", text(plans.getChildAt(0), R.id.iv_ic_back_black));
        CheckBox agree = vip.findViewById(R.id.checkbox_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());
        tap(vip, R.id.av_tv_pay);
        assertEquals("请先阅读并同意会员服务协议", ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        tap(vip, R.id.av_tv_pay);
        // With the box ticked, the lifetime member is stopped with this toast.
        assertEquals("您已是永久会员", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gson fills the fields by their JSON names. status and expireDate are spliced in unescaped,
     * so they must not contain quotes.
     */
    private static UserVipModel user(String status, String expireDate) {
        UserVipModel user = new Gson().fromJson("{\"login_type\":\"wx\",\"nickname\":\"u\",\"status\":\"" + status
                + "\",\"expire_date\":\"" + expireDate + "\"}", UserVipModel.class);
        user.setUser_id("1");
        return user;
    }

    /** The next screen the app started; it must be of the given class. */
    private static Intent nextScreen(Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once. When nothing was started it returns null, and
        // getComponent then throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static boolean registered() {
        // A stored login token marks a finished device registration; null and empty both count as
        // not registered.
        return !TextUtils.isEmpty(PreferenceConfig.getKeyValue(Constant.TOKEN_OF_LOGIN, String.class));
    }

    /** Signs in on LoginActivity (agreement ticked) with the given button and waits for the bound user. */
    private static void logIn(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticks the agreement first, because without the tick the login button only toasts.
        login.findViewById(R.id.iv_choice).performClick();
        login.findViewById(button).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Waits until the plan adapter holds rows, then measures and lays out the list at 1000 by 2000
     * pixels. A RecyclerView creates its row views only on layout, so getChildAt and clicks need
     * this.
     */
    private static void waitForPlans(Activity screen) {
        RecyclerView plans = screen.findViewById(R.id.rv_vip);
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0);
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 2000);
    }

    /** Taps a view after the double-tap guard's interval has passed. */
    private static void tap(Activity screen, int id) {
        // Moving the looper clock one second puts this click past the guard's interval since the
        // previous click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
