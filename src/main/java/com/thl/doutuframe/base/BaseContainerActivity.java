/*
 * Generic host Activity that shows one fragment chosen by an integer tag from its launching
 * Intent. F_TAG selects the fragment class through the subclass's getFragmentByTag. F_DATA is
 * passed to that fragment as a Serializable, and F_COLOR sets the action bar colour. The fragment
 * is pushed into fl_content with a bottom animation.
 */
package com.thl.doutuframe.base;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.thl.doutuframe.R;
import com.thl.framework.base.Anim.AnimType;

/**
 * description：容器父类，通过fragment跳转的都继承于这里 ，在fragment添加新的类
 * 1.添加默认传过来的data数据即可，当需要填充颜色时，在颜色需要跟状态栏颜色同步
 */
public abstract class BaseContainerActivity extends BaseAppActivity {
    public static final String F_TAG = "fragment_tag";
    public static final String F_DATA = "fragment_data";
    public static final String F_COLOR = "fragment_color";
    /**
     * Sentinel colour value: passing it in F_COLOR leaves the action bar colour unchanged.
     */
    protected static final int errorColor = 20000000;

    /**
     * Values callers put in F_TAG. The subclass's getFragmentByTag maps each one to a fragment
     * class.
     */
    public static final int fragment_about = 1;
    public static final int fragment_suggesttion = 2;
    public static final int fragment_advice = 3;
    public static final int fragment_user_center = 4;
    public static final int fragment_collect = 5;

    public static final int fragment_qq = 6;

    public static final int fragment_question = 7;
    public static final int fragment_head = 8;
    public static final int fragment_make = 10;//首页跳转过来的制作页面

    public static final int fragment_DIY = 11;

    public static final int fragment_order = 12;//笔记本订单详情

    public abstract Class getFragmentByTag(int tag);

    @Override
    public void initializeView() {
        Intent intent = getIntent();
        int tag = intent.getIntExtra(F_TAG, -1);
        int color = intent.getIntExtra(F_COLOR, -1);
        // A missing tag defaults to -1. The Activity then shows an error toast and closes before
        // any fragment is created.
        if (tag == -1) {
            showToast("数据异常", Toast.LENGTH_LONG);
            finish();
            return;
        }
        // An Intent without F_COLOR yields -1, which is not errorColor, so
        // changeActionBarColor(-1) still runs. Only an explicit errorColor skips it.
        if (color != errorColor) {
            super.changeActionBarColor(color);
        }
        // The color is also handed to the pushed fragment, and ANIM_BOTTOM matches this Activity's
        // own thisAnimType.
        pushFragmentToBackStack(getFragmentByTag(tag), getIntent().getSerializableExtra(F_DATA), color, AnimType.ANIM_BOTTOM);
    }

    /**
     * @return 显示fragment的 parent id
     */
    @Override
    protected int getFragmentContainerId() {
        // Fragments are placed into fl_content, so the layout returned by thisLayoutResourceId
        // must contain a view with this id.
        return R.id.fl_content;
    }

    @Override
    protected AnimType thisAnimType() {
        return AnimType.ANIM_BOTTOM;
    }


    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_container;
    }

    @Override
    public void onClick(View v) {

    }
}
