package com.evritra.bi_ma_wen_android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list that lays its rows out left to right and scrolls sideways by drag and fling. Only the
 * rows in view are attached; rows that scroll out are kept per view type and handed back to the
 * adapter as convertView. Row views get this view as their parent, and a tap on a row goes
 * through performItemClick, so setOnItemClickListener works as on a ListView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private ArrayList<ArrayList<View>> mRecycled = new ArrayList<ArrayList<View>>();
	/** Adapter position and content x of the first attached child. */
	private int mFirstPos = 0;
	private int mFirstLeft = 0;
	/** Scroll offset shown now, the one asked for, and the largest allowed (unknown until the
	 * last row has been laid out). */
	private int mOffset = 0;
	private int mNextOffset = 0;
	private int mMaxOffset = Integer.MAX_VALUE;
	private boolean mDirty = true;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private Runnable mRelayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mNextOffset += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int max = mMaxOffset == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxOffset;
				mScroller.fling(mNextOffset, 0, (int) -vx, 0, 0, max, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int pos = mFirstPos + i;
						performItemClick(child, pos, mAdapter.getItemId(pos));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mRecycled.clear();
		mOffset = mNextOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Scrolls so that x is the left edge of the view, clamped to the rows' extent at the next
	 * layout (so a large x shows the end of the list).
	 */
	public void scrollTo(int x) {
		mScroller.forceFinished(true);
		mNextOffset = x;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mGesture.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// With a wrap_content height the view is as tall as its first row.
		if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View child = obtainView(0);
			if (child.getLayoutParams().height <= 0) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycle(0, child);
			if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}
		if (mDirty) {
			// Rebuild from the first row; the scroll offset is kept (and clamped below). The
			// attached rows are dropped, not recycled, since their positions no longer hold.
			mDirty = false;
			removeAllViewsInLayout();
			mFirstPos = 0;
			mFirstLeft = 0;
			mMaxOffset = Integer.MAX_VALUE;
		}
		if (mScroller.computeScrollOffset()) {
			mNextOffset = mScroller.getCurrX();
		}
		fill();
		if (mNextOffset > mMaxOffset) {
			// The end was found while filling: clamp and fill again from the clamped offset.
			mScroller.forceFinished(true);
			fill();
		}
		int x = mFirstLeft - mOffset + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			post(mRelayout);
		}
	}

	/** Moves to mNextOffset (clamped), drops rows out of view and adds rows coming in. */
	private void fill() {
		mNextOffset = Math.max(0, Math.min(mNextOffset, mMaxOffset));
		mOffset = mNextOffset;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mOffset) {
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth();
			recycle(mFirstPos++, child);
			removeViewInLayout(child);
		}
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mOffset + width) {
			View child = getChildAt(getChildCount() - 1);
			right -= child.getMeasuredWidth();
			recycle(mFirstPos + getChildCount() - 1, child);
			removeViewInLayout(child);
		}
		int pos = mFirstPos + getChildCount();
		while (right < mOffset + width && pos < count) {
			View child = obtainView(pos++);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			right += child.getMeasuredWidth();
			if (getChildCount() == 1 && right <= mOffset) {
				// A row left of the view: count it past without keeping it.
				mFirstLeft = right;
				mFirstPos = pos;
				recycle(pos - 1, child);
				removeViewInLayout(child);
			}
		}
		if (pos >= count) {
			mMaxOffset = Math.max(0, right - width);
		}
		while (mFirstLeft > mOffset && mFirstPos > 0) {
			View child = obtainView(--mFirstPos);
			addViewInLayout(child, 0, child.getLayoutParams(), true);
			mFirstLeft -= child.getMeasuredWidth();
		}
	}

	private View obtainView(int pos) {
		int type = mAdapter.getItemViewType(pos);
		View convert = null;
		if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
			convert = mRecycled.get(type).remove(0);
		}
		View child = mAdapter.getView(pos, convert, this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A fixed size in the row's layout params is kept; otherwise the width wraps the content
		// and a match_parent height fills this view.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int h = lp.height > 0 ? lp.height : getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec = lp.height > 0 || (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && getHeight() > 0)
				? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
		return child;
	}

	private void recycle(int pos, View child) {
		int type = pos < mAdapter.getCount() ? mAdapter.getItemViewType(pos) : -1;
		if (type < 0) {
			return;
		}
		while (mRecycled.size() <= type) {
			mRecycled.add(new ArrayList<View>());
		}
		mRecycled.get(type).add(child);
	}
}
