/*
 * A ViewPager that, after setNoScroll(true), refuses touch events so swipes do nothing, while
 * setCurrentItem still changes pages.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
	private boolean mNoScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		mNoScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent leaves touches to the page's children instead
		// of treating them as swipes.
		if (mNoScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mNoScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
