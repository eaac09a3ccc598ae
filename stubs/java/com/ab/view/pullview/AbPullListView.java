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
	private final PullHeader mHeaderText;
	private final TextView mFooter;
	private AbOnListViewListener mListener;
	private boolean mPullRefreshEnable;
	private boolean mPullLoadEnable;
	private boolean mLoading;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LinearLayout(context);
		mHeaderText = new PullHeader(context);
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
		if (mPullRefreshEnable && mHeaderText.start() && mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() { mHeaderText.stop(); }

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
		if (mHeaderText.pulled(ev, getFirstVisiblePosition() == 0)) {
			startRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
