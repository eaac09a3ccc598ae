/*
 * Shows one order's details in a list, after fetching them from a JSON web service when the view
 * is created. onCreateView shows a non-cancelable progress dialog and posts the request. The
 * response is parsed into the shared mOrderDetail, and parseOrderDetail appends typed rows to the
 * adapter. onItemChanged then builds each row from mOrderDetail by its view type and sub-type, and
 * onItemClick maps the telephone, address and shop rows to a dialer, a map screen or a photo list.
 * Any network or parse failure shows an alert whose OK button pops this fragment off the back
 * stack.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityShopMap;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentShopPhotoList;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentOrderDetail extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener, IAdapterList, AdapterView.OnItemClickListener
{
	private String mOrderId;
	/**
	 * Filled in place by DataParse.parseOrderDetail and read by every row builder, so rows must
	 * not be built before a successful parse.
	 */
	private RequestResult.OrderDetail mOrderDetail;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;
	private DisplayImageOptions mImageOptions;
	private ColorStateList mDefaultTextColor;

	public FragmentOrderDetail()
	{
		mOrderDetail = new RequestResult.OrderDetail();
	}

	/**
	 * The order id goes both into the field and into the arguments bundle, because a fragment
	 * recreated by the system has only its arguments. onCreateView recovers the id from there when
	 * the field is null.
	 */
	public static FragmentOrderDetail create(String orderId)
	{
		FragmentOrderDetail fragment = new FragmentOrderDetail();
		fragment.mOrderId = orderId;
		fragment.mOrderDetail = new RequestResult.OrderDetail();
		Bundle args = new Bundle();
		args.putString("com.evritra.bi_ma_wen_android.order_id", orderId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_shop_detial, container, false);

		mHttpClient = new AsyncHttpClient();

		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		// The fragment is passed as the adapter's IAdapterList, the interface that declares
		// onItemChanged below.
		AdapterList adapter = new AdapterList(this, 6);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(R.string.order_detail);

		// The layout is shared with a shop detail screen, so its price bar is hidden here.
		View layout = rootView.findViewById(R.id.ID_LAYOUT_PRICE);
		layout.setVisibility(View.GONE);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Not cancelable, so the dialog closes only by dismiss() in a response callback or in
		// onDestroyView; each dismissal reaches onDismiss, which cancels pending requests.
		mProgressDag.setCancelable(false);
		mProgressDag.show();

		mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		// A non-null field means create() set it on this same instance; null means the fragment
		// was recreated, and the id is read back from the bundle.
		if (null == mOrderId && null != getArguments())
		{
			mOrderId = getArguments().getString("com.evritra.bi_ma_wen_android.order_id");
		}

		mHttpClient.post(getActivity(), "http://service.example/mobileV3/appjson.ashx", DataPackage.getOrderDetailParam(mOrderId), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				// The dialog is dismissed before parsing, so onDismiss cancels the client's
				// requests; this one has already completed at this point.
				mProgressDag.dismiss();
				parseOrderDetail(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				mProgressDag.dismiss();
				// Error code passed to KernelManager.getErrorMsg for the alert text; both failure
				// overloads report the same code.
				networkError(100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				mProgressDag.dismiss();
				networkError(100);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Dismissing also triggers onDismiss, and the explicit cancel stops a response that would
		// arrive after getView() no longer has a view to fill.
		mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * Rows are appended in a fixed order: service time, verification code, shop header, separator,
	 * address, telephone, separator, price summary, then the service rows and an optional note.
	 * For example, order type 0 with two projects and a non-empty note gives 8 + 2 + 1 = 11 rows.
	 * Any other order type with no note gives 8 + 1 = 9 rows.
	 */
	private void parseOrderDetail(JSONObject json)
	{
		ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		try
		{
			DataParse.parseOrderDetail(json, mOrderDetail);

			RequestResult.ListItem itemTime = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_ONE_TEXT, RequestResult.OrderDetail.SUB_TYPE_ITEM_SERVICE_TIME);
			adapter.addItem(itemTime);
			RequestResult.ListItem itemCode = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_ONE_TEXT, RequestResult.OrderDetail.SUB_TYPE_ITEM_VIERFIY_CODE);
			adapter.addItem(itemCode);
			RequestResult.ListItem itemText = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_SHOP, 0);
			adapter.addItem(itemText);
			RequestResult.ListItem shopItem = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_SPITE, 0);
			adapter.addItem(shopItem);
			RequestResult.ListItem shopAddr = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_TEXT_IMAGE, RequestResult.OrderDetail.SUB_TYPE_ITEM_ADDRESS);
			adapter.addItem(shopAddr);
			RequestResult.ListItem shopTel = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_TEXT_IMAGE, RequestResult.OrderDetail.SUB_TYPE_ITEM_TELPHONE);
			adapter.addItem(shopTel);
			RequestResult.ListItem item = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_SPITE, 0);
			adapter.addItem(item);

			RequestResult.ListItem projectTitle = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_PRICE, 0);
			adapter.addItem(projectTitle);

			// bmwServiceItem changes type with bmwOrderType: for type 0 it is cast to a list of
			// ProjectItem, each added as its own row. Otherwise setTextItem casts it to a String
			// shown in a single desire row.
			if (0 == mOrderDetail.bmwOrderType)
			{
				List<RequestResult.ProjectItem> projectList = (List<RequestResult.ProjectItem>) mOrderDetail.bmwServiceItem;
				for (RequestResult.ProjectItem projectItem : projectList)
				{
					adapter.addItem(projectItem);
				}
			}
			else
			{
				RequestResult.ListItem serviceItem = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_ONE_TEXT, RequestResult.OrderDetail.SUB_TYPE_ITEM_DESIRE);
				adapter.addItem(serviceItem);
			}

			// A null or empty note adds no row at all, rather than an empty text row.
			if (mOrderDetail.bmwNote != null && mOrderDetail.bmwNote.length() > 0)
			{
				RequestResult.ListItem note = new RequestResult.ListItem(0L, RequestResult.OrderDetail.ITEM_TYPE_ONE_TEXT, RequestResult.OrderDetail.SUB_TYPE_ITEM_NOTE);
				adapter.addItem(note);
			}

			// Rows are only added above, so one notify after the last add refreshes the list once.
			adapter.notifyDataSetChanged();
		}
		catch (KernelException exp)
		{
			// A KernelException carries its own error code; any other exception, such as a failed
			// cast of bmwServiceItem, is reported with the fixed code below.
			networkError(exp.getErrCode());
		}
		catch (Exception exp)
		{
			networkError(101);
		}
	}

	/**
	 * Any exception while building or showing the alert is swallowed, so a failure reported after
	 * the activity is gone does nothing. Pressing OK closes the dialog and pops the back stack,
	 * leaving the order screen.
	 */
	public void networkError(int error)
	{
		try
		{
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					getFragmentManager().popBackStack();
				}
			});

			alertBuild.create().show();
		}
		catch (Exception exp)
		{
		}
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Only the progress dialog's dismissal cancels requests; other dialogs that report to this
		// listener are ignored.
		if (mProgressDag == dialog)
		{
			mHttpClient.cancelAllRequests(true);
		}
	}

	/**
	 * Dispatches on the item's view type to one builder per row kind. A type that matches none of
	 * the six returns null.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent)
	{
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();

		IAdapterItem item = adapter.getItem(position);

		return (item.getViewType() == RequestResult.OrderDetail.ITEM_TYPE_ONE_TEXT) ? setTextItem(convertView, item) : (RequestResult.OrderDetail.ITEM_TYPE_PRICE == item.getViewType()) ? setPriceItem(convertView)
				: (RequestResult.OrderDetail.ITEM_TYPE_PROJECT == item.getViewType()) ? setProjectItem(convertView, item) : (RequestResult.OrderDetail.ITEM_TYPE_SHOP == item.getViewType()) ? setShopItem(convertView) : (RequestResult.OrderDetail.ITEM_TYPE_TEXT_IMAGE == item
				.getViewType()) ? setImageTextItem(convertView, item) : (RequestResult.OrderDetail.ITEM_TYPE_SPITE == item.getViewType()) ? setSpliteItem(convertView) : null;
	}

	/**
	 * Separator rows hold no data, so a recycled view is returned unchanged.
	 */
	private View setSpliteItem(View convertView)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		return (null == convertView) ? inflater.inflate(R.layout.item_splite, null, false) : convertView;
	}

	private View setImageTextItem(View convertView, IAdapterItem item)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.item_list_text_1, null, false);
		}

		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_TITLE);
		// The title's colour is captured once, from the first inflated row, so an address row can
		// restore it on a recycled view that a telephone row had turned blue.
		if (null == mDefaultTextColor)
		{
			mDefaultTextColor = txtView.getTextColors();
		}
		if (RequestResult.OrderDetail.SUB_TYPE_ITEM_ADDRESS == item.getViewSubType())
		{
			txtView.setText(mOrderDetail.bmwShopInfo.bmwAddress);
			txtView.setTextColor(mDefaultTextColor);
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_addr, 0, 0, 0);
			txtView.setCompoundDrawablePadding(15);
		}
		else if (RequestResult.OrderDetail.SUB_TYPE_ITEM_TELPHONE == item.getViewSubType())
		{
			txtView.setText(mOrderDetail.bmwShopInfo.bmwTel);
			txtView.setTextColor(getResources().getColor(R.color.font_blue));
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_tel, 0, 0, 0);
			txtView.setCompoundDrawablePadding(15);
		}

		return convertView;
	}

	private View setShopItem(View convertView)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.item_order_shop_2, null, false);
		}

		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
		txtView.setText(mOrderDetail.bmwShopInfo.bmwShopName);
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SCORE);
		// Formats the score to one decimal place, followed by the comment count; the rating bar
		// below shows the same score as a float.
		txtView.setText(String.format("%.1f分  %d人点评", mOrderDetail.bmwShopInfo.bmwScore, mOrderDetail.bmwShopInfo.bmwCommentNum));
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_NUM);
		txtView.setText(String.format("最近成交%d笔", mOrderDetail.bmwShopInfo.bmwOrderNum));
		RatingBar ratBar = (RatingBar) convertView.findViewById(R.id.ID_RATING_SCORE);
		ratBar.setRating((float) mOrderDetail.bmwShopInfo.bmwScore);

		ImageView shopHead = (ImageView) convertView.findViewById(R.id.ID_IMG_SHOP);
		// Uses mImageOptions from onCreateView, so the head drawable shows while loading, for an
		// empty URI and on failure.
		ImageLoader.getInstance().displayImage(mOrderDetail.bmwShopInfo.bmwShopHead, shopHead, mImageOptions);

		return convertView;
	}

	/**
	 * The cast succeeds because only ProjectItem objects, added in parseOrderDetail for order type
	 * 0, carry the project view type.
	 */
	private View setProjectItem(View convertView, IAdapterItem item)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.item_project, null, false);
		}

		RequestResult.ProjectItem project = (RequestResult.ProjectItem) item;
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PROJECT);
		txtView.setText(project.bmwName);
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_DESC);
		txtView.setText(project.bmwDesc);
		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PRICE);
		// %.0f rounds half-up to whole units, so a price of 128.6 shows as ￥129. Span index 0 to 1
		// covers the one-character currency sign, drawn smaller and gray, and 1 to the end covers
		// the bold digits.
		SpannableString spanString = new SpannableString(String.format("￥%.0f", project.bmwPrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);

		return convertView;
	}

	/**
	 * Each of the three lines is a label from resources followed by an integer amount; %d requires
	 * the price fields to be integral types. Spans split at the label's length, for example a
	 * five-character label gives label span 0..5 and amount span 5..end. The label is small and
	 * coloured, and the amount bold, in yellow for the order total and white for the others.
	 */
	private View setPriceItem(View convertView)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.item_price, null, false);
		}

		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_ORDER_PRICE);
		String tmpString = getString(R.string.order_amount);

		SpannableString spanString = new SpannableString(String.format("%s%d", tmpString, mOrderDetail.bmwPrice));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);

		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_NEED_PAY);
		tmpString = getString(R.string.need_pay);
		spanString = new SpannableString(String.format("%s%d", tmpString, mOrderDetail.bmwNeedPay));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);

		txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PAYED);
		tmpString = getString(R.string.order_payed);
		spanString = new SpannableString(String.format("%s%d", tmpString, mOrderDetail.bmwPayed));
		spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE), tmpString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanString);

		return convertView;
	}

	private View setTextItem(View convertView, IAdapterItem item)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
		}

		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
		// Unknown sub-types leave a recycled row's previous text in place; only these four
		// sub-types are set.
		if (RequestResult.OrderDetail.SUB_TYPE_ITEM_DESIRE == item.getViewSubType())
		{
			txtView.setText((String) mOrderDetail.bmwServiceItem);
		}
		else if (RequestResult.OrderDetail.SUB_TYPE_ITEM_NOTE == item.getViewSubType())
		{
			txtView.setText(mOrderDetail.bmwNote);
		}
		else if (RequestResult.OrderDetail.SUB_TYPE_ITEM_SERVICE_TIME == item.getViewSubType())
		{
			txtView.setText(String.format("%s：%s", getString(R.string.service_time), mOrderDetail.bmwServiceTime));
		}
		else if (RequestResult.OrderDetail.SUB_TYPE_ITEM_VIERFIY_CODE == item.getViewSubType())
		{
			// The code is prefixed with '#' after the label and a full-width colon.
			txtView.setText(String.format("%s：#%s", getString(R.string.queren_code), mOrderDetail.bmwVerfiyCode));
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();

		// Sub-types are checked before the type because the shop header row is added with sub-type
		// 0 and is matched by its view type instead.
		if (RequestResult.OrderDetail.SUB_TYPE_ITEM_TELPHONE == adapter.getItemViewSubType(position))
		{
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Uri uri = Uri.parse("tel:" + mOrderDetail.bmwShopInfo.bmwTel);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}
		else if (RequestResult.OrderDetail.SUB_TYPE_ITEM_ADDRESS == adapter.getItemViewSubType(position))
		{
			Intent intent = new Intent(KernelManager._GetObject().getContext(), ActivityShopMap.class);
			// The whole shop info object travels as an extra, so its type must be storable in an
			// Intent.
			intent.putExtra("com.evritra.bi_ma_wen_android.shop_info", mOrderDetail.bmwShopInfo);
			startActivity(intent);
		}
		else if (RequestResult.OrderDetail.ITEM_TYPE_SHOP == adapter.getItemViewType(position))
		{
			// The photo list is added on top of the container rather than replacing it, and the
			// back-stack entry lets Back return to this order detail.
			getFragmentManager().beginTransaction().add(R.id.container, FragmentShopPhotoList.create(mOrderDetail.bmwShopInfo)).addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
	}

}
