/*
 * Shows one shop's offer for a repair plan as a price bar above a list of rows built from the plan
 * item and its shop. onCreateView fills in the price texts and the first six rows, shows a
 * blocking progress dialog and posts a request for the shop's comments. Each of the three
 * callbacks closes the dialog and calls addOtherItems, and only the success callback first lets
 * DataParse append comment rows. onItemChanged builds each row from its view type, and for
 * one-line text rows from its sub type, while onItemClick and onClick open further screens on tap.
 * Closing the dialog or destroying the view cancels pending requests, and every row setter except
 * setCommentItem reads mFangAnItem and its shopInfo, so these must be set before onCreateView.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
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
import com.evritra.bi_ma_wen_android.activitys.ActivityShopMap;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentJianJie;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own row builder (IAdapterList), row tap listener, dialog dismiss listener and button
 * click listener, so all shared state lives in the fields below.
 */
public class FragmentShopDetail extends BaseFragment implements
		IAdapterList, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * 列表项：商铺图片
	 */
	private final int LIST_ITEM_SHOP_IMAGE = 0;

	/**
	 * 列表项：单行文本
	 */
	private final int LIST_ITEM_IDENTIFY_BY_ID = 1;

	/**
	 * 列表项：分割线
	 */
	private final int LIST_ITEM_SPLITE = 2;

	/**
	 * 列表项：评分
	 */
	private final int LIST_ITEM_SCORE = 3;

	/**
	 * 列表项：配件信息
	 */
	private final int LIST_ITEM_PART_INFO = 4;
	
	/**
	 * 列表项：评价内容
	 */
	private final int LIST_ITEM_COMMENT = 5;

	private static final String TAG = "FragmentShopDetail";

	/**
	 * Sub types tell apart rows of type LIST_ITEM_IDENTIFY_BY_ID and are read only for that type;
	 * their values from 1001 up never clash with the view types 0 to 5.
	 */
	private final int SUB_TYPE_LIST_ITEM_TELPHONE = 1001;

	private final int SUB_TYPE_LIST_ITEM_ADDRESS = 1002;

	private final int SUB_TYPE_LIST_ITEM_DESC = 1003;

	private final int SUB_TYPE_LIST_ITEM_OPEN_TIME = 1004;

	private final int SUB_TYPE_LIST_ITEM_SERVICE_BRAND = 1005;

	private final int SUB_TYPE_LIST_ITME_FANGAN = 1006;

	private final int SUB_TYPE_LIST_ITME_DETAIL_FANGAN = 1007;

	/**
	 * The plan info is only passed on to the order screen, while the plan item supplies the
	 * prices, the solution text and the shop that the rows read.
	 */
	private RequestResult.FangInfo mFangAnInfo;

	private RequestResult.FangAnItem mFangAnItem;

	/**
	 * Blocks the screen while the comment request runs; its dismiss listener cancels requests.
	 */
	private ProgressDialog mProgressDag;

	private AsyncHttpClient mHttpClient;

	/**
	 * Shared by the shop picture and the comment brand icons: the head drawable is shown while
	 * loading, for empty URIs and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions;

	/**
	 * shopFangAnItem and its shopInfo must be non-null, since onCreateView reads their prices and
	 * shop id straight away. Both are also kept in the arguments for a rebuilt screen.
	 */
	public static FragmentShopDetail create(RequestResult.FangInfo fangAnInfo,
			RequestResult.FangAnItem shopFangAnItem) {
        FragmentShopDetail fragment = new FragmentShopDetail();
        fragment.mFangAnInfo = fangAnInfo;
        fragment.mFangAnItem = shopFangAnItem;
        Bundle args = new Bundle();
        args.putSerializable("fangAnInfo", fangAnInfo);
        args.putSerializable("fangAnItem", shopFangAnItem);
        // shopInfo gets its own Parcelable key, so onCreateView can put it back on the restored
        // item.
        args.putParcelable("shopInfo", shopFangAnItem.shopInfo);
        fragment.setArguments(args);
        return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields are null when the framework rebuilds the fragment through its no-argument
		// constructor, so they are read back from the arguments; a fragment made by create skips
		// this step.
		if (mFangAnItem == null && getArguments() != null) {
			mFangAnInfo = (RequestResult.FangInfo) getArguments().getSerializable("fangAnInfo");
			mFangAnItem = (RequestResult.FangAnItem) getArguments().getSerializable("fangAnItem");
			mFangAnItem.shopInfo = getArguments().getParcelable("shopInfo");
		}

		View rootView = inflater.inflate(R.layout.fragment_shop_detial,
				container, false);
		ListView lv = ((ListView) rootView.findViewById(R.id.ID_LIST_VIEW));
		// Six matches the number of LIST_ITEM_ view types, 0 to 5, that onItemChanged handles.
		AdapterList alv = new AdapterList(this, 6);
		lv.setAdapter(alv);
		lv.setOnItemClickListener(this);

		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Not cancelable, so only the request callbacks or onDestroyView close it, and each close
		// triggers onDismiss.
		mProgressDag.setCancelable(false);
		mProgressDag.show();

		mHttpClient = new AsyncHttpClient();

		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		TextView tv = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		tv.setText(R.string.shop_detial);

		Button btn = (Button) rootView.findViewById(R.id.ID_BTN_RIGHT);
		btn.setBackgroundResource(R.drawable.head_icon_v);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);

		rootView.findViewById(R.id.ID_BTN_YUYUE).setOnClickListener(this);

		TextView tv1 = (TextView) rootView.findViewById(R.id.ID_TXT_PRICE);
		// %.0f rounds to whole units, so 128.6 becomes ￥129, and the span on characters 0 to 1
		// draws only the currency sign in the smaller font.
		SpannableString string = new SpannableString(String.format(
				"￥%.0f", mFangAnItem.bmwMyPrice));
		string.setSpan(new AbsoluteSizeSpan(getResources()
				.getDimensionPixelSize(R.dimen.font_smaller)), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(string);

		String s4Price = getString(R.string.s4_price);
		tv1 = (TextView) rootView.findViewById(R.id.ID_TXT_4S_PRICE);
		string = new SpannableString(String.format("%s%.0f",
				s4Price, mFangAnItem.bmw4sPrice));
		// Strikethrough starts after the label, so only the 4S figure is crossed out; with a
		// four-character label and 350, it covers characters 4 to 7.
		string.setSpan(new StrikethroughSpan(), s4Price.length(),
				string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(string);

		TextView tv2 = (TextView) rootView.findViewById(R.id.ID_TXT_SAVE_PRICE);
		tv2.setText(String.format("%s%.0f",
				getString(R.string.save_price), mFangAnItem.bmwSavePrice));

		// The first six rows, in this order, are shop photo, plan header, plan solutions, parts
		// info, divider and score; comment rows and shop details follow once the request ends.
		alv.addItem(new RequestResult.ListItem(0, LIST_ITEM_SHOP_IMAGE, 0));
		alv.addItem(new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITME_FANGAN));
		alv.addItem(new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITME_DETAIL_FANGAN));
		alv.addItem(new RequestResult.ListItem(0, LIST_ITEM_PART_INFO, 0));
		alv.addItem(new RequestResult.ListItem(0, LIST_ITEM_SPLITE, 0));
		alv.addItem(new RequestResult.ListItem(0, LIST_ITEM_SCORE, 0));

		// Requests the shop's comments by shop id. Every callback dismisses the dialog first and
		// then adds the shop detail rows, so the list ends with them whether or not comments
		// arrive.
		mHttpClient.post(
				getActivity(),
				"http://service.example/mobileV3/appjson.ashx",
				DataPackage.getShopJianJieParam(mFangAnItem.shopInfo.bmwShopId),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						mProgressDag.dismiss();

						// Comments are added before addOtherItems, so they sit between the score
						// row and the shop detail rows.
						parseCommentList(json);

						addOtherItems();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mProgressDag.dismiss();

						addOtherItems();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String s, Throwable throwable) {
						mProgressDag.dismiss();

						addOtherItems();
					}
				});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancels the request so that no callback runs against a destroyed view; addOtherItems
		// also returns early when getView is null.
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
		super.onDestroyView();
	}

	private void parseCommentList(JSONObject json) {
		View parent = getView();
		// Any error from the view lookup or from parsing, a null view included, is caught and
		// ignored, which leaves the list without comment rows while addOtherItems still runs.
		try {
			ListView lv = (ListView) parent.findViewById(R.id.ID_LIST_VIEW);
			AdapterList alv = (AdapterList) lv.getAdapter();
			// Receives the adapter together with the comment and divider view types, so parsed
			// comments become rows of this same list.
			DataParse.parseShopCommentList(json, alv,
					mFangAnItem.shopInfo, LIST_ITEM_COMMENT,
					LIST_ITEM_SPLITE);
		} catch (KernelException e) {

		} catch (Exception e) {

		}
	}

	private void addOtherItems() {
		if (getView() == null) {
			return;
		}
		ListView lv = ((ListView) getView().findViewById(R.id.ID_LIST_VIEW));
		AdapterList alv = (AdapterList) lv.getAdapter();

		// The tail rows are divider, service brand, address, phone, description and opening hours;
		// of these, only the address, phone and description rows react in onItemClick.
		IAdapterItem item = new RequestResult.ListItem(0,
				LIST_ITEM_SPLITE, 0);
		alv.addItem(item);

		item = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITEM_SERVICE_BRAND);
		alv.addItem(item);

		item = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITEM_ADDRESS);
		alv.addItem(item);

		item = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITEM_TELPHONE);
		alv.addItem(item);

		item = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITEM_DESC);
		alv.addItem(item);

		item = new RequestResult.ListItem(0, LIST_ITEM_IDENTIFY_BY_ID,
				SUB_TYPE_LIST_ITEM_OPEN_TIME);
		alv.addItem(item);

		// A single refresh redraws the list with every row added since the adapter was set.
		alv.notifyDataSetChanged();
	}

	/**
	 * Builds the row at position from its view type, inflating a layout only when no recycled view
	 * v is given, then filling it from the item or the shop. If the type matches no branch, v is
	 * returned unchanged; any exception is printed and the view is returned as far as it was
	 * filled.
	 */
	@Override
	public View onItemChanged(int position, View v, ViewGroup parent) {
		ListView lv = (ListView) parent;
		AdapterList alv = (AdapterList) lv.getAdapter();
		IAdapterItem item = alv.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = v;
		try {
			if (LIST_ITEM_IDENTIFY_BY_ID == item.getViewType()) {
				if (null == v) {
					v = inflater.inflate(R.layout.item_list_one_text, null,
							false);
				}

				view = v;
				setIdentifyIdItem(view, item);
			} else if (LIST_ITEM_SPLITE == item.getViewType()) {
				if (null == v) {
					v = inflater.inflate(R.layout.item_splite, null, false);
				}

				view = v;
			} else if (LIST_ITEM_PART_INFO == item.getViewType()) {
				if (null == v) {
					v = inflater.inflate(R.layout.item_repair_part_info, null,
							false);
				}

				view = v;
			} else if (LIST_ITEM_SCORE == item.getViewType()) {
				if (null == v) {
					v = inflater.inflate(R.layout.item_wash_shop_score, null,
							false);
				}

				view = v;
				setShopScoreItem(view, item);
			} else if (item.getViewType() == LIST_ITEM_SHOP_IMAGE) {
				if (null == v) {
					v = inflater
							.inflate(R.layout.item_wash_shop_photo, null, false);
				}

				view = v;
				setShopImage(view);
			} else if (LIST_ITEM_COMMENT == item.getViewType()) {
				if (null == v) {
					v = inflater
							.inflate(R.layout.item_comment_content, null, false);
				}

				view = v;
				// Comment rows must be RequestResult.ShopComment objects, because the item is cast
				// here.
				setCommentItem(view, (RequestResult.ShopComment) item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Fills a comment row. The score appears both as stars and as text with one decimal, so 4.25
	 * shows as 4.3 under String.format rounding.
	 */
	private void setCommentItem(View v, RequestResult.ShopComment item) {
		TextView txt = (TextView) v.findViewById(R.id.ID_TXT_LICENSE);
		txt.setText(item.bmwLicense);

		RatingBar rb = (RatingBar) v.findViewById(R.id.ID_RATING_SCORE);
		rb.setRating((float) item.bmwScore);

		txt = (TextView) v.findViewById(R.id.ID_TXT_SCORE);
		txt.setText(String.format("%.1f", item.bmwScore));

		txt = (TextView) v.findViewById(R.id.ID_TXT_INFO);
		txt.setText(item.bmwContent);

		txt = (TextView) v.findViewById(R.id.ID_TXT_SHIJIAN);
		txt.setText(item.bmwTime);

		txt = (TextView) v.findViewById(R.id.ID_TXT_BRAND);
		txt.setText(item.bmwBrand);

		ImageView iv = (ImageView) v.findViewById(R.id.ID_IMG_BRAND);
		ImageLoader.getInstance().displayImage(item.bmwBrandImage, iv,
				mImageOptions);
	}

	private void setShopImage(View v) {
		ImageView iv = (ImageView) v.findViewById(R.id.ID_IMGAGE_SHOP);
		// Appends the display width in pixels as a width parameter; on a 1080-pixel screen,
		// &width=1080 is added to the shop head URL.
		ImageLoader
				.getInstance()
				.displayImage(
						mFangAnItem.shopInfo.bmwShopHead
								+ "&width="
								+ getActivity().getWindowManager()
										.getDefaultDisplay().getWidth(), iv,
						mImageOptions);
	}

	/**
	 * Shows the shop score as stars and as text, with a count line joining the comment count, its
	 * label, a bar, the order count and its label.
	 */
	private void setShopScoreItem(View v, IAdapterItem aItem) {
		RatingBar rb = (RatingBar) v.findViewById(R.id.ID_RATING_SCORE);
		rb.setRating((float) mFangAnItem.shopInfo.bmwScore);
		TextView tv = (TextView) v.findViewById(R.id.ID_TXT_SCORE);
		tv.setText(String.format("%.1f分", mFangAnItem.shopInfo.bmwScore));

		tv = (TextView) v.findViewById(R.id.ID_TXT_ORDER_NUM);
		tv.setText(String.format("%d%s | %d%s",
				mFangAnItem.shopInfo.bmwCommentNum,
				getString(R.string.dian_ping),
				mFangAnItem.shopInfo.bmwOrderNum,
				getString(R.string.buy_num)));
	}

	private void setIdentifyIdItem(View v, IAdapterItem aItem) {
		TextView txt = (TextView) v;
		// Rows are recycled, so every call resets the white background and each branch resets the
		// compound drawables; only the plan header switches to gray.
		txt.setBackgroundColor(0xffffffff);
		if (SUB_TYPE_LIST_ITEM_ADDRESS == aItem.getViewSubType()) {
			txt.setText(mFangAnItem.shopInfo.bmwAddress);
			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_addr, 0,
					R.drawable.arrow_you, 0);
		} else if (SUB_TYPE_LIST_ITEM_OPEN_TIME == aItem.getViewSubType()) {
			txt.setText(String.format("%s%s", getString(R.string.shijian),
					mFangAnItem.shopInfo.bmwOpeningHours));
			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.time, 0, 0,
					0);
		} else if (SUB_TYPE_LIST_ITEM_DESC == aItem.getViewSubType()) {
			txt.setText(R.string.shop_desc);
			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_jianjie,
					0, R.drawable.arrow_you, 0);
		} else if (SUB_TYPE_LIST_ITEM_TELPHONE == aItem.getViewSubType()) {
			txt.setText(mFangAnItem.shopInfo.bmwTel);
			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_tel, 0,
					R.drawable.arrow_you, 0);
		} else if (SUB_TYPE_LIST_ITEM_SERVICE_BRAND == aItem.getViewSubType()) {
			txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brand, 0, 0,
					0);
			String serviceBrand = getString(R.string.service_brand);
			SpannableString string = new SpannableString(String.format(
					"%s %s", serviceBrand, mFangAnItem.shopInfo.bmwServiceBrand));
			// The +1 skips the space after the label, so only the brand value is colored.
			string.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.font_yellow_60)), serviceBrand.length() + 1,
					string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt.setText(string);
		} else if (SUB_TYPE_LIST_ITME_FANGAN == aItem.getViewSubType()) {
			txt.setText(R.string.part_info_3);
			txt.setBackgroundColor(getResources().getColor(
					R.color.backgroud_gray_f0));
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
		} else if (SUB_TYPE_LIST_ITME_DETAIL_FANGAN == aItem.getViewSubType()) {
			txt.setText(mFangAnItem.solutions);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView) parent;
		AdapterList alv = (AdapterList) lv.getAdapter();
		// Taps are routed by view type; among one-line rows, only description, phone and address
		// react, opening the intro screen, the dialer or the map.
		if (LIST_ITEM_IDENTIFY_BY_ID == alv.getItemViewType(position)) {
			if (SUB_TYPE_LIST_ITEM_DESC == alv
					.getItemViewSubType(position)) {
				// Fragments are added over the container rather than replacing it, and go on the
				// back stack so that Back returns here.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								FragmentJianJie.create(mFangAnItem.shopInfo))
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
						.commit();
			} else if (SUB_TYPE_LIST_ITEM_TELPHONE == alv
					.getItemViewSubType(position)) {
				Uri uri = Uri.parse("tel:" + mFangAnItem.shopInfo.bmwTel);
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else if (SUB_TYPE_LIST_ITEM_ADDRESS == alv
					.getItemViewSubType(position)) {
				Intent intent = new Intent(KernelManager._GetObject()
						.getContext(), ActivityShopMap.class);
				// The map activity receives the whole shop object under this extra key.
				intent.putExtra("com.evritra.bi_ma_wen_android.shop_info",
						mFangAnItem.shopInfo);
				startActivity(intent);
			}
		} else if (alv.getItemViewType(position) == LIST_ITEM_SHOP_IMAGE) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentShopPhotoList.create(mFangAnItem.shopInfo))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		} else if (LIST_ITEM_SCORE == alv.getItemViewType(position)) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentShopComments.create(mFangAnItem.shopInfo))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismiss, including those in the request callbacks and in onDestroyView.
		mHttpClient.cancelAllRequests(true);
	}

	@Override
	public void onClick(View v) {
		// The header's right button opens FragmentApprove, while the booking button hands both
		// plan objects to the order form.
		if (R.id.ID_BTN_RIGHT == v.getId()) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, FragmentApprove.create())
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		} else if (R.id.ID_BTN_YUYUE == v.getId()) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentFangAnOrderSubmit.create(mFangAnInfo,
									mFangAnItem))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
	}
}
