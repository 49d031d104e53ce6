/*
 * Hosts one fragment, chosen by an integer tag. The openFragment overloads all end in the
 * four-argument form, which packs the tag, a color and an optional Serializable payload into the
 * Intent and starts this activity. getFragmentByTag then maps the tag to the fragment class to
 * show. The shorter overloads fill in errorColor and a null payload, in that order.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;

import com.alsarix.doutu.ui.fragment.AboutFragment;
import com.alsarix.doutu.ui.fragment.AdviceFragment;
import com.alsarix.doutu.ui.fragment.CollectionFragment;
import com.alsarix.doutu.ui.fragment.HeadListFragment;
import com.alsarix.doutu.ui.fragment.MakeFragment;
import com.alsarix.doutu.ui.fragment.OrderListFragment;
import com.alsarix.doutu.ui.fragment.SuggesttionFragment;
import com.alsarix.doutu.ui.fragment.UserCenterFragment;
import com.thl.doutuframe.base.BaseContainerActivity;
import com.thl.framework.statusbar.StatusBarTransluteUtils;

import java.io.Serializable;

public class ContainerActivity extends BaseContainerActivity {

    @Override
    public Class getFragmentByTag(int fragment_tag) {
        // A tag not matched by any case leaves this null, and that null is returned.
        Class fragmentClz = null;
        switch (fragment_tag) {
            case fragment_about:
                fragmentClz = AboutFragment.class;
                break;
            case fragment_make:
                fragmentClz = MakeFragment.class;
                break;
            case fragment_collect:
                fragmentClz = CollectionFragment.class;
                break;
            case fragment_advice:
                fragmentClz = AdviceFragment.class;
                break;
            case fragment_user_center:
                fragmentClz = UserCenterFragment.class;
                break;
            case fragment_order:
                fragmentClz = OrderListFragment.class;
                break;
            case fragment_suggesttion:
                fragmentClz = SuggesttionFragment.class;
                break;
            case fragment_head:
                fragmentClz = HeadListFragment.class;
                break;

        }
        return fragmentClz;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // Runs after the base setup and makes the status bar transparent with dark text.
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
    }


    /**
     * Uses errorColor as the color when the caller gives none.
     */
    public static void openFragment(Context mContext, int fragmentTag) {
        openFragment(mContext, fragmentTag, errorColor);
    }

    /**
     * Forwards with a null payload, so fragment_data is still written but holds null.
     */
    public static void openFragment(Context mContext, int fragmentTag, int color) {
        openFragment(mContext, fragmentTag, color, null);
    }

    /**
     * The fragmentTag argument is stored as fragment_tag, so it must be one of the tags handled
     * in getFragmentByTag. The serializable payload may be null; it travels under fragment_data
     * and the color under fragment_color.
     */
    public static void openFragment(Context mContext, int fragmentTag, int color, Serializable serializable) {

        // Each call starts a new ContainerActivity from the given context. All three extras are
        // always written, whatever the arguments.
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtra("fragment_tag", fragmentTag);
        intent.putExtra("fragment_color", color);
        intent.putExtra("fragment_data", serializable);
        mContext.startActivity(intent);
    }
}
