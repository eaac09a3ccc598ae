/*
 * Builds a vertical index strip: a "#" entry plus one entry per character of the string from
 * PreferencesUtil.getss. Each entry gets an equal-height TextView. A touch or drag maps the
 * finger's Y position to an entry and scrolls the ListView to the first item starting with that
 * character. The chosen character then appears in a separate TextView that fades out. The
 * ListView's adapter must be an AdapterList whose items implement IStringIndex, because both are
 * cast without checks.
 */
package com.evritra.bi_ma_wen_android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.listener.IStringIndex;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

import java.util.LinkedList;
import java.util.List;

public class IndexView extends LinearLayout {

	private List<String> mCharList = new LinkedList<String>();

	public IndexView(Context context) {
		super(context);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public IndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(final ListView listView, final TextView showIdx) {
		this.setOrientation(LinearLayout.VERTICAL);
		// The adapter is captured once here, so an adapter set on the list after init is not
		// searched.
		final AdapterList listAdapter = (AdapterList) listView.getAdapter();

		// 添加首字符
		mCharList.clear();
		mCharList.add("#");
		this.addTextView('#');
		String ss = PreferencesUtil.getss(getContext());
		// Strip entries and mCharList are filled in the same order, so a list index and the child
		// TextView at that position stand for the same character.
		for (char s : ss.toCharArray()) {
			this.addTextView(s);
			mCharList.add(String.valueOf(s));
		}

		// 设置监听器
		final Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(1500);
		animation.setFillAfter(true);
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean dispatch = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Height is split evenly among entries. For example, with 27 entries on a
					// 600-pixel strip, y = 100 gives 100 × 27 / 600 = 4.5, cast to entry 4.
					int index = (int) (event.getY() * mCharList.size() / v
							.getHeight());
					char c = 0;
					if (index >= 0 && index < mCharList.size()) {
						int first = 0;

						// The "#" entry always jumps to the top of the list. A letter with no
						// matching item gives -1 and leaves the selection where it is.
						if (index == 0) {
							c = '#';
							first = 0;
						} else {
							c = mCharList.get(index).charAt(0);
							first = searchPosition(listAdapter, c);
						}

						if (first != -1) {
							listView.setSelection(first);
						}

						// 显示当前字符
						showIdx.setText(String.valueOf(c));
						if (showIdx.getVisibility() == View.GONE) {
							showIdx.setVisibility(View.VISIBLE);
						}
						// Restarting the animation on each event keeps the letter fully visible
						// while the finger moves. fillAfter keeps it transparent once the 1500 ms
						// fade ends.
						showIdx.startAnimation(animation);
					} else {
						// A Y outside the strip, such as a drag far above or below it, resets the
						// list to the top.
						listView.setSelection(0);
					}
					// Consuming ACTION_DOWN keeps the following move events coming to this
					// listener. Other actions return false.
					dispatch = true;
					break;
				}
				return dispatch;
			}
		});
	}

	private boolean isFirstStringIn(IStringIndex item) {
		for (String firstStr : mCharList) {
			if (firstStr.charAt(0) == item.getFirstChar())
				return true;
		}
		return false;
	}

	private void addTextView(char c) {
		TextView textView = new TextView(getContext());
		String charIndex = String.valueOf(c);
		textView.setText(charIndex);
		textView.setTextColor(getResources().getColor(R.color.font_blue_2));
		textView.setGravity(Gravity.CENTER);
		textView.setTag(charIndex);
		// Zero height with weight 1 gives every entry an equal share of the strip's height.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		lllp.weight = 1.0f;
		this.addView(textView, lllp);
	}

	/**
	 * 搜索首字符位置
	 * 
	 * @param listAdapter
	 * @param c
	 * @return
	 */
	private int searchPosition(ListAdapter listAdapter, char c) {
		// This is a linear scan that returns the first matching position, so the list must be
		// grouped by first character for the jump to land on that group's start.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			IStringIndex item = (IStringIndex) listAdapter.getItem(i);
			if (c == item.getFirstChar()) {
				return i;
			}
		}
		
		return -1;
	}
}
