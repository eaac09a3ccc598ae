// Stand-in for the AndBase pull views library: a ListView with a refresh header row (row 0 once
// pull-refresh is enabled, so screens that only use it as a plain ListView keep their adapter; shows
// "正在刷新..." while refreshing) and a "加载更多" footer. Pulling down past 60dp at the top, or
// startRefresh(), refreshes; a click on the footer, or startLoadMore(), loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView {
	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final TextView mFooter;
	private AbOnListViewListener mListener;
	private boolean mPullRefreshEnable;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY = -1;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, 20, 0, 20);
		mHeaderText.setText("正在刷新...");
		mHeaderText.setVisibility(View.GONE);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 20, 0, 20);
		mFooter.setText("加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) { mListener = listener; }
	public void setPullRefreshEnable(boolean enable) {
		if (enable && getHeaderViewsCount() == 0) {
			addHeaderView(mHeader, null, false);
		}
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !mPullLoadEnable) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mPullLoadEnable) {
			removeFooterView(mFooter);
		}
		mPullLoadEnable = enable;
	}

	public void startRefresh() {
		if (!mPullRefreshEnable || mRefreshing) {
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

	public void startLoadMore() {
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooter.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("加载更多");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0) {
			if (getFirstVisiblePosition() == 0 && ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density) {
				startRefresh();
			}
			mDownY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}
}
