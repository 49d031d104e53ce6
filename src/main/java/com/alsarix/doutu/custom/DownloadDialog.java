/*
 * Downloads a file from a URL into a chosen folder, either silently or behind a progress dialog,
 * then reports the saved path and opens the system installer when the file is an APK. Callers set
 * it up through chained setters and then call start(). The setters must run before start(),
 * because onCreate reads the stored text and mode when the dialog is first shown. start() either
 * shows the dialog, whose start button calls downFile(), or calls downFile() directly. downFile()
 * reuses an existing file whose MD5 matches, or else asks for storage permissions and streams the
 * body through OkHttpUtils; both success paths end in onDownLoadFinish().
 */
package com.alsarix.doutu.custom;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsarix.doutu.R;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.thl_advertlibrary.downloadhelper.DownloadProvider;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;
import com.thl.utils.DeviceUtil;
import com.thl.utils.FileUtil;
import com.thl.utils.PackageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class DownloadDialog extends Dialog {
    private AppCompatActivity mActivity;
    private boolean isNeedShowView;
    private String downloadUrl;
    /**
     * Target file built by setUrl; it stays null when no non-empty URL was given, and downFile()
     * rejects that case.
     */
    private File mSaveFile;
    private String descStr;
    private String titleStr;
    /**
     * Mode switch read throughout: 1 makes cancel finish the host activity and keeps the dialog up
     * after the download, 2 sends the start button to an app market instead of downloading, and 0
     * adds a button that hides the dialog while the download continues.
     */
    private int IsUpdate;
    /**
     * Expected MD5 of the download; when it is empty, any completed response counts as success.
     */
    private String fileMd5;

    private DownloadResultListener listener;
    /**
     * The progress views stay null unless the dialog was shown, so the silent path skips every
     * progress update.
     */
    private ProgressBar mProgressBar;
    private TextView tv_process;

    public DownloadDialog(AppCompatActivity context) {
        super(context);
        mActivity = context;
    }

    /**
     * Comma-separated market app package names, tried in order by downloadFromMarket.
     */
    private String MarketPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        mProgressBar = findViewById(R.id.download_pb);
        tv_process = findViewById(R.id.tv_process);
        LinearLayout ll_progress = findViewById(R.id.ll_progress);
        LinearLayout ll_content = findViewById(R.id.ll_content);
        TextView tvLabel = findViewById(R.id.download_label);
        TextView tvTitle = findViewById(R.id.tv_title);
        final Button btn_cancel = findViewById(R.id.btn_cancel);
        final Button btn_dismiss = findViewById(R.id.btn_dismiss);
        if (!TextUtils.isEmpty(descStr)) {
            tvLabel.setText(descStr);
        } else {
            tvLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            tvTitle.setText(titleStr);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // The cancel label and action follow the mode: with mode 1 it closes the whole activity
        // rather than just the dialog.
        btn_cancel.setText(IsUpdate == 1 ? "退出" : "残忍拒绝");
        btn_cancel.setOnClickListener((v) -> {
            if (IsUpdate == 1) {
                mActivity.finish();
            } else {
                dismiss();
            }
        });

        // Switches the dialog from the description to the progress view before acting; mode 2
        // leaves the download to a market app and closes at once.
        findViewById(R.id.btn_start).setOnClickListener((v) -> {
            ll_progress.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            if (IsUpdate == 2) {
                downloadFromMarket(MarketPackages);
                dismiss();
                return;
            }
            if (IsUpdate == 0) {
                // Only mode 0 offers the dismiss button, which lets the user hide the dialog while
                // OkHttp keeps downloading in the background.
                btn_dismiss.setVisibility(View.VISIBLE);
            }
            downFile();
        });

        // Dismissing does not cancel the request; the callbacks still run later and then finish or
        // report the download.
        btn_dismiss.setOnClickListener(v -> {
            dismiss();
            Toast.makeText(mActivity.getApplicationContext(), "后台下载中...", Toast.LENGTH_LONG).show();
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) mActivity.getResources().getDimension(R.dimen.x660);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // The back key cannot close it, so the visible buttons are the only way out.
        this.setCancelable(false);
    }

    /**
     * Opens the first package in the list that is installed, passing this app's package name; when
     * none is installed nothing opens, and the caller still dismisses the dialog.
     */
    private void downloadFromMarket(String marketPackages) {

        String[] packages = marketPackages.split(",");
        if (packages != null)
            for (String pakgesname : packages) {
                if (DeviceUtil.isAppInstalled(mActivity, pakgesname)) {
                    DeviceUtil.openMarket(mActivity, pakgesname, PackageUtil.getPackageName(mActivity));
                    return;
                }
            }
    }

    public DownloadDialog setDownloadResultListener(DownloadResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Chooses between the visible flow, where the start button triggers downFile(), and a silent
     * download with no UI beyond toasts.
     */
    public void start() {
        if (isNeedShowView) {
            this.show();
        } else {
            downFile();
        }
    }

    public DownloadDialog setLabel(String str) {
        this.descStr = str;
        return this;
    }

    public DownloadDialog setTitleStr(String str) {
        this.titleStr = str;
        return this;
    }

    public DownloadDialog setIsUpdate(int isUpdate) {
        this.IsUpdate = isUpdate;
        return this;
    }

    public DownloadDialog setMarketPackages(String str) {
        this.MarketPackages = str;
        return this;
    }

    public DownloadDialog setIsNeedShowView(boolean isNeedShowView) {
        this.isNeedShowView = isNeedShowView;
        return this;
    }

    public DownloadDialog setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
        return this;
    }

    public DownloadDialog setUrl(String url) {
        return setUrl(url, null);
    }

    public DownloadDialog setUrl(String url, File dir) {
        return setUrl(url, dir, null);
    }

    /**
     * Builds mSaveFile from the URL's last path segment, keeping its extension and optionally
     * swapping the base name. For a URL ending in /pkg/app.v2.apk with no name, the last dot
     * splits "app.v2" from ".apk" and the file is app.v2.apk; with name "demo" it becomes
     * demo.apk. A segment such as latest has no dot and is used whole. Without dir, the file lands
     * in AppFileConfig's download folder.
     */
    public DownloadDialog setUrl(String url, File dir, String name) {
        this.downloadUrl = url;
        if (!TextUtils.isEmpty(url)) {
            // The last path segment gives the name; it may have no extension.
            String segment = url.substring(url.lastIndexOf("/") + 1);
            int dot = segment.lastIndexOf(".");
            if (TextUtils.isEmpty(name)) {
                name = dot < 0 ? segment : segment.substring(0, dot);
            }
            String filename = name + (dot < 0 ? "" : segment.substring(dot));
            String filePath = dir == null ? AppFileConfig.getDownloadFile().getAbsolutePath() + File.separator + filename
                    : dir.getAbsolutePath() + File.separator + filename;
            mSaveFile = new File(filePath);
        }
        return this;
    }

    private void downFile() {
        // Guards against setUrl never having produced a target file.
        if (TextUtils.isEmpty(downloadUrl) || mSaveFile == null) {
            Toast.makeText(mActivity.getApplicationContext(), "download url is null", Toast.LENGTH_LONG).show();
            return;
        }
        // A file already on disk whose MD5 matches is reused without any network request, and the
        // progress views jump straight to 100.
        if (mSaveFile.exists() && FileUtil.checkFileMd5(mSaveFile.getAbsolutePath(), fileMd5)) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(100);
                tv_process.setText("100%");
            }
            Toast.makeText(mActivity.getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
            onDownLoadFinish();
        } else {
            // A stale or mismatched file is removed so the new download starts from an empty
            // target.
            if (mSaveFile.exists()) {
                mSaveFile.delete();
            }
            // The download begins only once both storage permissions are granted; a refusal just
            // shows a toast and leaves the dialog as it is.
            PermissionHelper.requestPermission(mActivity.getSupportFragmentManager(),
                    new RequestPermissionListener() {
                        @Override
                        public void onSuccess() {
                            OkHttpUtils.get()
                                    .url(downloadUrl)
                                    .build()
                                    .execute(new FileCallBack(mSaveFile.getParent(),
                                            mSaveFile.getName()) {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            if (listener != null) {
                                                listener.onError();
                                            } else {
                                                Toast.makeText(mActivity.getApplicationContext(),
                                                        "下载失败",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onResponse(File response, int id) {
                                            // The downloaded file is checked against fileMd5 when
                                            // one was given; a mismatch deletes the file and is
                                            // reported the same way as a network error.
                                            if (TextUtils.isEmpty(fileMd5)
                                                    || FileUtil.checkFileMd5(mSaveFile.getAbsolutePath(), fileMd5)) {
                                                onDownLoadFinish();
                                                return;
                                            }
                                            if (mSaveFile.exists()) {
                                                mSaveFile.delete();
                                            }
                                            if (listener != null) {
                                                listener.onError();
                                            } else {
                                                Toast.makeText(mActivity.getApplicationContext(),
                                                        "下载失败",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void inProgress(float progress, long total, int id) {
                                            if (mProgressBar != null) {
                                                // progress is a fraction from 0 to 1, so 0.375 shows
                                                // as 37 after the int cast truncates.
                                                mProgressBar.setProgress((int) (100 * progress));
                                                tv_process.setText((int) (100 * progress) + "%");
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailed(List<String> permissions) {
                            Toast.makeText(mActivity, "未授权权限，无法使用该功能",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
    }

    private void onDownLoadFinish() {
        // In mode 1 the dialog stays on screen after success; otherwise it is dismissed if it is
        // still showing.
        if (IsUpdate != 1) {
            if (isShowing()) {
                dismiss();
            }
        }
        // Success is reported only if the file exists on disk, and APK files are then handed to
        // the installer.
        if (mSaveFile.exists()) {
            if (listener != null)
                listener.onSuccess(mSaveFile.getAbsolutePath());
            if (mSaveFile.getName().endsWith(".apk")) {
                install(mActivity.getApplicationContext());
            }
        }
    }

    private void install(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The application context passed in is not an activity, so NEW_TASK is needed to start the
        // installer from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = DownloadProvider.getUriForFile(mContext, DownloadProvider.getAuthor(mContext),
                    mSaveFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mSaveFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Receives the absolute saved path on success, or a bare error call for a network failure or
     * MD5 mismatch; without a listener, failures fall back to a toast.
     */
    public interface DownloadResultListener {
        public void onSuccess(String path);

        public void onError();
    }
}
