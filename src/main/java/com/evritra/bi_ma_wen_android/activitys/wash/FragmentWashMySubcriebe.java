/*
 * Lists free-wash shops near the location of the first saved subscription, or shows an info panel
 * when no subscription exists. onCreateView builds the list and posts one request from the
 * subscription's coordinates. A successful response goes to parseFreeCardShopList, which fills the
 * adapter's data list. Each row is then drawn through the onItemChanged callback, and failures go
 * to networkError. Dismissing the progress dialog cancels outstanding requests, and destroying the
 * view cancels them too and notifies the refresh callback. Tapping a shop or the discount button
 * adds a fragment under the shared back-stack name that FragmentWashCommentSuccess later pops to.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.TAdapterList;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约洗车
 * 
 */
public class FragmentWashMySubcriebe extends BaseFragment implements IAdapterList,
			AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Created anew in each onCreateView. Its requests are cancelled both in onDestroyView and when
	 * the progress dialog is dismissed.
	 */
	private AsyncHttpClient mHttpClient;
	private DisplayImageOptions mImageOptions;
	/**
	 * Every path that ends the load dismisses this dialog, and its dismissal reaches onDismiss,
	 * which cancels the client's requests.
	 */
	private ProgressDialog mProgressDag;
	private View mRootView;
	/**
	 * May be null. When present, it is notified on view destruction and handed on to
	 * FragmentZheKouList.
	 */
	private IRefreshCallback mRefreshCallback;

	public static FragmentWashMySubcriebe create(IRefreshCallback refreshCallback) {
		FragmentWashMySubcriebe fragemnt = new FragmentWashMySubcriebe();
		fragemnt.mRefreshCallback = refreshCallback;
		return fragemnt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_my_subscribe, container, false);
		mHttpClient = new AsyncHttpClient();
		ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
		// The adapter is given this fragment as its IAdapterList, so it calls back into
		// onItemChanged to build every row.
		TAdapterList<RequestResult.WashItem> adapter = new TAdapterList<RequestResult.WashItem>(this, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		((TextView) mRootView.findViewById(R.id.ID_TXT_TITLE))
				.setText(R.string.near_free_shops);

		// The head drawable is shown while an image loads, when the URI is empty and when loading
		// fails. Loaded images are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		Button btn = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		btn.setText(R.string.cancel_dingyue);

		mRootView.findViewById(R.id.ID_BTN_SEE_ZHEKOU).setOnClickListener(this);
		TextView txtView = (TextView) mRootView.findViewById(R.id.ID_TXT_INFO);
		String tempString = getString(R.string.shops_01);
		// The text is shops_01 followed directly by shops_02, and only the second part is
		// coloured. For example, if shops_01 is 5 characters and shops_02 is 3, the span covers
		// indexes 5 to 8.
		SpannableString spanString = new SpannableString(String.format("%s%s",
				tempString, getString(R.string.shops_02)));
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.font_yellow_60)), tempString.length(),
				spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);
		
		SubscribeInfo subscribe = SubscribeInfo.getFirstSubscribeInfo();
		// With no saved subscription, no request is sent: the info panel is shown and the list
		// stays empty.
		if(subscribe == null){
			mRootView.findViewById(R.id.ID_LAYOUT_INFO).setVisibility(View.VISIBLE);
		}else{
			RequestResult.SubmitFreeWashInfo washInfo = new RequestResult.SubmitFreeWashInfo();
			washInfo.latitude = subscribe.subscrLat;
			washInfo.longitude = subscribe.subscrLon;
			washInfo.orderBy = "1";
			// Only the first page of up to 30 shops is requested; this screen never asks for
			// further pages.
			washInfo.pageIndex = 1;
			washInfo.pageSize = 30;
			// Shown before posting. The success path dismisses it in parseFreeCardShopList, and
			// each failure path dismisses it itself.
			mProgressDag.show();
			mHttpClient.post(getActivity(), "http://internal.washapp.example/mobileV3/appjson.ashx", DataPackage.getToadyFreeWash(washInfo), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					parseFreeCardShopList(response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Both failure overloads, with a JSON error body or a raw string body, end the
					// same way with code 100.
					mProgressDag.dismiss();
					networkError(100);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					mProgressDag.dismiss();
					networkError(100);
				}
			});
		}
		return mRootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending requests because their handlers read this fragment's view and dialog.
		mHttpClient.cancelAllRequests(true);
		//刷新预约信息界面
		if(mRefreshCallback != null){
			mRefreshCallback.needRefresh();
		}
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		// Unlike the comments screen, this list has no header wrapper, so getAdapter returns the
		// TAdapterList set in onCreateView directly.
		TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RequestResult.WashItem washItem = (RequestResult.WashItem) item;
		// A recycled row is reused as is, and only a null convertView inflates a new layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_someday_free, null,
					false);
		}
		TextView shopNameView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
		shopNameView.setText(washItem.shopInfo.bmwShopName);
		// The date line is hidden for items whose sub-type is 0.
		if(washItem.getViewSubType() == 0){
			convertView.findViewById(R.id.ID_TXT_DATE).setVisibility(View.GONE);
		}
		TextView scoreView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
		// One decimal place, so a score of 4.26 shows as 4.3. The rating bar below gets the same
		// value as a float.
		scoreView.setText(String.format("%.1f", washItem.shopInfo.bmwScore));
		RatingBar ratBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
		ratBar.setRating((float)washItem.shopInfo.bmwScore);
		TextView funView = (TextView) convertView.findViewById(R.id.ID_TXT_FUN);
		funView.setText(KernelManager.getWashType(washItem.washType));
		TextView orderNumView = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
		// The shop's area text is what goes into the ID_TXT_ORDER_NUM view.
		orderNumView.setText(washItem.shopInfo.bmwArea);
		TextView distanceView = (TextView) convertView.findViewById(R.id.ID_TXT_CRUN);
		// Builds crun_you, the distance to one decimal and km, so a distance of 2.345 appears as
		// 2.3 between the two strings.
		distanceView.setText(String.format("%s%.1f%s", getString(R.string.crun_you), washItem.distance, getString(R.string.km)));
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ID_IMG_SHOP);
		ImageLoader.getInstance().displayImage(washItem.shopInfo.bmwShopHead,
				imageView, mImageOptions);
		return convertView;
	}

	/**
	 * Dismisses the dialog, appends the parsed shops to the adapter's own data list and switches
	 * between list and info panel by the returned count. Parser errors carry their own code, and
	 * malformed JSON reports 101.
	 */
	private void parseFreeCardShopList(JSONObject json) {
		try {
			View rootView = getView();
			mProgressDag.dismiss();
			ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
			TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) listView.getAdapter();
			int shopNum = DataParse.parseToadyFreeWash(json, adapter.getDataList());
			//没有店铺，显示提示框
			if(shopNum == 0){
				rootView.findViewById(R.id.ID_LAYOUT_INFO).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				rootView.findViewById(R.id.ID_LAYOUT_INFO).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Needed because the parser changed the backing list directly rather than through
				// the adapter.
				adapter.notifyDataSetChanged();
			}
		} catch (KernelException e) {
			networkError(e.getErrCode());
		} catch (JSONException e) {
			networkError(101);
		}
	}
    
    /**
     * Builds a fixed-message alert whose positive button only closes it and whose negative button
     * opens the dialer. Any exception while building or showing the dialog is swallowed and
     * nothing is shown.
     */
    public void networkError(int error) {
		try {
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.error_100);
			alertBuild.setTitle(R.string.free_get);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(R.string.zhidao, null);
			alertBuild.setNegativeButton(getString(R.string.tel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 跳转到电话
							Uri uri = Uri.parse("tel: 4000000000");
							// ACTION_DIAL only pre-fills the dialer; the user must still place the
							// call.
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					});
			alertBuild.create().show();
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView = (ListView) parent;
		TAdapterList<RequestResult.WashItem> adapter = (TAdapterList<RequestResult.WashItem>) listView
				.getAdapter();
		RequestResult.WashItem washItem = adapter.getItem(position);
		// The detail fragment is added on top rather than replacing this one. The shared
		// back-stack name lets FragmentWashCommentSuccess pop the whole flow inclusively back to
		// here.
		getFragmentManager().beginTransaction()
			.add(R.id.container, FragmentWashShopDetail.create(washItem, 1, FragmentWashShopDetail.DETAIL_THIS_WEEK))
			.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
	}

	@Override
	public void onClick(final View view) {
		// After confirmation, this hides the cancel button and deletes the first stored
		// subscription. Shops already listed stay on screen, and the negative button does nothing.
		if(R.id.ID_BTN_RIGHT == view.getId()){
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.hint_cancel_dingyue);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//隐藏取消订阅按钮
							view.setVisibility(View.GONE);
							//数据库删除地址信息
							SubscribeInfo subscribe = SubscribeInfo.getFirstSubscribeInfo();
							// The record may already be gone, so deletion happens only when one is
							// found.
							if(subscribe != null){
								subscribe.deleteInDatabase();
							}
						}
					});
			alertBuild.setNegativeButton(R.string.cancel, null);
			alertBuild.create().show();
		}else if(R.id.ID_BTN_SEE_ZHEKOU == view.getId()){
			// Uses the same back-stack name as the shop detail, and passes the refresh callback
			// along.
			getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentZheKouList.create(1, mRefreshCallback))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the progress dialog cancels requests. This happens when a handler dismisses it
		// after its request has finished, or when the user backs out of it while the request is
		// still running.
		if(mProgressDag == dialog){
			mHttpClient.cancelAllRequests(true);
		}
	}
}
