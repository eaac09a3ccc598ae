// Stand-in for the AndBase pull views library: the header of AbPullView and AbPullListView ("正在刷新..." while
// refreshing) and the pull-down gesture that starts a refresh.
package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

class PullHeader extends TextView {
	private float mDownY = -1;

	PullHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 20, 0, 20);
		setText("正在刷新...");
		setVisibility(GONE);
	}

	/** Shows the header; false when it shows already (a refresh is under way). */
	boolean start() {
		if (getVisibility() == VISIBLE) {
			return false;
		}
		setVisibility(VISIBLE);
		return true;
	}

	void stop() { setVisibility(GONE); }

	/** True when ev ends a pull down of more than 60dp and the view is at its top. */
	boolean pulled(MotionEvent ev, boolean atTop) {
		boolean pulled = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0) {
			pulled = atTop && ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density;
			mDownY = -1;
		}
		return pulled;
	}
}
