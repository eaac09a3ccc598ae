// Stand-in for the AndBase pull views library: a ScrollView over a vertical list of child views (addChildView) with a
// refresh header ("正在刷新..." while refreshing). Pulling down past 60dp at the top, or
// startRefresh(), refreshes. Give it no children in the layout: it holds its own.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ab.view.listener.AbOnRefreshListener;

public class AbPullView extends ScrollView {
	private final LinearLayout mContent;
	private final PullHeader mHeaderText;
	private AbOnRefreshListener mListener;

	public AbPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderText = new PullHeader(context);
		mContent.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addChildView(View child) { mContent.addView(child); }
	public void setAbOnRefreshListener(AbOnRefreshListener listener) { mListener = listener; }

	public void startRefresh() {
		if (mHeaderText.start() && mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() { mHeaderText.stop(); }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderText.pulled(ev, getScrollY() == 0)) {
			startRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
