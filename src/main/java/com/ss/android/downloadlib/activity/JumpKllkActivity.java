/*
 * Reads a package name and download id from the launching intent and hands them to the market jump
 * helper, reporting bad input to the error monitor and finishing. A non-empty "bk" with "dl" true
 * takes the back-URL jump instead.
 */
package com.ss.android.downloadlib.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.DownloadConfig;
import com.ss.android.downloadlib.monitor.ErrorMonitor;
import com.ss.android.downloadlib.jump.MarketJumpHelper;
import com.ss.android.socialbase.appdownloader.ActivityUtils;

public class JumpKllkActivity extends TTDelegateActivity {

    @Override
    protected void handleIntent() {

        Intent intent = getIntent();
        if (getIntent() == null) {
            ErrorMonitor.getInstance().report("handleIntent is null");
            ActivityUtils.safeFinish(this);
            return;
        }
        String packageName = intent.getStringExtra("p");
        long  downloadId = intent.getLongExtra("id",0);
        // getLongExtra gives 0 when "id" is absent, so a missing id is rejected too.
        if (TextUtils.isEmpty(packageName)|| downloadId == 0){
            ErrorMonitor.getInstance().report("getPackage or id is null");
            ActivityUtils.safeFinish(this);
            return;
        }
        boolean downloadNow = intent.getBooleanExtra("dl", false);
        String bkUrl = intent.getStringExtra("bk");

        // Both must hold: "bk" set but "dl" false falls through to the plain jump.
        if (!TextUtils.isEmpty(bkUrl) & downloadNow) {
            MarketJumpHelper.openMarketWithBackUrl(this, packageName, downloadId, bkUrl, true);
            ActivityUtils.safeFinish(this);
            return;
        }

        // With "ab" set to 1 the activity stays open after the jump
        int aB = DownloadConfig.getSettings().optInt("ab", 0);
        MarketJumpHelper.openMarket(this, packageName, downloadId, aB == 1);
        if (aB != 1) {
            ActivityUtils.safeFinish(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the activity even when "ab" kept it open.
        ActivityUtils.safeFinish(this);
    }

}
