/*
 * Base Fragment that mirrors BaseAppActivity for fragments. Login checks go through the
 * FrameVipApplication instance, and a PhotoHelper's pending Uri is kept across state save and
 * restore. The shared title-bar views are looked up inside the inherited rootView, so these
 * helpers need the fragment's view to be created first. Analytics pages are named after the host
 * Activity's class, and Glide requests are paused after destroy.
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
import com.thl.framework.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAppFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void initData() {

    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    public boolean isLogin() {
        // Depends on FrameVipApplication.onCreate having set the static mContext.
        return FrameVipApplication.mContext.isLogin();
    }


    private PhotoHelper mPhotoHelper;

    protected PhotoHelper getPhotoHelper() {
        if (mPhotoHelper == null) mPhotoHelper = new PhotoHelper(this);
        return mPhotoHelper;
    }

    /* ------------------- 状态保存部分 开始 ------------------- */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存调用拍照路径
        Uri imageUri = getPhotoHelper().getPhoto();
        // The key "extra_photo" has the same value as BaseAppActivity.EXTRA_RESTORE_PHOTO, but it
        // is written here as a literal.
        if (imageUri != null) outState.putParcelable("extra_photo", imageUri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The photo Uri is restored here, the Fragment callback that receives the saved Bundle
        // once the host Activity exists. A null Bundle means a first start with nothing to
        // restore.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Uri imageUri = savedInstanceState.getParcelable("extra_photo");
            if (imageUri != null) getPhotoHelper().setPhoto(imageUri);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 只有标题的标题栏
     *
     * @param title    标题
     * @param isBackCK 是否显示返回键
     */
    @Override
    protected void initPubTitleBar(String title, boolean isBackCK) {
        // Overrides the two-argument version from BaseFragment so it joins this chain, passing an
        // empty menu text and then icon id -1.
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
        // Lookups are limited to this fragment's rootView, so a title bar owned by the host
        // Activity is not found.
        View back = rootView.findViewById(R.id.pub_title_back);
        TextView caption = (TextView) rootView.findViewById(R.id.pub_title_title);
        View menu = rootView.findViewById(R.id.pub_title_menu);
        if (back != null) // 是否显示返回按钮
        {
            if (isBackCK) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button defers to the host Activity's back handling instead of
                        // finishing it. This lets a fragment back stack pop first.
                        getSumContext().onBackPressed();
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
            TextView menuText = (TextView) rootView.findViewById(R.id.pub_title_menu_text);
            ImageView menuImg = (ImageView) rootView.findViewById(R.id.pub_title_menu_img);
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
        // bgColor goes to setBackgroundResource as a resource id, while foregroundColor is used
        // directly as a colour value.
        View title = rootView.findViewById(R.id.pub_title);
        View backBtn = rootView.findViewById(R.id.pub_title_back);
        TextView titleText = (TextView) rootView.findViewById(R.id.pub_title_title);
        View menu = rootView.findViewById(R.id.pub_title_menu);
        if (title != null) // 设置背景
            title.setBackgroundResource(bgColor);
        if (backBtn != null && backBtn instanceof ImageView) { // 设置返回按钮颜色
            ((ImageView) backBtn).setColorFilter(foregroundColor);
        }
        if (titleText != null) { // 设置标题文本颜色
            titleText.setTextColor(foregroundColor);
        }
        if (menu != null) {
            TextView menuText = (TextView) rootView.findViewById(R.id.pub_title_menu_text);
            ImageView menuImg = (ImageView) rootView.findViewById(R.id.pub_title_menu_img);
            menu.setOnClickListener(this);
            // An existing text view wins, and the image is tinted only when there is no text view.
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
    public void onResume() {
        super.onResume();
        // getContext() is the host Activity, so the page name recorded is the Activity's class
        // name, not the fragment's.
        MobclickAgent.onPageStart(getContext().getClass().getName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getContext().getClass().getName());
        MobclickAgent.onPause(getContext());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and reaches the application context through getActivity(), so
        // the fragment must still be attached at this point.
        Glide.with(getActivity().getApplicationContext()).pauseRequests();
    }
}
