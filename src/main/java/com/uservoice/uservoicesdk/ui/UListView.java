package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that stays its own scroll listener. It forwards events to the caller's listener and
 * adds load-more and at-top callbacks.
 */
public class UListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LoadMoreListView";
    private OnScrollListener mOnScrollListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollTopListener mOnScrollTopListener;
    private boolean mIsLoadingMore = false;

    public UListView(Context context) {
        super(context);
        init(context);
    }

    public UListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Registers this with the superclass. The setOnScrollListener override below only stores
        // the caller's listener, so it never replaces this one.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnScrollTopListener (OnScrollTopListener l) {
        mOnScrollTopListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount,  int totalCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, first, visibleCount, totalCount);
        }

        if (mOnLoadMoreListener != null) {
            // Load more once the visible part reaches 70% of the items
            boolean flag = first + visibleCount >= totalCount * 0.7f ;
            // mIsLoadingMore allows one request until onLoadMoreComplete. With 100 items it fires
            // once first + visibleCount reaches 70. An empty list has threshold 0, so it fires at
            // once.
            if (!mIsLoadingMore && flag) {
                mIsLoadingMore = true;
                onLoadMore();
            }
        }
        if (mOnScrollTopListener != null)
        {
            int top = (getChildCount () == 0) ? 0 : getChildAt(0).getTop();
            // At the top only when position 0 is first and its top edge is not above the list. A
            // list with no children counts as at the top.
            boolean newTopFlag = (getChildCount () == 0) ? true :(top >= 0);
            boolean coveredTop = first == 0 && newTopFlag;
            // Called on every scroll event, not only when the state changes.
            mOnScrollTopListener.onScrollToTop (coveredTop);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onLoadMore() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Must be called after each load, or load-more never fires again.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
    }

    /**
     * Interface definition for a callback to be invoked on each scroll,
     * telling whether the list is scrolled to its top.
     */
    public interface OnScrollTopListener{
        public void onScrollToTop(boolean arriveTop);
    }

    /**
     * Interface definition for a callback to be invoked when the list is
     * scrolled near its end and more items should be loaded.
     */
    public interface OnLoadMoreListener {

        /**
         * Called when the list is scrolled near its end and more items
         * should be loaded.
         */
        public void onLoadMore();
    }
}
