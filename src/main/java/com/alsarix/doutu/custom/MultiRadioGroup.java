/*
 * A single-selection container that finds Checkable views at any depth by id and keeps one of them
 * checked. check() unchecks the previously stored id, checks the new one, stores it and notifies
 * the listener; the id -1 stands for no selection.
 */
package com.alsarix.doutu.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class MultiRadioGroup extends LinearLayout {
    private int mCheckedId = -1;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public MultiRadioGroup(Context context) {
        super(context);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * For example, with 5 checked, check(7) unchecks view 5, checks view 7 and reports 7; calling
     * check(7) again unchecks and rechecks view 7 and notifies the listener a second time.
     */
    public void check(int id) {
        setCheckedStateForView(mCheckedId, false);
        setCheckedStateForView(id, true);
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedStateForView(int id, boolean checked) {
        View item = findViewById(id);
        // Ids that match no view (including -1) and views that are not Checkable are skipped
        // without error.
        if (item != null && item instanceof Checkable) {
            ((Checkable) item).setChecked(checked);
        }
    }

    private void changeCheckedStateForView(int id) {
        View item = findViewById(id);
        if (item != null && item instanceof Checkable) {
            ((Checkable) item).toggle();
        }
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(MultiRadioGroup group, int id);
    }
}
