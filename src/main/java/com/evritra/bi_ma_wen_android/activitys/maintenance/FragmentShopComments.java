/*
 * Shows a shop's comments. onCreateView starts a POST for the shop's comment data while a
 * non-cancellable progress dialog blocks the screen. On success parseCommentList lets DataParse
 * fill the adapter, then puts a shop-score header and a splitter row in front; on failure or a
 * parse error a toast shows the message for an error code. onItemChanged picks a row layout by
 * view type. Dismissing the progress dialog, which both response paths and onDestroyView do,
 * cancels all requests of the client.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentShopComments extends BaseFragment implements IAdapterList,
		DialogInterface.OnDismissListener {

	private AsyncHttpClient mHttpClient;
	/**
	 * Set by create and also saved in the arguments; if it is null when the view is built, as
	 * after the fragment is recreated, it is read back from the arguments.
	 */
	private ShopInfo mShopInfo;
	private ProgressDialog mProgressDag;

	private final int ITEM_SHOP_SCORE					= 1;
	private final int ITEM_SPLITE						= 2;

	public static FragmentShopComments create(ShopInfo shopInfo){
		FragmentShopComments fragement = new FragmentShopComments();
		fragement.mShopInfo = shopInfo;
		Bundle args = new Bundle();
		args.putParcelable("shopInfo", shopInfo);
		fragement.setArguments(args);
		return fragement;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mShopInfo == null && getArguments() != null)
			mShopInfo = getArguments().getParcelable("shopInfo");
		View rootView = inflater.inflate(R.layout.fragment_comm_listview, container, false);

		mHttpClient = new AsyncHttpClient();

		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);

		AdapterList adapter = new AdapterList(this, 3);
		listView.setAdapter(adapter);

		TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.user_comments);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(FragmentShopComments.this);
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		// mShopInfo must be non-null here, since its bmwShopId builds the request parameters.
		mHttpClient.post(getActivity(), "http://app-server.example/mobileV3/appjson.ashx",
				DataPackage.getShopJianJieParam(mShopInfo.bmwShopId),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Dismissing first also fires onDismiss, which cancels the client's
						// requests before the response is parsed.
						mProgressDag.dismiss();
						parseCommentList(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();
						// 100 is the code used by both failure overloads, whether the error body
						// arrived as JSON or as plain text.
						networkError(100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						mProgressDag.dismiss();
						networkError(100);
					}
				});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a request still in flight when the view is torn down; the dismiss alone would also
		// cancel it through onDismiss.
		mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		IAdapterItem item = adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// View type 0 rows are cast to ShopComment in setCommentItem; type 1 is the score header,
		// and any other type, such as 2, gets the splitter layout, which needs no data binding.
		if(item.getViewType() == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_comment_content, null, false);
			}
			setCommentItem(convertView, item);
		}
		else if(ITEM_SHOP_SCORE == item.getViewType()) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_comment_score, null, false);
			}
			setShopScore(convertView);
		}
		else {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_splite, null, false);
			}
		}
		return convertView;
	}

	private void setCommentItem(View convertView, IAdapterItem item){
		RequestResult.ShopComment commentItem = (RequestResult.ShopComment)item;

		//车牌号码
		TextView txtView = (TextView)convertView.findViewById(R.id.ID_TXT_LICENSE);
		// Plates longer than 5 characters keep the first two characters and everything from index
		// 5, so a 7-character plate ABCDEFG is shown as AB***FG; shorter or null plates are shown
		// unmasked.
		if(commentItem.bmwLicense != null && commentItem.bmwLicense.length() > 5){
			txtView.setText(String.format("%s***%s",
					commentItem.bmwLicense.substring(0, 2),
					commentItem.bmwLicense.substring(5)));
		}
		else{
			txtView.setText(commentItem.bmwLicense);
		}

		//分数
		RatingBar rateBar = (RatingBar)convertView.findViewById(R.id.ID_RATING_SCORE);
		// bmwScore feeds both the star bar, cast to float, and the text, which shows it with one
		// decimal followed by the fen string.
		rateBar.setRating((float)commentItem.bmwScore);
		TextView txtView1 = (TextView)convertView.findViewById(R.id.ID_TXT_SCORE);
		txtView1.setText(String.format("%.1f%s", commentItem.bmwScore, getString(R.string.fen)));

		//评论内容
		TextView txtView2 = (TextView)convertView.findViewById(R.id.ID_TXT_INFO);
		txtView2.setText(commentItem.bmwContent);

		//品牌图片
		ImageView imageView = (ImageView)convertView.findViewById(R.id.ID_IMG_BRAND);
		ImageLoader.getInstance().displayImage(commentItem.bmwBrandImage, imageView);

		//品牌
		TextView txtView3 = (TextView)convertView.findViewById(R.id.ID_TXT_BRAND);
		txtView3.setText(commentItem.bmwBrand);

		//评论时间
		txtView = (TextView)convertView.findViewById(R.id.ID_TXT_SHIJIAN);
		txtView.setText(commentItem.bmwTime);
	}

	private void setShopScore(View convertView){

		//评论数和分数
		TextView txtView = (TextView)convertView.findViewById(R.id.ID_TXT_COMMENT);
		// The header line joins the gong string, the comment count, the shop_comment_1 string and
		// the overall score to one decimal; the four sub-scores below are formatted with %d and
		// passed straight to their rating bars.
		txtView.setText(String.format("%s%d%s%.1f",
				getString(R.string.gong),
				mShopInfo.bmwCommentNum,
				getString(R.string.shop_comment_1),
				mShopInfo.bmwScore));

		//质量分
		RatingBar rateBar = (RatingBar)convertView.findViewById(R.id.ID_RATING_PIN_ZHI);
		rateBar.setRating(mShopInfo.bmwQuality);
		TextView txtView1 = (TextView)convertView.findViewById(R.id.ID_TXT_PIN_ZHI);
		txtView1.setText(String.format("%d%s", mShopInfo.bmwQuality, getString(R.string.fen)));

		//效率分
		RatingBar rateBar1 = (RatingBar)convertView.findViewById(R.id.ID_RATING_XIAO_LV);
		rateBar1.setRating(mShopInfo.bmwProductivity);
		TextView txtView2 = (TextView)convertView.findViewById(R.id.ID_TXT_XIAO_LV);
		txtView2.setText(String.format("%d%s", mShopInfo.bmwProductivity, getString(R.string.fen)));

		//整洁分
		RatingBar rateBar2 = (RatingBar)convertView.findViewById(R.id.ID_RATING_ZHENG_JIE);
		rateBar2.setRating(mShopInfo.bmwClean);
		TextView txtView3 = (TextView)convertView.findViewById(R.id.ID_TXT_ZHENG_JIE);
		txtView3.setText(String.format("%d%s", mShopInfo.bmwClean, getString(R.string.fen)));

		//服务分
		RatingBar rateBar3 = (RatingBar)convertView.findViewById(R.id.ID_RATING_FU_WU);
		rateBar3.setRating(mShopInfo.bmwService);
		TextView txtView4 = (TextView)convertView.findViewById(R.id.ID_TXT_FU_WU);
		txtView4.setText(String.format("%d%s", mShopInfo.bmwService, getString(R.string.fen)));
	}

	private void parseCommentList(JSONObject json)
	{
		View view = getView();
		try {
			ListView listView = (ListView) view.findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			// After parsing, the header is inserted at position 0 and the splitter at 1, shifting
			// the parsed items down, and notifyDataSetChanged then redraws the list once.
			DataParse.parseShopCommentList(json, adapter, mShopInfo, 0, 0);

			RequestResult.ListItem item = new RequestResult.ListItem(0, ITEM_SHOP_SCORE, 0);
			adapter.addItem(0, item);
			RequestResult.ListItem item2 = new RequestResult.ListItem(0, ITEM_SPLITE, 0);
			adapter.addItem(1, item2);

			adapter.notifyDataSetChanged();
		}
		catch (KernelException ex){
			// A KernelException supplies its own error code; any other exception is reported as
			// 101.
			networkError(ex.getErrCode());
		}
		catch (Exception ex){
			networkError(101);
		}
	}

	/**
	 * Any exception from looking up the message or showing the toast is caught and ignored, so
	 * reporting an error cannot itself throw.
	 */
	public void networkError(int error){
		try{
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
		}
		catch (Exception ex){

		}
	}

	/**
	 * 窗口取消
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including the one at the start of each response handler, so it
		// cancels any request still pending on this client.
		mHttpClient.cancelAllRequests(true);
	}

}
