/*
 * One start call sends the version request, and both callbacks route through this object. On a
 * response the body is logged and dropped if the activity is finishing. Otherwise it is parsed as
 * a BaseModel wrapping a VersionModel and judged by isUpdateOffered, which leads to DownloadDialog
 * or, only with isShowToast, the up-to-date toast. Network errors and unparsable bodies both end
 * in onCheckFailed, so the user sees at most one message per check.
 */
package com.alsarix.doutu.custom;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thl.doutuframe.bean.VersionModel;
import com.thl.doutuframe.bean.base.BaseModel;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.utils.PackageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Update check: asks GetAppUpdate for the newest version and, when its VersionCode is higher than
 * the installed one and it names a download (AppUrl, or market packages when IsUpdate is 2),
 * shows DownloadDialog. With isShowToast (the check asked from Settings) it also says when there
 * is no update or the check failed; the check on start stays silent.
 */
public class CheckServiceHelper {
    private static final String TAG = "CheckServiceHelper";
    /**
     * Context for the request, the toasts and DownloadDialog; its isFinishing state is checked
     * before any toast and before the response is used.
     */
    private AppCompatActivity mActivity;
    private boolean isShowToast;

    public CheckServiceHelper(AppCompatActivity activity, boolean isShowToast) {
        this.mActivity = activity;
        this.isShowToast = isShowToast;
    }

    public void start() {
        HttpMethodUtils.checkVersion(mActivity, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onCheckFailed(e);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "checkVersion onResponse:" + response);
                // The reply can come back after the user has left the screen, so nothing is shown
                // on an activity that is closing.
                if (mActivity.isFinishing()) {
                    return;
                }
                // Stays null when the body parses but isSuccess is false or carries no data; that
                // case goes to the "already latest" toast, not to the failure toast.
                VersionModel model = null;
                try {
                    BaseModel<VersionModel> data = new Gson().fromJson(response, new TypeToken<BaseModel<VersionModel>>() {
                    }.getType());
                    if (data != null && data.isSuccess()) {
                        model = data.getData();
                    }
                } catch (Exception e) {
                    // A malformed body counts as a failed check rather than as "no update", and
                    // the return skips the update decision.
                    onCheckFailed(e);
                    return;
                }
                if (isUpdateOffered(model)) {
                    showDownloadDialog(model);
                } else if (isShowToast) {
                    Toast.makeText(mActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onCheckFailed(Exception e) {
        Log.d(TAG, "checkVersion onError:" + e.getMessage());
        if (isShowToast && !mActivity.isFinishing()) {
            Toast.makeText(mActivity, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isUpdateOffered(VersionModel model) {
        // Example: server VersionCode 12 with 12 installed gives false; with 11 installed the
        // check goes on to whether a download source is named.
        if (model == null || model.getVersionCode() <= PackageUtil.getVersionCode(mActivity)) {
            return false;
        }
        // With IsUpdate 2 the market packages are the source, so an empty AppUrl is allowed; any
        // other value needs AppUrl.
        if (model.getIsUpdate() == 2) {
            return !TextUtils.isEmpty(model.getMarketPackages());
        }
        return !TextUtils.isEmpty(model.getAppUrl());
    }

    private void showDownloadDialog(VersionModel model) {
        // Example: Version "2.1" gives "发现新版本 V2.1"; an empty version leaves the plain title.
        String title = TextUtils.isEmpty(model.getVersion()) ? "发现新版本" : "发现新版本 V" + model.getVersion();
        new DownloadDialog(mActivity)
                .setTitleStr(title)
                .setLabel(model.getDescription())
                .setIsUpdate(model.getIsUpdate())
                .setMarketPackages(model.getMarketPackages())
                .setFileMd5(model.getMd5())
                .setUrl(model.getAppUrl())
                .setIsNeedShowView(true)
                .start();
    }
}
