/*
 * Shows a rating header above the full review list. onCreate draws the header from the intent
 * extras and then asks AsyTask for every review in one page. onSucess redraws the header with the
 * server's score and count before it fills the CommentAdapter that onCreate created.
 */
package com.evritra.bi_ma_wen_android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.adapter.CommentAdapter;
import com.evritra.bi_ma_wen_android.data.CommentInfo;
import com.evritra.bi_ma_wen_android.http.ApiAsyTask;
import com.evritra.bi_ma_wen_android.http.AsyTask;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 上门保养的全部用户评价（extras "rate" 评分、"cmtNum" 评价人数）。
 */
public class ActivityComment extends Activity implements ApiAsyTask {
	private CommentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		((TextView) findViewById(R.id.ID_TXT_TITLE)).setText("用户评价");
		findViewById(R.id.ID_BTN_LEFT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String rate = getIntent().getStringExtra("rate");
		String cmtNum = getIntent().getStringExtra("cmtNum");
		showHead(rate, cmtNum);
		mAdapter = new CommentAdapter(this, rate, cmtNum);
		((ListView) findViewById(R.id.comment_list)).setAdapter(mAdapter);
		// 一页取完全部评价
		int total = KernelManager.string2Int(cmtNum, 0);
		// The arguments are the command, the no-login token, the page size and page 1. A count
		// that converts to 0 or less falls back to a page size of 100.
		new AsyTask(this).execute("get_comment_list", KernelManager._GetObject().getNoLoginedToken(),
				total > 0 ? total : 100, 1);
	}

	private void showHead(String rate, String cmtNum) {
		// Extras and server values use the same format, so rate "4.5" with count "12" reads "4.5分
		// 12人点评".
		float score = KernelManager.string2Float(rate, 0);
		((RatingBar) findViewById(R.id.cmt_rate)).setRating(score);
		((TextView) findViewById(R.id.cmt_number_int)).setText(String.format("%.1f分   %s人点评", score,
				cmtNum == null ? "0" : cmtNum));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSucess(Object obj) {
		if (obj instanceof Hashtable) {
			Hashtable<String, Object> hash = (Hashtable<String, Object>) obj;
			// The server's score and total replace the values from the extras, so the header
			// matches the list just loaded.
			showHead(String.valueOf(hash.get("scores")), String.valueOf(hash.get("total")));
			ArrayList<CommentInfo> list = (ArrayList<CommentInfo>) hash.get("array");
			// The returned rows replace the shown ones, and the empty-state view appears only when
			// the list has no items.
			mAdapter.addDataAndClear(list);
			mAdapter.notifyDataSetChanged();
			findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onError(int errorCode) {
		// Any failure shows the same generic error text, whatever the code.
		Toast.makeText(this, R.string.error_100, Toast.LENGTH_SHORT).show();
	}
}
