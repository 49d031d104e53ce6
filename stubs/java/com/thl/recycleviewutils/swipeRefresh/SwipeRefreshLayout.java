// A working replacement for com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout (outside library): a layout around
// one scrolling view (a RecyclerView) that can be pulled down at the top and/or pulled up at the bottom (setDirection).
// Pulled far enough and let go, it shows a spinner at that edge and tells its OnRefreshListener which edge it was,
// until setRefreshing(false).
package com.thl.recycleviewutils.swipeRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        /** The user pulled the given edge (TOP or BOTTOM) and let go; the layout now shows it refreshing. */
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /** How far (dp) the content must move before letting go starts a refresh. */
    private static final int TRIGGER_DP = 64;

    private final int mTouchSlop;
    private final float mTriggerDistance;
    private ProgressBar mProgress;
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    private OnRefreshListener mListener;
    private boolean mRefreshing;

    private int mActivePointerId = -1;
    private float mInitialDownY;
    private float mInitialMotionY;
    private boolean mBeingDragged;
    private SwipeRefreshLayoutDirection mDragEdge;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows (at the top) or hides the spinner. */
    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, SwipeRefreshLayoutDirection.TOP);
    }

    private void setRefreshing(boolean refreshing, SwipeRefreshLayoutDirection edge) {
        mRefreshing = refreshing;
        if (refreshing) {
            showProgress(edge, 1f);
        } else {
            progress().setVisibility(GONE);
        }
    }

    /** Shows the spinner at edge (TOP or BOTTOM), alpha from 0 (transparent) to 1. */
    private void showProgress(SwipeRefreshLayoutDirection edge, float alpha) {
        ProgressBar progress = progress();
        LayoutParams params = (LayoutParams) progress.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL
                | (edge == SwipeRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
        progress.setLayoutParams(params);
        progress.setAlpha(alpha);
        progress.setVisibility(VISIBLE);
        progress.bringToFront();
    }

    /** The spinner, a child of this layout (made on first use). */
    private ProgressBar progress() {
        if (mProgress == null) {
            mProgress = new ProgressBar(getContext());
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(GONE);
            addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }
        return mProgress;
    }

    /** The scrolling content: the first child that is not the spinner. */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull(SwipeRefreshLayoutDirection edge) {
        if (mDirection != SwipeRefreshLayoutDirection.BOTH && mDirection != edge) {
            return false;
        }
        View target = target();
        if (target == null) {
            return false;
        }
        // The top can be pulled when the content cannot scroll further up, the bottom when it cannot scroll further down.
        return !target.canScrollVertically(edge == SwipeRefreshLayoutDirection.TOP ? -1 : 1);
    }

    private boolean acceptsPulls() {
        return isEnabled() && !mRefreshing && mListener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!acceptsPulls()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                detectDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mActivePointerId = -1;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!acceptsPulls()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!mBeingDragged) {
                    detectDrag(ev);
                }
                if (mBeingDragged) {
                    float offset = dragOffset(ev);
                    moveContent(offset);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mBeingDragged) {
                    float offset = dragOffset(ev);
                    mBeingDragged = false;
                    moveContent(0);
                    if (Math.abs(offset) >= mTriggerDistance) {
                        setRefreshing(true, mDragEdge);
                        mListener.onRefresh(mDragEdge);
                    } else {
                        progress().setVisibility(GONE);
                    }
                }
                mActivePointerId = -1;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    moveContent(0);
                    progress().setVisibility(GONE);
                }
                mActivePointerId = -1;
                return false;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mActivePointerId = ev.getPointerId(0);
        mInitialDownY = ev.getY();
        mBeingDragged = false;
    }

    private void detectDrag(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        float dy = ev.getY(index) - mInitialDownY;
        if (dy > mTouchSlop && canPull(SwipeRefreshLayoutDirection.TOP)) {
            mDragEdge = SwipeRefreshLayoutDirection.TOP;
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mBeingDragged = true;
        } else if (dy < -mTouchSlop && canPull(SwipeRefreshLayoutDirection.BOTTOM)) {
            mDragEdge = SwipeRefreshLayoutDirection.BOTTOM;
            mInitialMotionY = mInitialDownY - mTouchSlop;
            mBeingDragged = true;
        }
    }

    /** How far the content is moved: positive (down) for the top edge, negative (up) for the bottom edge. */
    private float dragOffset(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        float y = index < 0 ? ev.getY() : ev.getY(index);
        float offset = (y - mInitialMotionY) * DRAG_RATE;
        return mDragEdge == SwipeRefreshLayoutDirection.TOP ? Math.max(0, offset) : Math.min(0, offset);
    }

    private void moveContent(float offset) {
        View target = target();
        if (target != null) {
            target.setTranslationY(offset);
        }
        if (offset != 0) {
            showProgress(mDragEdge, Math.min(1f, Math.abs(offset) / mTriggerDistance));
        }
    }
}
