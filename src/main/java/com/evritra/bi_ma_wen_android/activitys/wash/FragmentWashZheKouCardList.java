/*
 * Shows the user's discount wash cards as a list with four tabs, keyed by the type codes 1 to 4.
 * When a tab is chosen, the shared list is first filled from a JSON copy cached in
 * SharedPreferences. A POST request then fetches fresh data, and its parsed response replaces the
 * list and becomes the new cache. onItemChanged builds each row by view type and tags its
 * clickable children with their order, and onClick uses those tags for tab switches, refund
 * confirmation, comment and shop screens, and sharing. Dismissing the progress dialog cancels
 * every pending request.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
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
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the row builder for AdapterList, and as the click and dialog-dismiss listener for its
 * own views, so one onClick handles both the header buttons and the per-row children.
 */
public class FragmentWashZheKouCardList extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener
{

	/**
	 * Inflated layout root; the parse and error helpers look up the list and placeholder through
	 * it, so they need onCreateView to have run first.
	 */
	private View mRootView;
	/**
	 * One client per view; onDismiss and onDestroyView cancel all of its requests at once.
	 */
	private AsyncHttpClient mHttpClient;
	/**
	 * The same list object is handed to the adapter with setDataList, so clearing or refilling it
	 * here changes what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<IAdapterItem> mOrderCardList;
	/**
	 * Its dismiss listener is this fragment, so every dismiss that reaches onDismiss also cancels
	 * the HTTP requests.
	 */
	private ProgressDialog mProgressDag;
	private IRefreshCallback mRefreshCallback;
	/**
	 * Order chosen for sharing; set only by a click on ID_TXT_ZHEKOU_STATE and read by
	 * getShareMessage.
	 */
	private RequestResult.ZheKouWashOrder mOrderItem;
	/**
	 * Type of the most recent list request; responses for any other type are dropped in onSuccess.
	 */
	private int mListType;

	/**
	 * Tab codes: each is sent to the server, appended to the cache key, and codes 1 and 3 are also
	 * compared with an item's getViewType() in onItemChanged.
	 */
	private final int CARD_TYPE_UNUSED = 1;
	private final int CARD_TYPE_UNCOMMENT = 2;
	private final int CARD_TYPE_EXPRESED = 3;
	private final int CARD_TYPE_FINISHED = 4;

	/**
	 * The list is allocated here and not in onCreateView, so it lasts across view re-creation; a
	 * fragment built with the plain constructor has a null list.
	 */
	public static FragmentWashZheKouCardList create(IRefreshCallback backCallback)
	{
		FragmentWashZheKouCardList fragment = new FragmentWashZheKouCardList();

		fragment.mOrderCardList = new ArrayList<IAdapterItem>();

		fragment.mRefreshCallback = backCallback;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_wash_my_listview, container, false);
		// A new client each time the view is created; onDestroyView cancels the previous one's
		// requests.
		mHttpClient = new AsyncHttpClient();

		ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
		// The adapter calls back into onItemChanged to build each row.
		AdapterList mAdapterList = new AdapterList(this, 4);
		listView.setAdapter(mAdapterList);
		listView.setOnItemClickListener(this);
		mAdapterList.setDataList(mOrderCardList);

		TextView textView = (TextView) mRootView.findViewById(R.id.ID_TXT_TITLE);
		textView.setText(R.string.my_zhekou_wash_card);

		Button btnTel = (Button) mRootView.findViewById(R.id.ID_BTN_RIGHT);
		btnTel.setOnClickListener(this);
		btnTel.setVisibility(View.VISIBLE);
		btnTel.setBackgroundResource(R.drawable.btn_tel_selector);

		mRootView.findViewById(R.id.ID_BTN_UNUSE).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_DAIPINGJIA).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_TUIKUAN).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_USED).setOnClickListener(this);
		// The ID_BTN_TUIKUAN tab is relabeled at runtime rather than keeping its layout text.
		Button button = (Button) mRootView.findViewById(R.id.ID_BTN_TUIKUAN);
		button.setText(R.string.unused_02);
		
		mRootView.findViewById(R.id.ID_LAYOUT_SHARE).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_SHARE_WEIXIN).setOnClickListener(this);
		mRootView.findViewById(R.id.ID_BTN_SHARE_TEXT_MESSAGE).setOnClickListener(this);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);

		// The awaiting-comment cache is read only to set the dot marker on its tab button; the
		// next call overwrites the list with the unused tab.
		getListFromCache(CARD_TYPE_UNCOMMENT);
		button = (Button) mRootView.findViewById(R.id.ID_BTN_DAIPINGJIA);
		if (mOrderCardList.size() > 0)
		{
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
		}
		else
		{
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// The unused tab is the one shown first; the progress dialog appears only when there is
		// nothing cached to show meanwhile.
		getListFromCache(CARD_TYPE_UNUSED);
		if (mOrderCardList.size() == 0)
		{
			mProgressDag.show();
		}
		
		getOrderListFromServer(CARD_TYPE_UNUSED);

		return mRootView;
	}
	
	/**
	 * Besides cancelling requests, tells the creator's callback to refresh once this screen goes
	 * away.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mHttpClient.cancelAllRequests(true);

		if (mRefreshCallback != null)
			mRefreshCallback.needRefresh();
	}

	/**
	 * Builds a row by the item's view type: 0 uses the used-card layout, CARD_TYPE_EXPRESED and
	 * CARD_TYPE_UNUSED have their own layouts, and any other type gets a separator row with no
	 * order attached. Recycled views are reused only through convertView, so every tag is set or
	 * cleared on each call.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent)
	{
		ListView listView = (ListView) parent;
		AdapterList adapterList = (AdapterList) listView.getAdapter();
		IAdapterItem itemData = adapterList.getItem(position);
		RequestResult.ZheKouWashOrder orderItem = null;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View viewClick;

		if (itemData.getViewType() == 0)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_wash_used, null, false);
			}

			orderItem = (RequestResult.ZheKouWashOrder) itemData;

			TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
			txtView.setText(orderItem.shopName);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);
			txtView.setText(orderItem.usedDate);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_STATE);
			txtView.setText(KernelManager.getWashZheKouOrderState(orderItem.state));

			txtView = (TextView) convertView.findViewById(R.id.ID_DIANPU_JIAGE);
			// For a price of 25.5 the text is "￥25.50": span 0 to 1 makes the currency sign small
			// and gray, and span 1 to the end colors and bolds the digits.
			SpannableString spanString = new SpannableString(String.format("￥%.2f", orderItem.price));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), 1, spanString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_CAPTCHA);

			String tempString = getString(R.string.queren);
			// The label takes span 0 to its length and is set smaller; the rest, starting with the
			// separating space and then the code, is gray and bold.
			spanString = new SpannableString(String.format("%s %s", tempString, orderItem.verifyCode));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tempString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), tempString.length(), spanString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), tempString.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_STATE);

			// Only state 2 makes the state area clickable; onClick then opens the comment screen
			// for that order.
			if (2 == orderItem.state)
			{
				viewClick = convertView.findViewById(R.id.ID_LAYOUT_STATE);
				viewClick.setOnClickListener(this);
				viewClick.setTag(orderItem);

				txtView.setTextColor(getResources().getColor(R.color.font_blue_2));
			}
			else
			{
				txtView.setTextColor(getResources().getColor(R.color.font_gray));
				// The tag is cleared because a recycled view may still carry an earlier order, and
				// onClick returns on a null tag.
				convertView.findViewById(R.id.ID_LAYOUT_STATE).setTag(null);
			}
		}
		else if (CARD_TYPE_EXPRESED == itemData.getViewType())
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_wash_zhekou_1, null, false);
			}

			orderItem = (RequestResult.ZheKouWashOrder) itemData;

			TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_VERFIY_CODE);

			String tempString = getString(R.string.queren);
			SpannableString spanSt = new SpannableString(String.format("%s %s", tempString, orderItem.verifyCode));
			spanSt.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tempString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), tempString.length(), spanSt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanSt.setSpan(new StyleSpan(Typeface.BOLD), tempString.length(), spanSt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanSt);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
			txtView.setText(orderItem.shopName);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PRICE);
			SpannableString spanString = new SpannableString(String.format("￥%.2f", orderItem.price));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), 1, spanString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_DATE);
			txtView.setText(orderItem.updateTime);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_STATE);
			// State 12 is highlighted in yellow and every other state is shown in gray.
			SpannableString spanString3 = new SpannableString(String.format(KernelManager.getWashZheKouOrderState(orderItem.state)));

			if (12 == orderItem.state)
			{
				spanString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_00)), 0, spanString3.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				spanString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, spanString3.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			txtView.setText(spanString3);
		}
		else if (CARD_TYPE_UNUSED == itemData.getViewType())
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_wash_zhekou_unused, null, false);
			}

			orderItem = (RequestResult.ZheKouWashOrder) itemData;

			TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_SHOP_NAME);
			txtView.setText(orderItem.shopName);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);

			String tempString = getString(R.string.queren);
			SpannableString spanSt = new SpannableString(String.format("%s %s", tempString, orderItem.verifyCode));
			spanSt.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, tempString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), tempString.length(), spanSt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanSt.setSpan(new StyleSpan(Typeface.BOLD), tempString.length(), spanSt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanSt);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_PRICE);

			SpannableString spanString = new SpannableString(String.format("￥%.2f", orderItem.price));
			spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtView.setText(spanString);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_STATE);
			txtView.setText(KernelManager.getWashZheKouOrderState(orderItem.state));

			txtView = (TextView) convertView.findViewById(R.id.ID_ZHEKOU_BRAND);
			// A null or empty brand hides the line; otherwise the text is "label brand" with fixed
			// offsets: the first character is set smaller and everything from index 4 on is
			// colored.
			if (orderItem.serviceBrand != null && orderItem.serviceBrand.length() > 0)
			{
				txtView.setVisibility(View.VISIBLE);

				spanSt = new SpannableString(String.format("%s %s", getString(R.string.service_brand), orderItem.serviceBrand));
				spanSt.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanSt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_yellow_60)), 4, spanSt.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtView.setText(spanSt);

			}
			else
			{
				txtView.setVisibility(View.GONE);
			}

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_ZHEKOU_NOTE);
			// carType 1 selects the cijian_1 note and every other value selects cijian_2;
			// getShareMessage makes the same choice.
			if (1 == orderItem.carType)
			{
				txtView.setText(R.string.cijian_1);
			}
			else
			{
				txtView.setText(R.string.cijian_2);
			}

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_NOTE);
			if (orderItem.dateNote == null || orderItem.dateNote.length() == 0)
			{
				txtView.setVisibility(View.GONE);
			}
			else
			{
				txtView.setVisibility(View.VISIBLE);
				txtView.setText(orderItem.dateNote);
			}

			// In this layout, state 1 makes the state text clickable, which leads to the refund
			// confirmation in onClick.
			if (1 == orderItem.state)
			{
				viewClick = convertView.findViewById(R.id.ID_TXT_STATE);
				viewClick.setOnClickListener(this);
				viewClick.setTag(orderItem);
			}
			else
			{
				convertView.findViewById(R.id.ID_TXT_STATE).setTag(null);
			}

			// The comment button and the ID_TXT_ZHEKOU_STATE view are tagged on every unused row,
			// whatever the state.
			viewClick = convertView.findViewById(R.id.ID_BTN_PINGJIA);
			viewClick.setOnClickListener(this);
			viewClick.setTag(orderItem);

			viewClick = convertView.findViewById(R.id.ID_TXT_ZHEKOU_STATE);
			viewClick.setOnClickListener(this);
			viewClick.setTag(orderItem);

			txtView = (TextView) convertView.findViewById(R.id.ID_TXT_VALID_DATE);
			// Validity range printed as start date, the 至 character, end date.
			txtView.setText(String.format("%s至%s", orderItem.startDate, orderItem.endDate));
		}
		else
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_splite, null, false);
			}
		}

		// Only layouts that contain ID_LAYOUT_SHOP get the listener; separator rows tag it with
		// null, since orderItem was never assigned.
		viewClick = convertView.findViewById(R.id.ID_LAYOUT_SHOP);
		if (viewClick != null)
		{
			viewClick.setOnClickListener(this);
			viewClick.setTag(orderItem);
		}

		return convertView;
	}

	// error codes used here:
	// 100. network error
	// 101. parse data error
	private void parseZheKouCardList(JSONObject json)
	{
		ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();

		try
		{
			ArrayList<IAdapterItem> unusedList = new ArrayList<IAdapterItem>();
			RequestResult.PingLunCount mCount = DataParse.parseZheKouWashCards(json, unusedList);
			mOrderCardList.clear();
			mOrderCardList.addAll(unusedList);

			Button button = (Button) mRootView.findViewById(R.id.ID_BTN_DAIPINGJIA);
			if (mCount.CommentsCount > 0)
			{
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
			}
			else
			{
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			// The empty placeholder is only shown here; onClick hides it again on every click.
			if (adapter.getCount() == 0)
			{
				mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();

			SharedPreferences setting = getActivity().getSharedPreferences("com.evritra.bi_ma_wen_android.config_info", Activity.MODE_PRIVATE);
			SharedPreferences.Editor preference = setting.edit();
			// The cache key uses the order type in the response, so getListFromCache(type) finds
			// it only when that matches the tab code it asks for.
			preference.putString("zhekou_wash_orders" + mCount.OrderType, json.toString()).commit();
		}
		catch (KernelException e)
		{
			// Server-side errors carry their own code; any other failure falls back to 101.
			zhekouListError(e.getErrCode());
		}
		catch (JSONException e)
		{
			zhekouListError(101);
		}
		catch (Exception e)
		{
			zhekouListError(101);
		}
	}

	/**
	 * Shows the error text for the code as a long toast and reveals the empty placeholder when
	 * nothing is listed; any exception here is printed and not rethrown.
	 */
	private void zhekouListError(int error)
	{
		try
		{
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_LONG).show();

			ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			if (adapter.getCount() == 0)
			{
				mRootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list with the cached response for the type. The list is cleared before reading,
	 * so a missing or unreadable cache leaves none of the previous tab's items; the exception is
	 * printed and not rethrown.
	 */
	private void getListFromCache(int type)
	{
		try
		{
			ListView listView = (ListView) mRootView.findViewById(R.id.ID_LIST_VIEW);
			mOrderCardList.clear();
			AdapterList adapter = (AdapterList) listView.getAdapter();

			SharedPreferences setting = getActivity().getSharedPreferences("com.evritra.bi_ma_wen_android.config_info", Activity.MODE_PRIVATE);
			JSONObject json = (JSONObject) new JSONTokener(setting.getString("zhekou_wash_orders" + type, "")).nextValue();

			DataParse.parseZheKouWashCards(json, mOrderCardList);
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getOrderListFromServer(final int type)
	{
		// Recorded before posting, so a later call with another type makes this request's success
		// callback return without touching the list.
		mListType = type;
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.getMyZheKouWashCards(type), new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				if (type != mListType)
					return;
				// Dismissing here runs onDismiss, which cancels other pending requests before this
				// response is parsed.
				mProgressDag.dismiss();
				parseZheKouCardList(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				// Failure callbacks skip the type check and always report code 100 through the
				// toast.
				mProgressDag.dismiss();
				zhekouListError(100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				mProgressDag.dismiss();
				zhekouListError(100);
			}
		});
	}

	/**
	 * Reports an error in a dialog, with an acknowledge button and a button that opens the dialer;
	 * any exception while building it is dropped without a message.
	 */
	private void networkError(int error)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(KernelManager.getErrorMsg(getActivity(), error));
			builder.setTitle(R.string.free_get);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton(R.string.zhidao, null);

			builder.setNegativeButton(getString(R.string.tel), new Dialog.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Uri uri = Uri.parse("tel: 4000000000");
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
			builder.create().show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Rows react only through the child views given listeners in onItemChanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3)
	{
	}

	/**
	 * Whether the user backs out of the progress dialog or code dismisses it, all outstanding
	 * requests on the client are cancelled.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		mHttpClient.cancelAllRequests(true);
	}

	/**
	 * Applies a refund response: DataParse throws KernelException for a server-side failure,
	 * otherwise the order is removed from the shown list and the list refreshed; errors are shown
	 * as a dialog, not a toast.
	 */
	private void parseTuiKuan(JSONObject json, RequestResult.ZheKouWashOrder orderItem)
	{
		try
		{
			mProgressDag.dismiss();

			DataParse.parseRefundZheKouCard(json);

			Toast.makeText(getActivity(), R.string.zhekou_card_state_15, Toast.LENGTH_LONG).show();
			// remove(Object) drops the first element equal to this order, which is the object the
			// row was tagged with.
			mOrderCardList.remove(orderItem);
			((AdapterList) ((ListView) mRootView.findViewById(R.id.ID_LIST_VIEW)).getAdapter()).notifyDataSetChanged();

		}
		catch (KernelException e)
		{
			networkError(e.getErrCode());
			mProgressDag.dismiss();
		}
		catch (Exception e)
		{
			networkError(101);
			mProgressDag.dismiss();
		}
	}

	/**
	 * Shows the progress dialog and posts a refund for the card and sub-order ids; failures
	 * dismiss the dialog and report code 100.
	 */
	private void tuiKuan(final RequestResult.ZheKouWashOrder orderItem)
	{
		mProgressDag.show();
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx", DataPackage.refundZhekouWashCard(orderItem.cardId, orderItem.subOrderId),
				new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						parseTuiKuan(response, orderItem);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
					{
						mProgressDag.dismiss();
						networkError(100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						mProgressDag.dismiss();
						networkError(100);
					}
				});
	}

	/**
	 * Every click first hides the empty placeholder. Tab buttons disable themselves, re-enable the
	 * other three, load that tab's cache, show the progress dialog only when the cache is empty,
	 * and then request fresh data.
	 */
	@Override
	public void onClick(View view)
	{
		View v = getView();
		ListView listView = (ListView) v.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();
		v.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(View.GONE);

		if (R.id.ID_BTN_USED == view.getId())
		{
			view.setEnabled(false);
			v.findViewById(R.id.ID_BTN_UNUSE).setEnabled(true);
			v.findViewById(R.id.ID_BTN_DAIPINGJIA).setEnabled(true);
			v.findViewById(R.id.ID_BTN_TUIKUAN).setEnabled(true);

			getListFromCache(CARD_TYPE_FINISHED);
			if (mOrderCardList.size() == 0)
			{
				mProgressDag.show();
			}
			else
			{
				// When cached data exists, the dialog is dismissed, which through onDismiss also
				// cancels the previous tab's pending request.
				mProgressDag.dismiss();
			}

			adapter.setDataList(mOrderCardList);
			adapter.notifyDataSetChanged();
			getOrderListFromServer(CARD_TYPE_FINISHED);

		}
		else if (R.id.ID_BTN_UNUSE == view.getId())
		{
			view.setEnabled(false);
			v.findViewById(R.id.ID_BTN_USED).setEnabled(true);
			v.findViewById(R.id.ID_BTN_TUIKUAN).setEnabled(true);
			v.findViewById(R.id.ID_BTN_DAIPINGJIA).setEnabled(true);

			getListFromCache(CARD_TYPE_UNUSED);
			if (mOrderCardList.size() == 0)
			{
				mProgressDag.show();
			}
			else
			{
				mProgressDag.dismiss();
			}
			adapter.setDataList(mOrderCardList);
			adapter.notifyDataSetChanged();
			getOrderListFromServer(CARD_TYPE_UNUSED);

		}
		else if (R.id.ID_BTN_DAIPINGJIA == view.getId())
		{
			view.setEnabled(false);
			v.findViewById(R.id.ID_BTN_TUIKUAN).setEnabled(true);
			v.findViewById(R.id.ID_BTN_UNUSE).setEnabled(true);
			v.findViewById(R.id.ID_BTN_USED).setEnabled(true);

			// The dot on this tab follows whether its cache has any items, until a server response
			// updates it from the returned count.
			getListFromCache(CARD_TYPE_UNCOMMENT);
			Button button = (Button) view;
			if (mOrderCardList.size() == 0)
			{
				mProgressDag.show();
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			else
			{
				mProgressDag.dismiss();
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot16, 0);
			}
			adapter.setDataList(mOrderCardList);
			adapter.notifyDataSetChanged();
			getOrderListFromServer(CARD_TYPE_UNCOMMENT);

		}
		else if (R.id.ID_BTN_TUIKUAN == view.getId())
		{
			view.setEnabled(false);
			v.findViewById(R.id.ID_BTN_USED).setEnabled(true);
			v.findViewById(R.id.ID_BTN_DAIPINGJIA).setEnabled(true);
			v.findViewById(R.id.ID_BTN_UNUSE).setEnabled(true);

			getListFromCache(CARD_TYPE_EXPRESED);

			if (mOrderCardList.size() == 0)
			{
				mProgressDag.show();
			}
			else
			{
				mProgressDag.dismiss();
			}

			adapter.setDataList(mOrderCardList);
			adapter.notifyDataSetChanged();
			getOrderListFromServer(CARD_TYPE_EXPRESED);
		}
		else if (R.id.ID_TXT_STATE == view.getId())
		{
			// Reached from used-card rows only in state 2 and from unused rows only in state 1; a
			// null tag means a recycled row without an action.
			final RequestResult.ZheKouWashOrder orderItem = (RequestResult.ZheKouWashOrder) view.getTag();
			if (orderItem == null)
				return;

			if (2 == orderItem.state)
			{
				getFragmentManager().beginTransaction()
						.add(R.id.container, FragmentWashSubmitComment.create(orderItem))
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
			}
			else if (1 == orderItem.state)
			{
				// State 1 asks for confirmation first; the refund is posted only after the
				// positive button.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.hint_tuikuan);
				builder.setTitle(R.string.app_name);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setPositiveButton(getString(R.string.ok), new Dialog.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						tuiKuan(orderItem);
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			}
		}
		else if (R.id.ID_LAYOUT_SHOP == view.getId())
		{
			RequestResult.FreeWashOrder orderItem = (RequestResult.FreeWashOrder) view.getTag();
			if (orderItem == null)
				return;

			// Builds a WashItem from the order's shop id and name and opens the shop detail screen
			// with it.
			RequestResult.WashItem washInfo = new RequestResult.WashItem(0, 1);
			washInfo.standPrice = -1;
			washInfo.shopInfo.bmwShopId = orderItem.shopId;
			washInfo.shopInfo.bmwShopName = orderItem.shopName;

			getFragmentManager().beginTransaction().add(R.id.container, FragmentWashShopDetail.create(washInfo, 0, FragmentWashShopDetail.DETAIL_ORDER))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
		else if (R.id.ID_TXT_ZHEKOU_STATE == view.getId())
		{
			RequestResult.ZheKouWashOrder orderItem = (RequestResult.ZheKouWashOrder) view.getTag();
			// Only items whose view type is the unused tab can open the share panel; the chosen
			// order is kept for the share buttons.
			if (orderItem == null || CARD_TYPE_UNUSED != orderItem.getViewType())
				return;
			
			mOrderItem = orderItem;
			v.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.VISIBLE);
		} 
		else if (R.id.ID_LAYOUT_SHARE == view.getId())
		{
			// Tapping the share panel's own background closes it without sharing.
			v.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
		} 
		else if (R.id.ID_BTN_SHARE_TEXT_MESSAGE == view.getId())
		{
			// Both share buttons build the same text from mOrderItem and then close the panel.
			String msg = getShareMessage();
			KernelManager._GetObject().sendSMSMessage(msg, getActivity());
			v.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
		} 
		else if (R.id.ID_BTN_SHARE_WEIXIN == view.getId())
		{
			String msg = getShareMessage();
			KernelManager._GetObject().shareWeiXin2Friend(msg);
			v.findViewById(R.id.ID_LAYOUT_SHARE).setVisibility(View.GONE);
		}
		else if (R.id.ID_LAYOUT_STATE == view.getId())
		{
			RequestResult.ZheKouWashOrder orderItem = (RequestResult.ZheKouWashOrder) view.getTag();
			if (orderItem == null)
				return;

			if (2 == orderItem.state)
			{
				getFragmentManager().beginTransaction()
						.add(R.id.container, FragmentWashSubmitComment.create(orderItem))
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
			}
		}
		else if (R.id.ID_BTN_PINGJIA == view.getId())
		{
			RequestResult.ZheKouWashOrder orderItem = (RequestResult.ZheKouWashOrder) view.getTag();
			getFragmentManager().beginTransaction()
					.add(R.id.container, FragmentWashSubmitComment.create(orderItem))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
		}
		else if (R.id.ID_BTN_RIGHT == view.getId())
		{
			// Opens the dialer with the number from the phone string resource; ACTION_DIAL only
			// fills it in and does not place the call.
			Uri uri = Uri.parse("tel:" + getString(R.string.phone));
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}

	}
	
	/**
	 * Needs mOrderItem, which is set before the share panel is shown. The text is joined as: shop
	 * name, confirmation code, address and phone, end date, car-type note, an optional date note
	 * when non-empty, and finally the service phone string, separated by 。 or commas.
	 */
	private String getShareMessage()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(getString(R.string.bmwxcq)).append(mOrderItem.shopName).append("。")
			.append(getString(R.string.queren_code)).append(mOrderItem.verifyCode).append("。")
			.append(mOrderItem.shopAddress).append(",")
			.append(mOrderItem.shopTel).append("。")
			.append(getString(R.string.draw_4)).append(mOrderItem.endDate).append(",");
		if (1 == mOrderItem.carType)
		{
			buffer.append(getString(R.string.cijian_1));
		}
		else
		{
			buffer.append(getString(R.string.cijian_2));
		}
		
		if (mOrderItem.dateNote != null && mOrderItem.dateNote.length() > 0)
		{
			buffer.append("。").append(mOrderItem.dateNote);
		}
		buffer.append("。").append(getString(R.string.phone));
		
		
		return buffer.toString();
	}

}
