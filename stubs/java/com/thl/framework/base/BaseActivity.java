// A working replacement for com.thl.framework.base.BaseActivity (outside library): the base screen of the app.
// onCreate: (enter animation of thisAnimType) -> login gate (isMustLogin) -> EventBus registration -> initParams(intent)
// -> setContentView(thisLayoutResourceId()) -> loadingView laid over the content -> initializeView() -> initData().
package com.thl.framework.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alsarix.doutu.R;
import com.thl.framework.base.Anim.AnimType;
import com.thl.framework.event.LoginEvent;
import com.thl.framework.view.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;

public abstract class BaseActivity extends AppCompatActivity {

    /** Argument keys under which pushFragmentToBackStack hands its data and colour to the fragment. */
    private static final String ARG_FRAGMENT_DATA = "fragment_data";
    private static final String ARG_FRAGMENT_COLOR = "fragment_color";

    /** Full-screen loading overlay of this screen: showLoading(message) / hideLoading(). Set in onCreate. */
    public LoadingView loadingView;

    /** @return the layout of this screen. */
    public abstract int thisLayoutResourceId();

    /** Finds and sets up the views; runs after setContentView. */
    public abstract void initializeView();

    /** Loads the data; runs after initializeView. */
    public abstract void initData();

    /** @return true when this screen may only be shown to a logged-in user. */
    public abstract boolean isMustLogin();

    public abstract boolean isLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (thisAnimType() == AnimType.ANIM_BOTTOM) {
            overridePendingTransition(R.anim.stub_slide_in_bottom, 0);
        }
        if (isMustLogin() && !isLogin()) {
            showToast("请先登录", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        initParams(getIntent());
        setContentView(thisLayoutResourceId());
        loadingView = LoadingView.attach(this);
        initializeView();
        initData();
    }

    /** Reads the starting intent; runs before the layout is set. */
    protected void initParams(Intent intent) {
    }

    /** @return how this screen comes in and goes out; null for the system default. */
    protected AnimType thisAnimType() {
        return null;
    }

    /** @return the view that holds the fragments pushed by pushFragmentToBackStack. */
    protected int getFragmentContainerId() {
        return android.R.id.content;
    }

    /**
     * Shows a new fragmentClass in getFragmentContainerId() and puts it on the back stack. The fragment gets data
     * (Serializable "fragment_data") and color (int "fragment_color") as arguments. A null class shows nothing.
     */
    protected void pushFragmentToBackStack(Class fragmentClass, Serializable data, int color, AnimType animType) {
        if (fragmentClass == null) {
            return;
        }
        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create fragment " + fragmentClass.getName(), e);
        }
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_DATA, data);
        args.putInt(ARG_FRAGMENT_COLOR, color);
        fragment.setArguments(args);
        String tag = fragmentClass.getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animType == AnimType.ANIM_BOTTOM) {
            transaction.setCustomAnimations(R.anim.stub_slide_in_bottom, 0, 0, R.anim.stub_slide_out_bottom);
        }
        transaction.replace(getFragmentContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Paints the status bar (and the action bar, when there is one) in color (an ARGB colour). */
    protected void changeActionBarColor(int color) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /** Called (on the main thread) for every LoginEvent posted on the default EventBus while the screen exists. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
    }

    /** Back goes to the fragment shown in getFragmentContainerId() when it is a BaseFragment (its onBack). */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (thisAnimType() == AnimType.ANIM_BOTTOM) {
            overridePendingTransition(0, R.anim.stub_slide_out_bottom);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
