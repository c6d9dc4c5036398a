/*
 * A frame layout that switches between its content, a loading view and an error view. Setting a
 * status view removes any earlier one and adds the new one hidden. showLoadingView and
 * showErrorView hide every child, then reveal the one asked for. showContent shows every child,
 * then hides the two status views again. A show call for a status view that was never set does
 * nothing.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class StatusView extends FrameLayout {

	private View mLoadingView;
	private View mErrorView;

	public StatusView(final Context context) {
		this(context, null);
	}

	public StatusView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatusView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingView(final int layoutResId) {
		// Inflates with the parent's layout params but without attaching; the view is added once
		// by the overload below.
		setLoadingView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false));
	}

	public void setLoadingView(final View loadingView) {
		// Replacing removes the old loading view, so there is at most one at a time.
		if (null != mLoadingView)
		{
			removeView(mLoadingView);
			mLoadingView = null;
		}
		loadingView.setVisibility(View.GONE);
		addView(loadingView);
		mLoadingView = loadingView;
	}
	
	public void setErrorView(final int layoutResId) {
		setErrorView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false));
	}

	public void setErrorView(final View errorView) {
		if (null != mErrorView)
		{
			removeView(mErrorView);
			mErrorView = null;
		}
		errorView.setVisibility(View.GONE);
		addView(errorView);
		mErrorView = errorView;
	}
	
	public View getErrorView() {
		return mErrorView;
	}

	public View getLoadingView() {
		return mLoadingView;
	}

	public void showErrorView() {
		
		if (null != mErrorView)
		{
			hideAllChild();
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	public void showLoadingView() {
		if (null != mLoadingView)
		{
			hideAllChild();
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	public void showContent() {
		showAllChild();
		if (null != mErrorView) 
		{
			mErrorView.setVisibility(View.GONE);
		}
		if (null != mLoadingView) 
		{
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the content as well as the other status view, so only the one shown next stays
	 * visible.
	 */
	private void hideAllChild() {
		for(int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
	}
	
	private void showAllChild() {
		for(int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
	}
}
