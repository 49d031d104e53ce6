/*
 * setBannerData copies the items into mData, the one list that both BannerPagerAdapter and the
 * autoplay task read. Pages are built with the callbacks from loadImage and
 * setOnItemClickListener. Autoplay is mAutoPlayTask reposting itself on a main-thread Handler.
 * startAutoPlay and stopAutoPlay set mIsAutoPlay, touches pause it from down to up, and attaching
 * or detaching resumes or cancels the posted task. Since getItemPosition returns POSITION_NONE,
 * each notifyDataSetChanged rebuilds every page.
 */
package com.alsarix.doutu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one page per item, each inflated from the layout given to setBannerData and filled
 * by the loadImage callback, in a ViewPager that autoplays (every AUTO_PLAY_INTERVAL ms, back to
 * the first page after the last) while there is more than one page. With no items it measures
 * 0 x 0, so it shows nothing and takes no room.
 */
public class XBanner extends RelativeLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager mViewPager;
    private final BannerPagerAdapter mPagerAdapter = new BannerPagerAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BaseBannerInfo> mData = new ArrayList<>();
    private int mLayoutResId;
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Records that autoplay is wanted, not that a task is pending. It stays true across a detach,
     * so onAttachedToWindow can restart the loop.
     */
    private boolean mIsAutoPlay;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Covers a run after the flag was cleared or the data dropped below two pages;
            // returning without reposting ends the loop.
            if (!mIsAutoPlay || mData.size() < 2) {
                return;
            }
            // Example: with 3 pages and page 2 shown, next is 0, reached without animation so the
            // pager doesn't scroll back across every page; 0 to 1 is animated.
            int next = (mViewPager.getCurrentItem() + 1) % mData.size();
            mViewPager.setCurrentItem(next, next != 0);
            mHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mPagerAdapter);
        // The pager is this layout's only child and fills it.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the pages. The list is copied, so later changes to it show only after another call.
     */
    public void setBannerData(@LayoutRes int layoutResId, List<? extends BaseBannerInfo> models) {
        mLayoutResId = layoutResId;
        mData.clear();
        if (models != null) {
            mData.addAll(models);
        }
        // The adapter is told first, so the pager knows the new count before the current item is
        // set.
        mPagerAdapter.notifyDataSetChanged();
        if (!mData.isEmpty()) {
            mViewPager.setCurrentItem(0, false);
        }
        // onMeasure switches between 0 × 0 and the normal size when the list becomes empty or
        // filled, so a new layout pass is needed.
        requestLayout();
        if (mIsAutoPlay) {
            startAutoPlay();
        }
    }

    /**
     * Sets the callback that fills each page; pages already made are made again with it.
     */
    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        mPagerAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void startAutoPlay() {
        mIsAutoPlay = true;
        // Removing before posting keeps at most one pending task, so repeated calls don't make
        // pages turn faster.
        mHandler.removeCallbacks(mAutoPlayTask);
        if (mData.size() > 1) {
            mHandler.postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        mIsAutoPlay = false;
        mHandler.removeCallbacks(mAutoPlayTask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mData.isEmpty()) {
            int none = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            // Children are still measured at zero so the pager has a valid measurement before this
            // view forces its own size to 0 × 0.
            super.onMeasure(none, none);
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The pages stay still while a finger is on them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only acts while autoplay is wanted. On up or cancel the full 3 s delay starts again.
        if (mIsAutoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mAutoPlayTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAutoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The posted task is dropped so the Handler no longer fires for a detached view;
        // mIsAutoPlay is kept for the next attach.
        mHandler.removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated unattached and added to the container by hand, because instantiateItem must
            // add the page itself and return its key.
            final View view = LayoutInflater.from(container.getContext()).inflate(mLayoutResId, container, false);
            // The model and position are captured for this page's click listener; a data change
            // rebuilds the page, so they stay current.
            final BaseBannerInfo model = mData.get(position);
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, model, view, position);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(XBanner.this, model, v, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view, the same object that instantiateItem returned as the key.
            container.removeView((View) object);
        }

        /**
         * Pages are always made again after a change, so new data or a new callback shows.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }
}
