// A working replacement for com.thl.framework.common.FragmentCacheManager (outside library): keeps one fragment per key
// in a container and shows one of them at a time (the others are hidden, not destroyed), e.g. the tabs of a screen.
package com.thl.framework.common;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentCacheManager {

    /** Told when setCurrentFragment is asked for a key that was never added, so the host can show its default page. */
    public interface OnFragmentMissingListener {
        void onFragmentMissing();
    }

    private FragmentManager mManager;
    private int mContainerId;
    private final SparseArray<Class<? extends Fragment>> mClasses = new SparseArray<>();
    private final SparseArray<Bundle> mArguments = new SparseArray<>();
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    private OnFragmentMissingListener mListener;

    /** The fragments go into containerId of activity. */
    public void setUp(FragmentActivity activity, int containerId) {
        mManager = activity.getSupportFragmentManager();
        mContainerId = containerId;
    }

    /** The fragments go into containerId of parent's view, as its child fragments. */
    public void setUp(Fragment parent, int containerId) {
        mManager = parent.getChildFragmentManager();
        mContainerId = containerId;
    }

    public void addFragmentToCache(int key, Class<? extends Fragment> fragmentClass) {
        addFragmentToCache(key, fragmentClass, null);
    }

    /** Registers the fragment shown for key; it is created (with arguments) the first time it is shown. */
    public void addFragmentToCache(int key, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        mClasses.put(key, fragmentClass);
        mArguments.put(key, arguments);
    }

    public void setListener(OnFragmentMissingListener listener) {
        mListener = listener;
    }

    /** Shows the fragment of key (creating it the first time) and hides the other cached ones. */
    public void setCurrentFragment(int key) {
        Class<? extends Fragment> fragmentClass = mClasses.get(key);
        if (fragmentClass == null) {
            if (mListener != null) {
                mListener.onFragmentMissing();
            }
            return;
        }
        FragmentTransaction transaction = mManager.beginTransaction();
        Fragment target = mFragments.get(key);
        if (target == null) {
            String tag = tagOf(key);
            // A fragment kept by the FragmentManager (e.g. after the screen was re-created) is used again.
            target = mManager.findFragmentByTag(tag);
            if (target == null) {
                try {
                    target = fragmentClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot create fragment " + fragmentClass.getName(), e);
                }
                target.setArguments(mArguments.get(key));
                transaction.add(mContainerId, target, tag);
            }
            mFragments.put(key, target);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.valueAt(i);
            if (fragment != target) {
                transaction.hide(fragment);
            }
        }
        transaction.show(target);
        transaction.commitAllowingStateLoss();
    }

    private String tagOf(int key) {
        return "FragmentCacheManager:" + mContainerId + ":" + key;
    }
}
