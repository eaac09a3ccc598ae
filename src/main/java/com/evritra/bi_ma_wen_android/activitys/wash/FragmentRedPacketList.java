/*
 * Shows the user's list of items fetched with DataPackage.paymentgetHongBao in a ListView.
 * onCreateView gives the list an AdapterList that calls back into onItemChanged for each row,
 * shows a non-cancelable progress dialog and posts the request. On success, parseHongbaoList lets
 * DataParse.parseMyHongBao fill the adapter and refreshes the list. Failures show a toast through
 * networkError. Each dismissal of the dialog runs onDismiss, which cancels all requests on the
 * shared client. onDestroyView closes the dialog, cancels requests and tells the optional refresh
 * callback.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRedPacketList extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener,DialogInterface.OnDismissListener{
	/**
	 * The callback may be null, and onDestroyView checks for that before calling it.
	 */
	public static FragmentRedPacketList create(IRefreshCallback callback) {
		FragmentRedPacketList frag = new FragmentRedPacketList();
		frag.mRefreshCallback = callback;
		return frag;		
	}
	
	private IRefreshCallback mRefreshCallback;
	private ProgressDialog mProgressDag;
	private AsyncHttpClient mHttpClient;
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_comm_listview, container, false); 
		
		ListView hbList = (ListView)view.findViewById(R.id.ID_LIST_VIEW);
		// The adapter holds the parsed items and asks this fragment, as its IAdapterList, to build
		// each row through onItemChanged.
		AdapterList adapter = new AdapterList(this, 1);
		hbList.setAdapter(adapter);
		
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getActivity().getString(R.string.loading));
		// Because of this listener, each dismissal also cancels every request on mHttpClient.
		mProgressDag.setOnDismissListener(this);
		// The dialog is not cancelable, so back press cannot close it. In this class it closes
		// from the response callbacks or when the view is destroyed.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		 
		TextView txtViewTitle = (TextView) view.findViewById(R.id.ID_TXT_TITLE);
		txtViewTitle.setText(R.string.burse);
		
		mHttpClient = new AsyncHttpClient();
		mHttpClient.post(getActivity(),
				"https://api.carwash.example/mobileV3/appjson.ashx",
				DataPackage.paymentgetHongBao(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The response is already in hand when the dialog is dismissed, so parsing
						// still runs after onDismiss cancels requests.
						mProgressDag.dismiss();
						
						parseHongbaoList(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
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
		
		
		return view;
	 }
	 
	 @Override
		public View onItemChanged(int position,View convertView, ViewGroup parent) {
			
			// The adapter is taken from the parent list, and each item is cast to HongBaoItem, so
			// the adapter must hold only that type.
			ListView list = (ListView) parent;
			AdapterList adapterList = (AdapterList) list.getAdapter();
			RequestResult.HongBaoItem hongbaoItem =  (RequestResult.HongBaoItem) adapterList.getItem(position);
			// A row is inflated only when no recycled view is given. Each state branch below sets
			// the same four views, so a recycled row never keeps text or colour from an earlier
			// item.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_red_packet, null, false);
			}
			
			// State 0 shows the amount in yellow bold and its start-to-end range under the
			// R.string.dateline label.
			if(hongbaoItem.bmwState==0){
				TextView txtView = (TextView) convertView.findViewById(R.id.ID_IF_USE);
				
				txtView.setText(R.string.unused);
				txtView.setTextColor(getResources().getColor(R.color.font_blue));
				TextView textView = (TextView) convertView.findViewById(R.id.ID_COST);
				// For an amount of 20.0 the text is "￥20.00". Span 0..1 makes the currency sign
				// small and gray, and 1..6 makes "20.00" yellow and bold.
				SpannableString spanString = new SpannableString(
						String.format("￥%.2f", hongbaoItem.bmwMoney));
				spanString.setSpan(new AbsoluteSizeSpan(getResources()
						.getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.font_gray)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.font_yellow_60)), 1, spanString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(spanString);
				
				TextView txtViewValidity = (TextView) convertView.findViewById(R.id.ID_TXT_VALIDITY);
				
				txtViewValidity.setText(R.string.dateline);
				
				TextView txtViewResult = (TextView) convertView.findViewById(R.id.ID_TXT_DEADLINE);
				
				txtViewResult.setText(String.format("%s至%s", hongbaoItem.bmwStart, hongbaoItem.bmwEnd));
			}else if(1==hongbaoItem.bmwState){
				TextView txtView = (TextView) convertView.findViewById(R.id.ID_IF_USE);
				
				txtView.setText(R.string.red_packet_1);
				txtView.setTextColor(getResources().getColor(R.color.font_gray));
				
				TextView txtViewValidity = (TextView) convertView.findViewById(R.id.ID_TXT_VALIDITY);
				
				txtViewValidity.setText(R.string.usedate);
				
				TextView txtViewResult = (TextView) convertView.findViewById(R.id.ID_TXT_DEADLINE);
				
				txtViewResult.setText(hongbaoItem.bmwUseDate);
				
				TextView txtView2 = (TextView) convertView.findViewById(R.id.ID_COST);
				
				txtView2.setText(hongbaoItem.bmwMoney + "");
				
				TextView textView = (TextView) convertView.findViewById(R.id.ID_COST);
				SpannableString spanString = new SpannableString(
						String.format("￥%.2f", hongbaoItem.bmwMoney));
				spanString.setSpan(new AbsoluteSizeSpan(getResources()
						.getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.font_gray)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						1,spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				textView.setText(spanString);
			}
			else{
				TextView txtView = (TextView) convertView.findViewById(R.id.ID_IF_USE);
				txtView.setText(R.string.red_packet_3);
				txtView.setTextColor(getResources().getColor(R.color.font_gray));
				
				TextView txtViewValidity = (TextView) convertView.findViewById(R.id.ID_TXT_VALIDITY);
				txtViewValidity.setText(R.string.guoqidate);
				
				TextView txtViewResult = (TextView) convertView.findViewById(R.id.ID_TXT_DEADLINE);
				txtViewResult.setText(hongbaoItem.bmwEnd);
				
				TextView txtView2 = (TextView) convertView.findViewById(R.id.ID_COST);
				txtView2.setText(hongbaoItem.bmwMoney + "");
				
				TextView textView = (TextView) convertView.findViewById(R.id.ID_COST);
				SpannableString spanString = new SpannableString(
						String.format("￥%.2f", hongbaoItem.bmwMoney));
				spanString.setSpan(new AbsoluteSizeSpan(getResources()
						.getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.font_gray)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						1,spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				textView.setText(spanString);
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		private void parseHongbaoList(JSONObject json) {
			// getView gives the fragment's root, so this relies on the view still existing when
			// the response arrives.
			View rootView = getView();
			ListView hbList = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList)hbList.getAdapter();
			try {
				// The parser fills the adapter and returns how many items it added. With 0 the
				// list is not refreshed and no message is shown.
				int size = DataParse.parseMyHongBao(json,adapter);
				if(size > 0){
					adapter.notifyDataSetChanged();
				}
			} catch (KernelException |JSONException e) {
				networkError(101);
			}
		}
		/**
		 * 网络异常统一处理
		 */
		public void networkError(int error){
			// Any exception while building or showing the toast is swallowed, so an error report
			// never throws out of a callback.
			try {
				Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), 
						error), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				return;
			}
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			// This runs on every dismissal, whether from the response callbacks or from
			// onDestroyView.
			mHttpClient.cancelAllRequests(true);
		}

		@Override
		public void onDestroyView() {
			// The dialog is closed and pending requests are cancelled, then the caller, if any, is told to refresh.
			super.onDestroyView();
			// Dismissing here also triggers onDismiss, which cancels requests before the explicit
			// cancel below.
			mProgressDag.dismiss();
			mHttpClient.cancelAllRequests(true);
			// The callback runs on every view destruction, not only when the fragment is being
			// removed.
			if(mRefreshCallback != null){
				mRefreshCallback.needRefresh();
			}
			
		}
	}
