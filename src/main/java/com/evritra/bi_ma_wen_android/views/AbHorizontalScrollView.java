package com.evritra.bi_ma_wen_android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.evritra.bi_ma_wen_android.listener.AbOnScrollListener;

/**
 * HorizontalScrollView that reports its scrolling to an AbOnScrollListener: every change of x,
 * reaching the left or right end, and the scroll coming to rest.
 */
public class AbHorizontalScrollView extends HorizontalScrollView {
	/** No scroll change for this long (ms) counts as stopped. */
	private static final int STOP_DELAY = 100;
	private AbOnScrollListener mOnScrollListener = null;

	private Runnable mStopCheck = new Runnable() {
		@Override
		public void run() {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStoped();
			}
		}
	};

	public AbHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(AbOnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null) {
			return;
		}
		mOnScrollListener.onScroll(l);
		View child = getChildAt(0);
		if (l <= 0) {
			mOnScrollListener.onScrollToLeft();
		} else if (child != null && l + getWidth() - getPaddingLeft() - getPaddingRight() >= child.getWidth()) {
			mOnScrollListener.onScrollToRight();
		}
		removeCallbacks(mStopCheck);
		postDelayed(mStopCheck, STOP_DELAY);
	}
}
