/*
 * Calls the framework's request helpers against the server and checks the parsed replies the
 * screens rely on. It covers paging by date, keyword paging in both reply forms, and the
 * device-login, base-info and order sequence. Replies arrive asynchronously, so each call is
 * followed by a waitFor on whatever its callback collected. Pages records each page handed to
 * showData as a list of titles. The order callback collects order data or failure messages.
 */
package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.thl.doutuframe.FrameVipApplication;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.vip.BaseCallBack;
import com.thl.doutuframe.bean.vip.BaseVipModel;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.config.Constant;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.recycleviewutils.RefreshLoadListener;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server replacement's replies that the app's screens rest on, asked through the app's own request code. */
public class ServerRepliesTest extends AppTest {

    /** The pages a RefreshLoadListener is shown, by title. */
    private static class Pages implements RefreshLoadListener<EmojiBean> {
        /**
         * One entry per showData call, in call order; the waits count entries to know that a reply
         * arrived.
         */
        final List<List<String>> shown = new ArrayList<>();
        /**
         * The most recent page as received, kept so the next request can pass one of its items as
         * the paging anchor.
         */
        List<EmojiBean> last;

        @Override
        public void onLoadMoreData(EmojiBean lastModel, int page, int pageSize) {
        }

        @Override
        public void noMoreData() {
        }

        @Override
        public void showData(List<EmojiBean> list, int page, int pageSize) {
            List<String> titles = new ArrayList<>();
            for (EmojiBean b : list) titles.add(b.getF_Title());
            shown.add(titles);
            last = list;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void typeListPagesByDateNewestFirst() {
        Pages pages = new Pages();
        // Type 0, page 1, three rows per page, expected newest first.
        HttpMethodUtils.searchEmoji(app(), 0, 1, 3, null, null, pages);
        waitFor(() -> pages.shown.size() == 1);
        assertEquals(Arrays.asList("晚安", "加油", "吃瓜"), pages.shown.get(0));
        // nothing older in the cache: the server sends the rows older than the oldest cached one
        HttpMethodUtils.searchEmoji(app(), 0, 2, 3, pages.last.get(2), null, pages);
        waitFor(() -> pages.shown.size() == 2);
        assertEquals(Arrays.asList("鬼脸", "转圈圈", "摇头晃脑"), pages.shown.get(1));
        // After two pages, six rows of type 0 are in LitePal, so the shown rows are cached.
        assertEquals(6, LitePal.where("F_Type=?", "0").find(EmojiBean.class).size());
    }

    @Test
    public void keywordSearchPagesMatchesReadFromTheAesEntity() {
        Pages pages = new Pages();
        // Each page is awaited before the next is asked for, so shown holds the pages in page
        // order.
        for (int page = 1; page <= 3; page++) {
            HttpMethodUtils.searchEmoji(app(), "开心", page, 2, pages);
            // Copied into an effectively final local for use in the lambda.
            int n = page;
            waitFor(() -> pages.shown.size() == n);
        }
        // the package 动态套图 matches too, but search lists emojis only
        assertEquals(Arrays.asList(Arrays.asList("熊猫头微笑", "笑出声"), Arrays.asList("开心跳舞"),
                Arrays.asList()), pages.shown);
        // the debug form (plain JSON, code 0) is read the same way
        HttpMethodUtils.isDebug = true;
        // isDebug is static and read by every request, so it is reset in finally even when the
        // wait fails.
        try {
            HttpMethodUtils.searchEmoji(app(), "开心", 1, 2, pages);
            waitFor(() -> pages.shown.size() == 4);
        } finally {
            HttpMethodUtils.isDebug = false;
        }
        // The debug reply for page 1 must list the same titles as the first reply.
        assertEquals(pages.shown.get(0), pages.shown.get(3));
        // The nanoTime suffix keeps the keyword from matching any served or cached emoji.
        HttpMethodUtils.searchEmoji(app(), "没有这种表情" + System.nanoTime(), 1, 2, pages);
        waitFor(() -> pages.shown.size() == 5);
        assertTrue(pages.shown.get(4).isEmpty());
    }

    @Test
    public void deviceLoginThenBaseInfoThenAnUnpaidOrder() throws Exception {
        List<String> failures = new ArrayList<>();
        List<JSONObject> orders = new ArrayList<>();
        // success converts the reply's data to JSON with Gson and back into a JSONObject, so
        // fields are read by name whatever type Gson chose. A conversion error is rethrown as an
        // AssertionError.
        BaseCallBack<BaseVipModel<Object>> order = new BaseCallBack<BaseVipModel<Object>>() {
            @Override
            public void success(BaseVipModel<Object> reply) {
                try {
                    orders.add(new JSONObject(new Gson().toJson(reply.getData())));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailed(Exception e) {
                failures.add(e.getMessage());
            }
        };
        // no login yet: no order
        HttpVipMethodUtils.payOrder("3", "ali", 0, order);
        waitFor(() -> failures.size() == 1);
        assertEquals("登录已失效，请重新登录", failures.get(0));

        HttpVipMethodUtils.userLogin();
        waitFor(() -> PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class) != null);
        String uid = PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class);
        // The uid is stored once registration answers and must be all digits.
        assertTrue(uid.matches("\\d+"));
        HttpVipMethodUtils.baseInfo();
        waitFor(() -> FrameVipApplication.mContext.mUser != null);
        assertEquals("skip", FrameVipApplication.mContext.mUser.getLogin_type());
        // A guest's nickname is the guest prefix followed by its uid.
        assertEquals("游客" + uid, FrameVipApplication.mContext.mUser.getNickname());
        assertFalse(FrameVipApplication.mContext.isVip());

        // Three orders go out together and may answer in any order. The wait therefore counts both
        // lists, and the two good orders are told apart by pay_type.
        HttpVipMethodUtils.payOrder("3", "ali", 0, order);
        HttpVipMethodUtils.payOrder("3", "wx", 1, order);
        HttpVipMethodUtils.payOrder("99", "ali", 0, order);
        waitFor(() -> orders.size() == 2 && failures.size() == 2);
        JSONObject ali = orders.get(0).getString("pay_type").equals("ali") ? orders.get(0) : orders.get(1);
        JSONObject wx = ali == orders.get(0) ? orders.get(1) : orders.get(0);
        assertEquals("unpaid", ali.getString("status"));
        // The same plan 3 is priced 38.00 on the ali/0 order and 98.00 on the wx/1 order.
        assertEquals("38.00", ali.getString("price"));
        assertTrue(ali.getString("link").contains("out_trade_no=" + ali.getString("trade_no")));
        assertEquals("98.00", wx.getString("price"));
        // For WeChat the prepay id equals the trade number, just as the Alipay link embeds its
        // trade number.
        assertEquals(wx.getString("trade_no"), wx.getString("prepayid"));
        // The unknown plan 99 fails with its own message, the second failure after the logged-out
        // one.
        assertEquals("套餐不存在", failures.get(1));

        // the unpaid orders made no VIP
        FrameVipApplication.mContext.mUser = null;
        HttpVipMethodUtils.baseInfo();
        waitFor(() -> FrameVipApplication.mContext.mUser != null);
        // Status 1 matches what LoginVipTest expects of a non-VIP user.
        assertEquals("1", FrameVipApplication.mContext.mUser.getStatus());
        assertFalse(FrameVipApplication.mContext.isVip());
    }
}
