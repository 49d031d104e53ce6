// A working replacement for com.thl.framework.base.BaseFragment (outside library): the base fragment of the app.
// onCreate registers on EventBus; the first onCreateView inflates thisLayoutResourceId() into rootView, then calls
// initializeView() and initData() (once per fragment; later onCreateView calls give back the same rootView).
package com.thl.framework.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.thl.framework.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    /** The inflated layout of this fragment. */
    protected View rootView;

    /** @return the layout of this fragment. */
    public abstract int thisLayoutResourceId();

    /** Finds and sets up the views in rootView. */
    public abstract void initializeView();

    /** Loads the data; runs after initializeView. */
    public abstract void initData();

    public abstract boolean isMustLogin();

    public abstract boolean isLogin();

    /** Fills the title bar of rootView: title, and a back button when isBackCK. */
    protected abstract void initPubTitleBar(String title, boolean isBackCK);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(thisLayoutResourceId(), container, false);
            initializeView();
            initData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /** @return the activity this fragment is in. */
    public FragmentActivity getSumContext() {
        return getActivity();
    }

    /** Leaves this fragment: pops it when fragments lie under it on the back stack, else closes the screen. */
    public void onBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    public void showToast(String message, int duration) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /** Called (on the main thread) for every LoginEvent posted on the default EventBus while the fragment exists. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
