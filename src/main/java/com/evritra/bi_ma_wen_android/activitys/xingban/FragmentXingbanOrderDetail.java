/*
 * Shows one order's details as a list. The fragment takes an order id and status, posts a detail
 * request, and fills its ObjectAdapterList with rows in this order: fixed info rows, a separator,
 * a parts header, the parsed parts, another separator and a call-support row. The adapter calls
 * back into onAdapterItemViewType, onAdapterViewTypeCount and onItemChanged to choose and bind
 * each row's layout. Info rows read mOrderDetail, which parseBaoyangInfo sets before adding them.
 * A non-cancelable progress dialog covers the request, and dismissing it cancels outstanding
 * requests.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.common.ObjectAdapterList;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataPackage;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataParse;
import com.evritra.bi_ma_wen_android.listener.IAdapterObjectList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own adapter callback, its progress-dialog dismiss listener and the click
 * listener for the support-call button, so all list binding and those clicks route through this
 * instance.
 */
public class FragmentXingbanOrderDetail extends BaseFragment implements
		IAdapterObjectList, DialogInterface.OnDismissListener,
		View.OnClickListener {

	/**
	 * Order id is used both in the detail request and in the survey page link.
	 */
	private String mOrderId;
	private DisplayImageOptions mImageOptions;

	/**
	 * Stores the id and status in fields and also in the argument bundle under the keys "orderId"
	 * and "ta". onCreateView re-reads the bundle, so the arguments are what count when the system
	 * rebuilds the fragment.
	 */
	public static FragmentXingbanOrderDetail create(String orderId,String orderStatus) {
		FragmentXingbanOrderDetail fragment = new FragmentXingbanOrderDetail();
		fragment.mOrderId = orderId;
		fragment.mOrderStatus=orderStatus;
		Bundle args = new Bundle();
		args.putString("orderId", orderId);
		args.putString("ta", orderStatus);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Row layout types returned by onAdapterItemViewType. They must stay within
	 * 0..ITEM_TYPE_COUNT-1, because ListView keeps recycled views per type and only hands a row a
	 * convertView inflated for the same type.
	 */
	private final int ITEM_VIEW_TYPE_ORDER_INFO = 0;
	private final int ITEM_VIEW_TYPE_ONE_TEXT = 1;
	private final int ITEM_VIEW_TYPE_PART = 2;
	private final int ITEM_VIEW_TYPE_SPLITE = 3;
	private final int ITEM_VIEW_TYPE_KEFU_TEL = 4;

	/**
	 * Must be one more than the largest ITEM_VIEW_TYPE_ value (here 4 + 1 = 5); adding a row type
	 * without raising it breaks view recycling.
	 */
	private final int ITEM_TYPE_COUNT = 5;

	/**
	 * Sub-types for info rows start at 1000 and select which field of mOrderDetail a row shows.
	 * setOrderInfo and setOneTextInfo match on them, and a sub-type with no matching branch leaves
	 * the row's texts untouched.
	 */
	private final int ITEM_SUB_VIEW_ORDER_STATU = 1000;
	private final int ITEM_SUB_VIEW_SERVICE_TIME = ITEM_SUB_VIEW_ORDER_STATU + 1;
	private final int ITEM_SUB_VIEW_SERVICE_ADDRESS = ITEM_SUB_VIEW_ORDER_STATU + 2;
	private final int ITEM_SUB_VIEW_ORDER_QUAN = ITEM_SUB_VIEW_ORDER_STATU + 3;

	private final int ITEM_SUB_VIEW_ORDER_PRICE = ITEM_SUB_VIEW_ORDER_STATU + 4;

	private final int ITEM_SUB_VIEW_ORDER_TYPE = ITEM_SUB_VIEW_ORDER_STATU + 5;
	private final int ITEM_SUB_VIEW_PAY_DETAIL = ITEM_SUB_VIEW_ORDER_STATU + 6;
	private final int ITEM_SUB_VIEW_PART_INFO = ITEM_SUB_VIEW_ORDER_STATU + 7;

	private ProgressDialog mProgressDag;
	/**
	 * Assigned in parseBaoyangInfo before any info rows are added, so setOrderInfo can read it
	 * whenever such a row is bound.
	 */
	private RequestResult.XingbanOrderDetail mOrderDetail;
	private AsyncHttpClient mHttpClient;
	private Button bt_pingjia;
	private String mOrderStatus;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Values from the arguments override the fields set by create(), so a fragment restored by
		// the system still knows its order.
		if (getArguments() != null) {
			mOrderId = getArguments().getString("orderId");
			mOrderStatus = getArguments().getString("ta");
		}
		View rootView = inflater.inflate(R.layout.fragment_comm_listview,
				container, false);

		ListView rpListView = (ListView) rootView
				.findViewById(R.id.ID_LIST_VIEW);

		ObjectAdapterList adapter = new ObjectAdapterList(this, rpListView);
		rpListView.setAdapter(adapter);

		rootView.findViewById(R.id.viewvieww).setVisibility(View.VISIBLE);

		// show loading message
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getActivity().getString(R.string.loading));
		// Every dismissal, whether from the response callbacks or from onDestroyView, runs
		// onDismiss, which cancels this client's requests.
		mProgressDag.setOnDismissListener(this);
		mProgressDag.setCancelable(false);
		mProgressDag.show();

		// Loading, empty-URI and failed images all fall back to the same drawable. Images are
		// cached in memory and on disk, with EXIF orientation applied; setPartInfo uses these
		// options.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		
		bt_pingjia = (Button)rootView.findViewById(R.id.bt_pingjia);
		// The review button is shown only when the status equals this exact literal; otherwise it
		// keeps the visibility set in the layout.
		if(mOrderStatus.equals("待点评")){
			bt_pingjia.setVisibility(View.VISIBLE);
			bt_pingjia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Adds the survey web page over the container with a back-stack entry, so Back
					// returns to this detail. The order id is appended as the page's query
					// parameter.
					getFragmentManager().beginTransaction()
					.add(R.id.container, new DiscoverWeb("http://www.carservice.example/Wap/Survey/SurveyQuestion.aspx?OrderId="+mOrderId, "用户评论", ""))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
					
				}
			});
		}
		
		
		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE))
				.setText(R.string.order_detail);

		// start get result
		mHttpClient = new AsyncHttpClient();
		
		System.out.println("这个为传过来的 订单  id"+mOrderId);
		mHttpClient.post(getActivity(),
				"http://api.carservice.example/mobileV3/appjson.ashx",
				XingbanDataPackage.getOrderDetail(mOrderId),
				new JsonHttpResponseHandler() {
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						// Dismissing before parsing triggers onDismiss and cancelAllRequests,
						// which does not affect this response because it has already arrived.
						mProgressDag.dismiss();
						parseBaoyangInfo(arg2);
						System.out.println("执行了成功的方法"+arg2);
					};

					// Both failure overloads end the same way: they dismiss the dialog and show
					// the error for code 100 with no message.
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						mProgressDag.dismiss();
						networkError(100,
								null);
						System.out.println("失败执行的方法1");
					};

					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						mProgressDag.dismiss();
						networkError(100,
								null);
						System.out.println("失败执行了的方法   2");
					};
				});

		return rootView;
	}

	/**
	 * The message comes from KernelManager.getErrorMsg using the code and the optional text.
	 * Pressing OK pops the back stack, so any error closes this screen and returns to the previous
	 * one.
	 */
	private void networkError(int errorCode, String errorMessage) {
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(getActivity());

		alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(),
				errorCode, errorMessage));
		alertBuild.setTitle(R.string.app_name);
		alertBuild.setIcon(R.drawable.ic_launcher);
		alertBuild.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getFragmentManager().popBackStack();
					}
				});

		alertBuild.create().show();
	}


	
	/**
	 * Fills an order-info row's title and value from mOrderDetail according to the row's sub-type;
	 * every title gets a trailing colon.
	 */
	private void setOrderInfo(RequestResult.ListItem item, View convertView) {
		TextView txtTitle = (TextView) convertView
				.findViewById(R.id.ID_TXT_TITLE);
		TextView txtDetail = (TextView) convertView
				.findViewById(R.id.ID_TXT_DETAIL);

		if (ITEM_SUB_VIEW_ORDER_PRICE == item.getViewSubType()) {
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_order_service_price)));
			// Two decimals followed by the unit character, e.g. 88.5 becomes "88.50元".
			txtDetail.setText(String.format("%.2f元", mOrderDetail.serciePrice));
		} else if (ITEM_SUB_VIEW_ORDER_QUAN == item.getViewSubType()) {
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_order_quan)));
			// A null or empty coupon text shows the fixed fallback string instead of a blank
			// value.
			if (mOrderDetail.quanInfo != null && mOrderDetail.quanInfo.length() > 0) {
				txtDetail.setText(mOrderDetail.quanInfo);
			}
			else
				txtDetail.setText("无");

		}else if( ITEM_SUB_VIEW_ORDER_STATU == item.getViewSubType()){
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_order_statu)));
			txtDetail.setText(mOrderDetail.orderStatu);
		}
		
		else if( ITEM_SUB_VIEW_ORDER_TYPE  == item.getViewSubType()){
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_order_service_context)));
			txtDetail.setText(mOrderDetail.serviceType);
		}
		else if( ITEM_SUB_VIEW_PAY_DETAIL    == item.getViewSubType()){
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_order_pay_detail)));
			txtDetail.setText(mOrderDetail.payDetail);
		}
		
		else if( ITEM_SUB_VIEW_SERVICE_ADDRESS    == item.getViewSubType()){
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_68)));
			txtDetail.setText(mOrderDetail.servieAddress);
		}else if( ITEM_SUB_VIEW_SERVICE_TIME   == item.getViewSubType()){
			txtTitle.setText(String.format("%s:",
					getString(R.string.xingban_service_time)));
			
			txtDetail.setText(mOrderDetail.servieTime);
		}
	}

	/**
	 * Only the parts-header sub-type is handled; it sets the header text and a left drawable. The
	 * row layout's root must be a TextView, because onItemChanged casts it to one.
	 */
	private void setOneTextInfo(RequestResult.ListItem item, TextView txtView) {
		if (ITEM_SUB_VIEW_PART_INFO == item.getViewSubType()) {
			txtView.setText(R.string.xingban_order_part_info);
			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.black_rect, 0, 0, 0);
		}
	}

	/**
	 * ListItem rows are dispatched on their view type, and BaoyangPart objects use the part
	 * layout. A view is inflated only when the ListView supplies no convertView, relying on
	 * recycled views matching the type from onAdapterItemViewType. Separator rows need no binding,
	 * and objects of any other class get convertView back unchanged.
	 */
	public View onItemChanged(int position, View convertView, ViewGroup parent,
			ObjectAdapterList adapter) {
		Object objItem = adapter.getItem(position);

		if (objItem instanceof RequestResult.ListItem) {
			RequestResult.ListItem listItem = (RequestResult.ListItem) objItem;
			if (listItem.getViewType() == ITEM_VIEW_TYPE_ORDER_INFO) {
				if (convertView == null)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_xingban_order_detail, null, false);

				setOrderInfo(listItem, convertView);
			} else if (ITEM_VIEW_TYPE_ONE_TEXT == listItem.getViewType()) {
				if (convertView == null)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_list_one_text, null, false);
				setOneTextInfo(listItem, (TextView) convertView);
			} else if (ITEM_VIEW_TYPE_SPLITE == listItem.getViewType()) {
				if (convertView == null)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_splite, null, false);
			}
			else if (ITEM_VIEW_TYPE_KEFU_TEL  == listItem.getViewType()) {
				if (convertView == null)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_xingban_order_kefu_tel, null, false);
				
				// The listener is set on every bind, including recycled rows; clicks reach this
				// fragment's onClick.
				convertView.findViewById(R.id.ID_BTN_TEL).setOnClickListener(this);
			}
		} else if (objItem instanceof RequestResult.BaoyangPart) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_part, null, false);
			setPartInfo((RequestResult.BaoyangPart) objItem, convertView);
		}

		return convertView;

	}

	private void setPartInfo(RequestResult.BaoyangPart partInfo, View convertView) {

		TextView nameView = (TextView) convertView
				.findViewById(R.id.ID_TXT_PART_NAME);
		nameView.setText(partInfo.partName);

		TextView descView = (TextView) convertView
				.findViewById(R.id.ID_TXT_PART_DESC);
		// Description is the kind and the quantity separated by one space.
		descView.setText(new StringBuilder().append(partInfo.partKind)
				.append(' ').append(partInfo.partSum).toString());

		TextView priceView = (TextView) convertView
				.findViewById(R.id.ID_TXT_PRICE);
		// Price is rounded to whole units after the currency sign, e.g. 99.6 shows as "￥100". The
		// span over index 0..1 draws only that sign in the smaller font.
		SpannableString spanString = new SpannableString(String.format("￥%.0f",
				partInfo.price));
		spanString.setSpan(
				new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
						R.dimen.font_smaller)), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(spanString);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.ID_IMG_PART);
		ImageLoader.getInstance().displayImage(partInfo.partImage, imageView,
				mImageOptions);
	}

	/**
	 * Parses the response into mOrderDetail and fills partList, then appends rows to the adapter
	 * created in onCreateView. Parsing comes first, so a KernelException or JSONException leaves
	 * the list untouched and shows error 101, which closes the screen on OK.
	 */
	private void parseBaoyangInfo(JSONObject json) {
		try {
			List<Object> partList = new ArrayList<Object>();
			mOrderDetail = XingbanDataParse.parseOrderDetail(json, partList);

			View rootView = getView();
			ListView listView = (ListView) rootView
					.findViewById(R.id.ID_LIST_VIEW);

			ObjectAdapterList adapter = (ObjectAdapterList) listView
					.getAdapter();
			
			// Info rows appear in this order: status, service time, address, coupon, price,
			// service content, payment detail. The first constructor argument is 0 for every row.
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_ORDER_STATU));
			
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_SERVICE_TIME));
			
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_SERVICE_ADDRESS));
			
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_ORDER_QUAN));
			
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_ORDER_PRICE));
			
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_ORDER_TYPE));
			
			adapter.addItem(new RequestResult.ListItem(0,
			ITEM_VIEW_TYPE_ORDER_INFO, ITEM_SUB_VIEW_PAY_DETAIL));

			adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_TYPE_SPLITE,
					0));

			adapter.addItem(new RequestResult.ListItem(0,
					ITEM_VIEW_TYPE_ONE_TEXT, ITEM_SUB_VIEW_PART_INFO));

			// Parts sit between the parts header and the closing separator, so a response with no
			// parts still shows the header, the separator and the support row.
			adapter.addList(partList);
			adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_TYPE_SPLITE,
					0));
			
			adapter.addItem(new RequestResult.ListItem(0, ITEM_VIEW_TYPE_KEFU_TEL,
					0));
			adapter.notifyDataSetChanged();

			if (adapter.getCount() == 0)
				rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
						View.VISIBLE);
			else
				rootView.findViewById(R.id.ID_TXT_INFO_NULL).setVisibility(
						View.GONE);

		} catch (KernelException e) {
			networkError(101, e.getMessage());
		} catch (JSONException e) {
			networkError(101, "");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Because the dialog is not cancelable, this runs only after a callback or onDestroyView
		// has dismissed it.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog only if one was created, which also runs onDismiss; requests are
		// then cancelled again here.
		if (mProgressDag != null)
			mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public int onAdapterItemViewType(int position, ObjectAdapterList adapter) {
		// Objects that are neither ListItem nor BaoyangPart fall back to the order-info type,
		// while parts map to ITEM_VIEW_TYPE_PART.
		int type = ITEM_VIEW_TYPE_ORDER_INFO;

		Object objItem = adapter.getItem(position);

		if (objItem instanceof RequestResult.ListItem) {
			RequestResult.ListItem listItem = (RequestResult.ListItem) objItem;
			type = listItem.getViewType();
		} else if (objItem instanceof RequestResult.BaoyangPart) {
			type = ITEM_VIEW_TYPE_PART;
		}
		return type;
	}

	@Override
	public int onAdapterViewTypeCount(ObjectAdapterList adapter) {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public long onAdapterItemId(int position, ObjectAdapterList adapter) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Opens the dialer prefilled with the number from the phone string resource; ACTION_DIAL
		// does not place the call itself.
		if (R.id.ID_BTN_TEL == v.getId()) {
			Uri uri = Uri.parse("tel:" + getString(R.string.phone));   
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);   
			startActivity(intent);   
		}
		
	}
}
