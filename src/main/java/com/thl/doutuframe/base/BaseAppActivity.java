/*
 * Base Activity for the app. It answers login checks through the FrameVipApplication instance and
 * keeps a lazily created PhotoHelper whose photo Uri is carried across state save and restore. It
 * also sets up and recolours the shared title bar, whose parts are each optional in a layout. Each
 * page is reported to Umeng analytics between onResume and onPause, and Glide requests are paused
 * on destroy.
 */
package com.thl.doutuframe.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.thl.doutuframe.FrameVipApplication;
import com.thl.doutuframe.R;
import com.thl.doutuframe.utils.PhotoHelper;
import com.thl.framework.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAppActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initData() {

    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    public boolean isLogin() {
        // Reads the static mContext, so the Application must be a FrameVipApplication whose
        // onCreate has already run.
        return FrameVipApplication.mContext.isLogin();
    }


    private PhotoHelper mPhotoHelper;

    protected PhotoHelper getPhotoHelper() {
        // Both state callbacks go through this getter, so a helper exists even when restore runs
        // before any other use.
        if (mPhotoHelper == null) mPhotoHelper = new PhotoHelper(this);
        return mPhotoHelper;
    }

    /* ------------------- 状态保存部分 开始 ------------------- */
    public static final String EXTRA_RESTORE_PHOTO = "extra_photo";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存调用拍照路径
        Uri imageUri = getPhotoHelper().getPhoto();
        // A Uri is stored only when a photo is pending. Restore therefore sees null for the absent
        // key and leaves the helper empty.
        if (imageUri != null) outState.putParcelable(EXTRA_RESTORE_PHOTO, imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Uri imageUri = savedInstanceState.getParcelable(EXTRA_RESTORE_PHOTO);
            // Putting the Uri back lets the helper find the photo path again after the Activity
            // has been recreated.
            if (imageUri != null) getPhotoHelper().setPhoto(imageUri);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 只有标题和返回键的标题栏
     *
     * @param title 标题
     */
    protected void initPubTitleBar(String title) {
        // The overloads fill in defaults along the chain: back button shown, empty menu text, and
        // icon id -1, which means no icon.
        initPubTitleBar(title, true);
    }

    /**
     * 只有标题的标题栏
     *
     * @param title    标题
     * @param isBackCK 是否显示返回键
     */
    protected void initPubTitleBar(String title, boolean isBackCK) {
        initPubTitleBar(title, isBackCK, "");
    }


    /**
     * 只有标题和返回键以及右侧文字的标题栏
     *
     * @param title       标题
     * @param isBackCK    是否显示返回键
     * @param strMenuText 右侧文字
     */
    protected void initPubTitleBar(String title, boolean isBackCK, String strMenuText) {
        initPubTitleBar(title, isBackCK, strMenuText, -1);
    }


    /**
     * 只有标题和 返回键或者右边文字或者右边图标
     *
     * @param title       标题
     * @param isBackCK    是否显示返回键
     * @param strMenuText 右侧文字
     * @param icId        右侧图片id
     */
    protected void initPubTitleBar(String title, boolean isBackCK, String strMenuText, int icId) {
        // Any of these views may be missing from a given layout, so each one is checked for null
        // before use.
        View back = findViewById(R.id.pub_title_back);
        TextView caption = (TextView) findViewById(R.id.pub_title_title);
        View menu = findViewById(R.id.pub_title_menu);
        if (back != null) // 是否显示返回按钮
        {
            if (isBackCK) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }
        }
        if (caption != null) {
            caption.setText(title);
        }
        if (menu != null) {
            TextView menuText = (TextView) findViewById(R.id.pub_title_menu_text);
            ImageView menuImg = (ImageView) findViewById(R.id.pub_title_menu_img);
            // Clicks on the menu go to this Activity's onClick, which is empty here and is meant
            // for subclasses to override.
            menu.setOnClickListener(this);
            menu.setVisibility(View.VISIBLE);
            // 显示文字
            if (!TextUtils.isEmpty(strMenuText) && menuText != null) {
                menuText.setText(strMenuText);
            }
            // 显示图片
            else if (icId != -1 && menuImg != null) {
                menuImg.setImageResource(icId);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 修改标题栏的颜色
     *
     * @param bgColor        背景
     * @param foregroundColor 前景色
     */
    protected void changePubTitleColor(int bgColor, int foregroundColor) {
        // bgColor is applied as a resource id through setBackgroundResource, while foregroundColor
        // is a colour value used directly as a tint and text colour.
        View title = findViewById(R.id.pub_title);
        View backBtn = findViewById(R.id.pub_title_back);
        TextView titleText = (TextView) findViewById(R.id.pub_title_title);
        View menu = findViewById(R.id.pub_title_menu);
        if (title != null) // 设置背景
            title.setBackgroundResource(bgColor);
        if (backBtn != null && backBtn instanceof ImageView) { // 设置返回按钮颜色
            ((ImageView) backBtn).setColorFilter(foregroundColor);
        }
        if (titleText != null) { // 设置标题文本颜色
            titleText.setTextColor(foregroundColor);
        }
        if (menu != null) {
            TextView menuText = (TextView) findViewById(R.id.pub_title_menu_text);
            ImageView menuImg = (ImageView) findViewById(R.id.pub_title_menu_img);
            menu.setOnClickListener(this);
            // When the text view exists, the menu image is left untinted even if it is also
            // present. The menu is hidden only when both views are missing.
            if (menuText != null) { // 设置文本颜色
                menuText.setTextColor(foregroundColor);
            }
            // 设置图片颜色
            else if (menuImg != null) {
                menuImg.setColorFilter(foregroundColor);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full class name is the page name. The onPageStart/onResume pair here is matched by
        // onPageEnd/onPause below.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pauses requests on the application-scoped Glide manager, not one tied to this Activity.
        // This is done before super.onDestroy.
        Glide.with(getApplicationContext()).pauseRequests();
        super.onDestroy();
    }
}
