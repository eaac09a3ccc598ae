// Stand-in for the AndBase pull views library: a ScrollView over a vertical list of child views (addChildView) with a
// refresh header ("正在刷新..." while refreshing). Pulling down past 60dp at the top, or
// startRefresh(), refreshes. Give it no children in the layout: it holds its own.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.listener.AbOnRefreshListener;

public class AbPullView extends ScrollView {
	private final LinearLayout mContent;
	private final TextView mHeaderText;
	private AbOnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public AbPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, 20, 0, 20);
		mHeaderText.setText("正在刷新...");
		mHeaderText.setVisibility(View.GONE);
		mContent.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addChildView(View child) { mContent.addView(child); }
	public void setAbOnRefreshListener(AbOnRefreshListener listener) { mListener = listener; }

	public void startRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderText.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0) {
			if (getScrollY() == 0 && ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density) {
				startRefresh();
			}
			mDownY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}
}
