/*
 * Wraps the app's calls to one backend host: emoji lists and searches, emoji categories, hot
 * keywords, login, account removal, feedback, update checks and a chat-message list. The list and
 * search requests build a JSON body with package name, channel and version code, then post it as
 * the form field stringEntity, AES-encrypted with AES_KEY unless isDebug is set, together with a
 * code flag of "1" or "0" that matches that choice. Emoji responses are parsed by Gson into a
 * BaseModel of EmojiBean lists, stored locally through EmojiUtil.createEmoji, and handed to a
 * RefreshLoadListener. The local LitePal table of EmojiBean rows supplies the modify-date bounds
 * sent with each list request. GENERAL_HOST and isDebug are static and are read at call time, so
 * they must be set before any method other than doGetAsyn or doPostAsyn is used.
 */
package com.thl.doutuframe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thl.doutuframe.FrameApplication;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.UserModel;
import com.thl.doutuframe.bean.base.BaseModel;
import com.thl.doutuframe.bean.request.FeekBackInfo;
import com.thl.doutuframe.bean.request.UserPostInfo;
import com.thl.framework.event.LoginEvent;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.utils.DeviceUtil;
import com.thl.utils.PackageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class HttpMethodUtils {
    /**
     * When true, request bodies go out as plain JSON with code "0"; when false they are encrypted
     * and code is "1". destroyUser does not read it and always encrypts.
     */
    public static boolean isDebug;
    /**
     * Base URL joined directly to each endpoint path by string concatenation, with no separator
     * added.
     */
    public static String GENERAL_HOST;

    public final static String TAG = HttpMethodUtils.class.getName();
    /**
     * Key passed to AESEncrypUtil.Encrypt for every encrypted stringEntity and for the
     * account-removal body.
     */
    public static final String AES_KEY = "YOUR_16BYTE_KEY_";

    /**
     * Fetches emoji changed since the newest locally stored item of each of types 0, 1 and 2, and
     * stores them; the listener is only ever asked to show page 1, with a null list.
     */
    public static void updateEmoji(Context context, final int rows, final RefreshLoadListener listener) {
        // Asks the listener to show page 1 before any network work; the list argument is null, so
        // what appears is left to the listener.
        listener.showData(null, 1, rows);
        String url = GENERAL_HOST + "/Browser/DoutuApi/DoutuNewList";
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("package", PackageUtil.getPackageName(context));
            stringObject.put("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"));
            stringObject.put("version", PackageUtil.getVersionCode(context));
            stringObject.put("rows", rows);
            // One date bound per type: LitePal returns the row of type i with the latest
            // F_ModifyDate, or null when that type has no rows.
            for (int i = 0; i < 3; i++) {
                EmojiBean last = LitePal.where("F_Type=?", "" + i).order("F_ModifyDate desc").findFirst(EmojiBean.class);
                // For i = 0 the key is modifyDatemax, and for i = 1 and 2 it becomes
                // modifyDatemax1 and modifyDatemax2; an empty string is sent when no local row of
                // that type exists.
                stringObject.put("modifyDatemax" + (i == 0 ? "" : "" + i), last == null ? "" : last.getF_ModifyDate());
            }
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        // The request runs asynchronously; the callbacks below fire later, after this method has
        // returned.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringEntity", isDebug ? stringObject.toString() : AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .addParams("code", isDebug?"0":"1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only logs; the listener gets no second call on failure, so it keeps
                        // whatever the first showData produced.
                        Log.d(TAG, "updateEmoji:" + "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "updateEmoji:" + "onResponse" + response);
                        Gson gson = new Gson();
                        BaseModel<List<EmojiBean>> data = gson.fromJson(response, new TypeToken<BaseModel<List<EmojiBean>>>() {
                        }.getType());
                        // Only a successful, non-empty result is stored and followed by a second
                        // refresh of page 1; an empty success changes nothing.
                        if (data.isSuccess() && data.getData() != null && data.getData().size() > 0) {
                            EmojiUtil.createEmoji(data.getData());
                            listener.showData(null, 1, rows);
                        }
                    }
                });
    }

    /**
     * Keyword search that goes straight to the server, with no local lookup and no modify-date
     * bounds; the page number is sent as given.
     */
    public static void searchEmoji(Context context, String keyword, final int page, final int rows, final RefreshLoadListener listener) {
        String url = GENERAL_HOST + "/Browser/DoutuApi/DoutuQueryList";
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("package", PackageUtil.getPackageName(context));
            stringObject.put("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"));
            stringObject.put("version", PackageUtil.getVersionCode(context));
            stringObject.put("keyword", keyword);
            stringObject.put("page", page);
            stringObject.put("rows", rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringEntity", isDebug ? stringObject.toString() : AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .addParams("code", isDebug?"0":"1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "searchEmoji:" + "onError:" + e.getMessage());
                        // Hands the listener an empty list for the requested page, so every
                        // failure path still ends with one showData call.
                        listener.showData(new ArrayList<EmojiBean>(), page, rows);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "searchEmoji:" + "onResponse" + response);
                        Gson gson = new Gson();
                        BaseModel<List<EmojiBean>> data = gson.fromJson(response, new TypeToken<BaseModel<List<EmojiBean>>>() {
                        }.getType());
                        // Unlike the other list calls, an empty data list counts as success here
                        // and is passed on as it is.
                        if (data.isSuccess() && data.getData() != null) {
                            EmojiUtil.createEmoji(data.getData());
                            listener.showData(data.getData(), page, rows);
                        } else {
                            // Routes a server-side failure through onError with the server's info
                            // text and id -1, which ends in the same empty-list call.
                            onError(null, new Exception(data.getInfo()), -1);
                        }
                    }
                });
    }


    /**
     * Category listing that tries the local store first: EmojiUtil.searchEmoji returns up to rows
     * items of the type, and a non-empty result is shown at once. When bean is non-null, the local
     * hit ends the call; otherwise the server is still asked, so the listener can receive two
     * showData calls for the same page.
     */
    public static void searchEmoji(Context context, final int type, final int page, int rows, EmojiBean bean, final RefreshLoadListener listener) {
        List<EmojiBean> result = EmojiUtil.searchEmoji(type, bean, rows);
        if (result != null && result.size() > 0) {
            listener.showData(result, page, rows);
            if (bean != null) {
                return;
            }
        }
        // Page 1 asks for items newer than the local ones; any later page asks for older ones.
        final boolean isLoadMore = page > 1;//是不是加载更多
        String url = GENERAL_HOST + "/Browser/DoutuApi/DoutuTypeList";
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("package", PackageUtil.getPackageName(context));
            stringObject.put("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"));
            stringObject.put("version", PackageUtil.getVersionCode(context));
            stringObject.put("rows", rows);
            stringObject.put("type", type);
            stringObject.put("isLoadMoreold", isLoadMore ? 1 : 0);
            String order = isLoadMore ? "asc" : "desc";
            String key = isLoadMore ? "modifyDatemin" : "modifyDatemax";
            // Page 1 sorts descending to send the newest stored date as modifyDatemax; for
            // example, page 2 sorts ascending and sends the oldest stored date as modifyDatemin
            // with isLoadMoreold 1.
            EmojiBean last = LitePal.where("F_Type=?", "" + type).order("F_ModifyDate " + order).findFirst(EmojiBean.class);
            stringObject.put(key, last == null ? "" : last.getF_ModifyDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringEntity", isDebug ? stringObject.toString() : AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .addParams("code", isDebug?"0":"1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "searchEmoji:" + "onError:" + e.getMessage());
                        // A failure on page 1 produces no listener call, while later pages get an
                        // empty list for that page.
                        if (page != 1) {
                            listener.showData(new ArrayList<EmojiBean>(), page, rows);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "searchEmoji:" + "onResponse" + response);
                        Gson gson = new Gson();
                        BaseModel<List<EmojiBean>> data = gson.fromJson(response, new TypeToken<BaseModel<List<EmojiBean>>>() {
                        }.getType());
                        // Stores the fetched items, then shows the server list itself, not a fresh
                        // local query.
                        if (data.isSuccess() && data.getData() != null && data.getData().size() > 0) {
                            EmojiUtil.createEmoji(data.getData());
                            listener.showData(data.getData(), page, rows);
                        } else {
                            // An empty or unsuccessful response is treated like a network error,
                            // so page 1 stays silent here too.
                            onError(null, new Exception(data.getInfo()), -1);
                        }
                    }
                });
    }

    /**
     * Same flow as the overload above, against the DoutuTypeList12 endpoint, with the local lookup
     * also filtered by secondType. The date bound sent to the server is still chosen by type
     * alone.
     */
    public static void searchEmoji(Context context, final int type, final int page, final int rows, EmojiBean bean, final String secondType, final RefreshLoadListener listener) {
        List<EmojiBean> result = EmojiUtil.searchEmoji(type, secondType, bean, rows);
        if (result != null && result.size() > 0) {
            listener.showData(result, page, rows);
            if (bean != null) {
                return;
            }
        }
        final boolean isLoadMore = page > 1;//是不是加载更多
        String url = GENERAL_HOST + "/Browser/DoutuApi/DoutuTypeList12";
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("package", PackageUtil.getPackageName(context));
            stringObject.put("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"));
            stringObject.put("version", PackageUtil.getVersionCode(context));
            stringObject.put("rows", rows);
            stringObject.put("type", type);
            stringObject.put("isLoadMoreold", isLoadMore ? 1 : 0);
            String order = isLoadMore ? "asc" : "desc";
            String key = isLoadMore ? "modifyDatemin" : "modifyDatemax";
            EmojiBean last = LitePal.where("F_Type=?", "" + type).order("F_ModifyDate " + order).findFirst(EmojiBean.class);
            stringObject.put(key, last == null ? "" : last.getF_ModifyDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringEntity", isDebug ? stringObject.toString() : AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .addParams("code", isDebug?"0":"1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "searchEmoji:" + "onError:" + e.getMessage());
                        if (page != 1) {
                            listener.showData(new ArrayList<EmojiBean>(), page, rows);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "searchEmoji:" + "onResponse" + response);
                        Gson gson = new Gson();
                        BaseModel<List<EmojiBean>> data = gson.fromJson(response, new TypeToken<BaseModel<List<EmojiBean>>>() {
                        }.getType());
                        if (data.isSuccess() && data.getData() != null && data.getData().size() > 0) {
                            EmojiUtil.createEmoji(data.getData());
                            // After storing, it shows a fresh local query filtered by secondType
                            // and bean, instead of the raw server list.
                            listener.showData(EmojiUtil.searchEmoji(type, secondType, bean, rows), page, rows);
                        } else {
                            onError(null, new Exception(data.getInfo()), -1);
                        }
                    }
                });
    }

    /**
     * Builds the same encrypted body with type and rows; parsing the response is left to the
     * caller's callback.
     */
    public static void searchHotKeys(Context context, int type, int rows, StringCallback callback) {
        String url = GENERAL_HOST + "/Browser/DoutuApi/DoutuHotcount";
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("package", PackageUtil.getPackageName(context));
            stringObject.put("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"));
            stringObject.put("version", PackageUtil.getVersionCode(context));
            stringObject.put("type", type);
            stringObject.put("rows", rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringEntity", isDebug ? stringObject.toString() : AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .addParams("code", isDebug?"0":"1")
                .build()
                .execute(callback);
    }

    /**
     * Plain GET of a JSON file under the host, with no body, parameters or encryption.
     */
    public static void getEmojiClass(StringCallback callback) {
        OkHttpUtils.get().url(GENERAL_HOST + "dbjson/doututype.json")
                .build()
                .execute(callback);
    }

    public static void userLogin(final Activity context, UserPostInfo info) {
        // The login body is info.toString(), sent unencrypted and without the code flag.
        String url = HttpMethodUtils.GENERAL_HOST + "Browser/AppData/RegUser";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringUserEntity", info.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Gson gson = new Gson();
                        BaseModel<UserModel> data = gson.fromJson(response, new TypeToken<BaseModel<UserModel>>() {
                        }.getType());
                        // On success, the user is stored on the application object and
                        // LoginEvent(false) is posted, then LoginEvent(true) after the branch,
                        // followed by a toast and finishing the calling activity.
                        if (data.isSuccess()) {
                            FrameApplication.mContext.setLoginIn(data.getData());
                            EventBus.getDefault().post(new LoginEvent(false));
                        } else {
                            // Shows the server's failure text as a toast, and returns so the
                            // activity stays open.
                            onError(null, new Exception(data.getInfo()), -1);
                            return;
                        }
                        EventBus.getDefault().post(new LoginEvent(true));
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        context.finish();
                    }
                });
    }

    /**
     * GET with the package name and channel as query parameters; the activity is only used to read
     * that package information.
     */
    public static void checkVersion(final Activity context, StringCallback callback) {
        String url = HttpMethodUtils.GENERAL_HOST + "/Browser/AppData/GetAppUpdate";
        OkHttpUtils
                .get()
                .url(url)
                .addParams("appname", PackageUtil.getPackageName(context))
                .addParams("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"))
                .build()
                .execute(callback);
    }

    /**
     * Asks the server to remove the current account. FrameApplication.mContext.mUser must be
     * non-null, or reading its id throws before any request is sent.
     */
    public static void destroyUser() {
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("F_UserId", FrameApplication.mContext.mUser.getF_UserId());
            stringObject.put("F_AppName", PackageUtil.getPackageName(FrameApplication.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = HttpMethodUtils.GENERAL_HOST + "/Browser/AppData/UnRegUserCode";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringUserEntity", AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(FrameApplication.mContext, "注销失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        BaseModel data = gson.fromJson(response, new TypeToken<BaseModel<Object>>() {
                        }.getType());
                        if (data.isSuccess()) {
                            // Success only posts LoginEvent(false); no local user state is changed
                            // here.
                            EventBus.getDefault().post(new LoginEvent(false));
                        } else {
                            onError(null, new Exception(data.getInfo()), -1);
                        }
                    }
                });
    }

    /**
     * Confirmation wrapper: the dialog cannot be dismissed by back or an outside tap, only "是"
     * runs the removal, and "否" just closes it.
     */
    public static void destroyUser(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否确认注销？（注销账户后所有数据都将删除）");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpMethodUtils.destroyUser();
            }
        });
        builder.setNegativeButton("否", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts user feedback as Gson-serialized JSON in strEntity, unencrypted, under a path that
     * does not start with /Browser.
     */
    public static void postAdvice(final Context context, final String advice, final String email) {
        FeekBackInfo feekBack = new FeekBackInfo();
        feekBack.setF_Advice(advice);
        feekBack.setF_Email(email);
        feekBack.setF_AppName(PackageUtil.getPackageName(context));
        feekBack.setF_VersionCode(PackageUtil.getVersionCode(context));
        // The device id stands in as the user id, so feedback can be sent without a login.
        feekBack.setF_UserId(DeviceUtil.getDeviceId(context));
        String url = HttpMethodUtils.GENERAL_HOST + "LR_WaterMark/AppData/AdviceReport";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("strEntity", new Gson().toJson(feekBack))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "postAdvice:" + "onError:" + e.getMessage());
                        Toast.makeText(context, "提交失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "postAdvice:" + "onResponse:" + response);
                        Gson gson = new Gson();
                        BaseModel data = gson.fromJson(response, new TypeToken<BaseModel<Object>>() {
                        }.getType());
                        if (data.isSuccess()) {
                            Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // Any unsuccessful response reuses onError, so the user sees the
                            // failure toast with the server's info text.
                            onError(null, new Exception(data.getInfo()), -1);
                        }
                    }
                });
    }

    /**
     * Encrypted list query with empty keyword, type1 and type2, so only page and rows narrow it;
     * the response goes to the caller's callback untouched.
     */
    public static void getChatMessage(Context context, int page, int rows, StringCallback callback) {
        String url = GENERAL_HOST + "/Browser/EnglishApi/LianaiQueryList";
        JSONObject stringObject = new JSONObject();
        try {
            stringObject.put("package", PackageUtil.getPackageName(context));
            stringObject.put("channel", PackageUtil.getChannelName(context, "UMENG_CHANNEL"));
            stringObject.put("version", PackageUtil.getVersionCode(context));
            stringObject.put("keyword", "");
            stringObject.put("type1", "");
            stringObject.put("type2", "");
            stringObject.put("page", page);
            stringObject.put("rows", rows);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(url)
                .addParams("stringEntity", isDebug ? stringObject.toString() : AESEncrypUtil.Encrypt(stringObject.toString(), AES_KEY))
                .addParams("code", isDebug?"0":"1")
                .build()
                .execute(callback);
    }

    /**
     * get请求 parameter为空
     *
     * @param fromUrl
     * @param callback
     */
    public static void doGetAsyn(final String fromUrl, Callback callback) {
        // fromUrl is used exactly as given, with no GENERAL_HOST prefix and no encryption.
        OkHttpUtils
                .get()
                .url(fromUrl)
                .build()
                .execute(callback);
    }


    /**
     * POST with an empty form to a full URL given by the caller; the caller's callback handles the
     * result.
     */
    public static void doPostAsyn(final String fromUrl, Callback callback) {
        OkHttpUtils
                .post()
                .url(fromUrl)
                .build()
                .execute(callback);
    }

}
