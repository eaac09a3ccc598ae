/*
 * Pages through the comments for one shop in an XListView that supports pull-to-refresh and
 * load-more. The adapter holds one score header row, an optional splitter and comment rows, all
 * drawn by onItemChanged according to view type. mCurrentPage decides which page getCommentList
 * requests: onRefresh resets it to 1, onLoadMore increments it, and onLoadFailed rolls an
 * increment back. parseShopCommentList rebuilds the list on page 1 and appends on later pages,
 * then decides whether more pages can be pulled.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.views.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 店铺点评
 * 
 */
public class FragmentWashShopComments extends BaseFragment implements
		IAdapterList, DialogInterface.OnDismissListener, XListView.IXListViewListener {

	/**
	 * View-type codes for the header and splitter rows; comment rows are the items whose type is
	 * 0.
	 */
	private final int ITEM_SHOP_SCORE = 1;
	private final int ITEM_SPLITE = 2;
	private ShopInfo mShopInfo;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	/**
	 * One-based page number sent with each request. A value of 1 makes the parser rebuild the list
	 * from scratch.
	 */
	private int mCurrentPage = 1;

	public static FragmentWashShopComments create(ShopInfo shopInfo) {
		FragmentWashShopComments fragemnt = new FragmentWashShopComments();
		fragemnt.mShopInfo = shopInfo;
		return fragemnt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop_comment_listview, container, false);

		XListView listView = (XListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		// XListView wraps this adapter, so later code gets a HeaderViewListAdapter from getAdapter
		// and unwraps it.
		AdapterList adapter = new AdapterList(this, 3);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		
		mHttpClient = new AsyncHttpClient();
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Shown before the first request and dismissed on both success and failure.
		mProgressDag.show();
		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.user_comments);
		//获取评论
		getCommentList();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * Requests the page held in mCurrentPage, so callers must set the page before calling.
	 */
	private void getCommentList() {
		mHttpClient.post(getActivity(), "http://internal.washapp.example/mobileV3/appjson.ashx",
				DataPackage.getShopCommentList(mShopInfo.bmwShopId, mCurrentPage),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						parseShopCommentList(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// On failure, the page is rolled back and the list's loading indicators
						// are stopped before the error toast.
						mProgressDag.dismiss();
						onLoadFailed();
						networkError(100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						onLoadFailed();
						networkError(100);
					}

				});
	}
	
	/**
	 * 解析店铺的点评列表
	 */
	private void parseShopCommentList(JSONObject json){
		View rootView = getView();
		mProgressDag.dismiss();
		try {
			XListView listView = (XListView) rootView.findViewById(R.id.ID_LIST_VIEW);
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
			AdapterList adapter = (AdapterList) headerAdapter.getWrappedAdapter();
			// Page 1 clears the list and re-adds the score header, so a refresh replaces rows
			// instead of appending them.
			if(1 == mCurrentPage){
				adapter.removeAll();
				//添加店铺头信息
				RequestResult.ListItem item = new RequestResult.ListItem(0L, ITEM_SHOP_SCORE, 0);
				adapter.addItem(item);
			}
			// The parser appends comment rows to the adapter and returns a count that the
			// end-of-list check below compares against.
			int COMMENT_NUM = DataParse.parseShopCommentList(json, adapter);
			// The splitter goes at index 1, right after the header, and only when page 1 brought
			// at least one comment.
			if(1 == mCurrentPage && adapter.getCount() > 1){
				adapter.addItem(1,new RequestResult.ListItem(0L, ITEM_SPLITE, 0));
			}
			// Both indicators are stopped because either a refresh or a load-more may have started
			// this load.
			listView.stopLoadMore();
			listView.stopRefresh();
			
			// Header and splitter take up two rows. With 25 comments loaded there are 27 rows, and
			// 27 − 2 = 25 matches a returned count of 25, which turns load-more off.
			if(adapter.getCount() - 2 == COMMENT_NUM){
				listView.setPullLoadEnable(false);
			}else{
				listView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
		} catch (KernelException e) {
			onLoadFailed();
			networkError(e.getErrCode());
		} catch (Exception e) {
			onLoadFailed();
			networkError(101);
		}
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
		AdapterList adapter = (AdapterList) headerAdapter.getWrappedAdapter();
		IAdapterItem item = adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Type 0 draws a comment and ITEM_SHOP_SCORE draws the header. Any other type gets the
		// splitter layout with nothing bound.
		if(item.getViewType() == 0){
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_comment_content, null, false);
			}
			setCommentItem(convertView, item);
		}else if(ITEM_SHOP_SCORE == item.getViewType()){
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
			}
			setShopScore(convertView);
		}else{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_splite, null, false);
			}
		}
		return convertView;
	}
	
	private void setCommentItem(View convertView, IAdapterItem item) {
		RequestResult.ShopComment commentItem = (RequestResult.ShopComment) item;
		TextView phoneView = (TextView) convertView.findViewById(R.id.ID_TXT_LICENSE);
		phoneView.setText(commentItem.bmwPhone);
		RatingBar rateBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
		rateBar.setRating((float)commentItem.bmwScore);
		TextView scoreView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
		scoreView.setText(String.format("%.1f%s", commentItem.bmwScore, getString(R.string.fen)));
		TextView contentView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
		contentView.setText(commentItem.bmwContent);
		TextView timeView = (TextView) convertView.findViewById(R.id.ID_TXT_SHIJIAN);
		timeView.setText(commentItem.bmwTime);
		TextView brandView = (TextView) convertView.findViewById(R.id.ID_TXT_BRAND);
		brandView.setText(commentItem.bmwBrand);
		// The brand image is shown only for a non-empty URL; otherwise it is set to GONE.
		if(commentItem.bmwBrandImage != null && commentItem.bmwBrandImage.length() > 0){
			ImageView imageView = (ImageView) convertView.findViewById(R.id.ID_IMG_BRAND);
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(commentItem.bmwBrandImage, imageView);
		}else{
			((ImageView) convertView.findViewById(R.id.ID_IMG_BRAND)).setVisibility(View.GONE);
		}
	}

	private void setShopScore(View convertView) {
		TextView txtView = (TextView) convertView;
		// Builds gong, the comment count, shop_comment_1 and then the score to one decimal.
		String tempString = String.format("%s%d%s", getString(R.string.gong), mShopInfo.bmwCommentNum, getString(R.string.shop_comment_1));
		SpannableString spanString = new SpannableString(String.format("%s%.1f", tempString, mShopInfo.bmwScore));
		// The blue span starts at index 1, so it covers the count only when gong is a single
		// character. A count of 128 gives the span 1 to 4.
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.font_blue)), 1, String.format("%d", mShopInfo.bmwCommentNum).length() + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The yellow span runs from the end of the prefix to the end, so it covers exactly the
		// score, such as 4.6.
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.font_yellow_60)), tempString.length(),
				spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);
	}

	private void onLoadFailed() {
		// A failed load-more leaves the page unchanged, so the next pull asks for the same page
		// again. Page 1 never drops below 1.
		if (mCurrentPage > 1) {
			mCurrentPage--;
		}
		View rootView = getView();
		// The view may already be gone when a failure arrives, so the indicators are stopped only
		// if it still exists.
		if (rootView != null) {
			XListView listView = (XListView) rootView.findViewById(R.id.ID_LIST_VIEW);
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	public void networkError(int error) {
		try {
			// The message shown is looked up from the error code. Any exception, such as one
			// thrown while the fragment has no activity, is swallowed.
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes parseShopCommentList clear the list and rebuild the header.
		mCurrentPage = 1;
		getCommentList();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; onLoadFailed undoes this if the load fails.
		mCurrentPage++;
		getCommentList();
	}
}
