/*
 * onCreateView posts the parts request for the car model. Its reply fills the small, big and oil
 * lists, onPartsLoaded chooses mParts, and showParts draws them with the price. At the same time
 * the address list is fetched, and onSucess puts the default address into mSubmit. The oil,
 * voucher, address and time pickers are stacked with open and call back into this fragment, which
 * writes their choice into mSubmit. submit checks the address and time before posting, and Reply
 * lays the success view over the form. After onDestroyView, mRootView is null and the show methods
 * do nothing.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentGiftCardList;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentCity;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.AddressBean;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.JiYouBean;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataPackage;
import com.evritra.bi_ma_wen_android.kernel.XingbanDataParse;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上门保养下单：车型的小/大保养配件与价格(140004)，可换机油、代金券、服务地址、服务时间和支付方式，
 * 提交(140010)后显示下单成功，订单进入"我的上门订单"。
 */
public class FragmentXingbanOrderSubmit extends BaseFragment implements View.OnClickListener,
		FragmentCity.ICitySet, ChangeJiyouFragment.JiYouChanged,
		FragmentXbServiceTime.ITimeChangedListener, FragmentGiftCardList.DaijinQuanChanged {
	protected static final String URL = "http://api.example/mobileV3/appjson.ashx";
	protected CarInfo mCarInfo;
	protected IRefreshCallback mCallback;
	protected String mLicense;
	protected String mPartId;
	/**
	 * Collects every order field as the pickers report them. The same object is handed to
	 * FragmentXbServiceTime.
	 */
	protected RequestResult.XingbanOrderSubmit mSubmit = new RequestResult.XingbanOrderSubmit();
	protected List<Object> mXiaoParts = new ArrayList<Object>();
	protected List<Object> mDaParts = new ArrayList<Object>();
	protected List<JiYouBean> mOilList = new ArrayList<JiYouBean>();
	/** 当前订单包含的配件 */
	protected List<Object> mParts = mXiaoParts;
	private RequestResult.XingbanServiceOldPrice mOldPrice;
	private RequestResult.GiftCardItem mGiftCard;
	private String mCityId;
	private View mRootView;
	private AsyncHttpClient mHttpClient;
	private ProgressDialog mProgressDag;

	/**
	 * carBrandNum is stored as mLicense and shown beside the car model.
	 */
	public static FragmentXingbanOrderSubmit create(CarInfo carInfo, IRefreshCallback callback,
			Object ref, String carBrandNum, String carId) {
		return new FragmentXingbanOrderSubmit().set(carInfo, callback, carBrandNum, carId);
	}

	protected FragmentXingbanOrderSubmit set(CarInfo carInfo, IRefreshCallback callback,
			String license, String carId) {
		mCarInfo = carInfo;
		mCallback = callback;
		mLicense = license;
		mSubmit.carRecordId = carId;
		// With no model info an empty model id is sent with the parts request.
		mSubmit.carModel = carInfo.getModelInfo() == null ? "" : carInfo.getModelInfo().modelId;
		// Type 1 is small maintenance and 2 is big; new orders start with small.
		mSubmit.baoyangType = 1;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_xingban_order_submit, container, false);
		((TextView) mRootView.findViewById(R.id.ID_TXT_TITLE)).setText("上门保养下单");
		((TextView) mRootView.findViewById(R.id.ID_TXT_CAR_MODEL)).setText(String.format("%s  %s",
				mCarInfo.getCarModelInfo(), mLicense == null ? "" : mLicense));
		int[] ids = { R.id.ID_BTN_XIAO_UPKEEP, R.id.ID_BTN_DA_UPKEEP, R.id.change_jiyou,
				R.id.ID_LAYOUT_GIFTCARDS, R.id.rl_address, R.id.ID_LAYOUT_SERVICE_TIME, R.id.ID_BTN_SUBMIT };
		for (int id : ids) {
			mRootView.findViewById(id).setOnClickListener(this);
		}
		// The button of the chosen type is disabled, so the enabled one is the type the user can
		// switch to.
		mRootView.findViewById(R.id.ID_BTN_XIAO_UPKEEP).setEnabled(false);
		mHttpClient = new AsyncHttpClient();
		mProgressDag = new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setCancelable(false);
		// The dialog cannot be cancelled and stays until a Reply callback dismisses it.
		mProgressDag.show();
		mHttpClient.post(getActivity(), URL, XingbanDataPackage.getXingbanBaoyangInfo(mSubmit.carModel),
				new Reply() {
					@Override
					void onReply(JSONObject response) throws Exception {
						// The parser fills the three lists in place and returns the original
						// prices used by showPrice.
						mOldPrice = XingbanDataParse.parseBaoYangParts(response, mXiaoParts, mDaParts, mOilList);
						onPartsLoaded();
						showParts();
					}
				});
		// Shows the prompt, or an address already in mSubmit when the view is created again.
		showAddress();
		requestAddrList();
		return mRootView;
	}

	/** 配件加载完成后选出本单的配件，默认为小保养 */
	protected void onPartsLoaded() {
		mParts = mSubmit.baoyangType == 2 ? mDaParts : mXiaoParts;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling pending requests stops replies from arriving for a view that no longer
		// exists.
		mHttpClient.cancelAllRequests(true);
		mProgressDag.dismiss();
		mRootView = null;
	}

	/** 重新获取地址列表，默认地址（没有时为第一个）成为服务地址 */
	public void requestAddrList() {
		UserInfo userInfo = KernelManager._GetObject().getUserInfo();
		sendRequestNoDialog("get_address_list", userInfo.getToken(), userInfo.getUserId());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSucess(Object result) {
		super.onSucess(result);
		// Only the address list request arrives here, as an ArrayList of AddressBean.
		if (result instanceof ArrayList) {
			refreshData(defaultAddress((ArrayList<AddressBean>) result));
		}
	}

	@Override
	public void onError(int code) {
		// 地址列表取不到时只是不预填地址
	}

	/**
	 * Returns the first address whose isdefault is "1", otherwise the first address, and null for
	 * an empty list. For example, three addresses with the second marked "1" give the second.
	 */
	public static AddressBean defaultAddress(List<AddressBean> list) {
		for (AddressBean bean : list) {
			if ("1".equals(bean.getIsdefault()))
				return bean;
		}
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Name and phone go on the first line, and city, area and street run together on the second.
	 */
	public static String addressText(AddressBean bean) {
		return String.format("%s %s\n%s%s%s", bean.getName(), bean.getPhone(),
				bean.getCityname(), bean.getAreaname(), bean.getAddress());
	}

	public void refreshData(AddressBean bean) {
		if (bean == null) {
			// Only the record id is cleared. The old contact fields stay, but showAddress and
			// submit test only the record id.
			mSubmit.addressRecordId = null;
		} else {
			mSubmit.addressRecordId = bean.getRecordId();
			mSubmit.districtId = bean.getAid();
			mSubmit.name = bean.getName();
			mSubmit.phone = bean.getPhone();
			mSubmit.address = addressText(bean);
			// The city id is kept for the service-time picker.
			mCityId = bean.getCtid();
		}
		showAddress();
	}

	private void showAddress() {
		if (mRootView != null)
			((TextView) mRootView.findViewById(R.id.contact_addr_id)).setText(
					mSubmit.addressRecordId == null ? "请选择服务地址" : mSubmit.address);
	}

	@Override
	public void onSetCity(CityInfo cityInfo) {
		mCityId = cityInfo.getCityId();
	}

	@Override
	public void onTimeChanged(String time) {
		mSubmit.serviceTime = time;
		if (mRootView != null)
			((TextView) mRootView.findViewById(R.id.ID_TXT_SERVICE_TIME)).setText(time);
	}

	@Override
	public void onDaijinQuanChanged(RequestResult.GiftCardItem card) {
		mGiftCard = card;
		if (mRootView != null) {
			((TextView) mRootView.findViewById(R.id.ID_TXT_CIFTCARD)).setText(
					card == null ? "不使用代金券" : card.jiaGe + "元代金券");
			// showPrice writes into mRootView, so it runs only while the view exists.
			showPrice();
		}
	}

	/** 用选中的机油替换本单里同类的机油配件 */
	@Override
	public void onJiYouChanged(JiYouBean jiYouBean) {
		// Every part whose kind matches any listed oil is replaced by the chosen oil in all three
		// lists. When mParts is the same object as one of the others, it is visited twice, with
		// the same result.
		RequestResult.BaoyangPart oil = toPart(jiYouBean);
		List<List<Object>> lists = new ArrayList<List<Object>>();
		lists.add(mXiaoParts);
		lists.add(mDaParts);
		lists.add(mParts);
		for (List<Object> list : lists) {
			for (int i = 0; i < list.size(); i++) {
				if (isOil((RequestResult.BaoyangPart) list.get(i)))
					list.set(i, oil);
			}
		}
		showParts();
	}

	/**
	 * partKind and newPartName both take the oil's part name, which is what isOil matches on. An
	 * unparsable price counts as 0.
	 */
	protected static RequestResult.BaoyangPart toPart(JiYouBean bean) {
		RequestResult.BaoyangPart part = new RequestResult.BaoyangPart();
		part.partId = bean.getParts_id();
		part.partName = bean.getJyname();
		part.partSum = bean.getYongliang();
		part.partKind = bean.getNewPartName();
		part.newPartName = bean.getNewPartName();
		part.partImage = bean.getImageurl();
		part.price = KernelManager.string2Double(bean.getPrice(), 0);
		return part;
	}

	/**
	 * A part with a null or empty newPartName never counts as oil.
	 */
	private boolean isOil(RequestResult.BaoyangPart part) {
		for (JiYouBean bean : mOilList) {
			if (part.newPartName != null && part.newPartName.length() > 0
					&& part.newPartName.equals(bean.getNewPartName()))
				return true;
		}
		return false;
	}

	protected void showParts() {
		if (mRootView == null)
			return;
		ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.ID_LAYOUT_PARTS);
		layout.removeAllViews();
		boolean hasOil = false;
		for (Object obj : mParts) {
			RequestResult.BaoyangPart part = (RequestResult.BaoyangPart) obj;
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_part, layout, false);
			((TextView) item.findViewById(R.id.ID_TXT_PART_NAME)).setText(part.partName);
			((TextView) item.findViewById(R.id.ID_TXT_PART_DESC)).setText(String.format("%s %s",
					part.newPartName == null ? "" : part.newPartName, part.partSum == null ? "" : part.partSum));
			((TextView) item.findViewById(R.id.ID_TXT_PRICE)).setText(String.format("￥%.0f", part.price));
			ImageLoader.getInstance().displayImage(part.partImage, (ImageView) item.findViewById(R.id.ID_IMG_PART));
			layout.addView(item);
			// The change-oil row shows only when the current parts include an oil.
			hasOil |= isOil(part);
		}
		mRootView.findViewById(R.id.change_jiyou).setVisibility(hasOil ? View.VISIBLE : View.GONE);
		showPrice();
	}

	/**
	 * Sums the part prices, subtracts the voucher value and never returns less than 0. For
	 * example, parts 120 + 80 with voucher "50" give 150, and with voucher "300" give 0.
	 */
	private double totalPrice() {
		double total = 0;
		for (Object obj : mParts) {
			total += ((RequestResult.BaoyangPart) obj).price;
		}
		if (mGiftCard != null)
			total -= KernelManager.string2Double(mGiftCard.jiaGe, 0);
		return total > 0 ? total : 0;
	}

	private void showPrice() {
		((TextView) mRootView.findViewById(R.id.ID_ALL_MONTY)).setText(String.format("合计：￥%.0f", totalPrice()));
		// No original price is shown before prices load or when mPartId is set. Otherwise the big
		// or small price is picked by the current type.
		double oldPrice = mOldPrice == null || mPartId != null ? Double.NaN
				: (mSubmit.baoyangType == 2 ? mOldPrice.daPrice : mOldPrice.xiaoPrice);
		((TextView) mRootView.findViewById(R.id.old_price_txt_id)).setText(
				Double.isNaN(oldPrice) ? "" : String.format("原价：￥%.0f", oldPrice));
	}

	/**
	 * Joins the part ids with commas, for example "12,34". With no parts it falls back to mPartId
	 * when that is set, else gives "".
	 */
	private String partIds() {
		StringBuilder buffer = new StringBuilder();
		for (Object obj : mParts) {
			buffer.append(buffer.length() > 0 ? "," : "").append(((RequestResult.BaoyangPart) obj).partId);
		}
		return buffer.length() == 0 && mPartId != null ? mPartId : buffer.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ID_BTN_XIAO_UPKEEP || id == R.id.ID_BTN_DA_UPKEEP) {
			// Switching type swaps the button states and reselects and redraws the parts for that
			// type.
			mSubmit.baoyangType = id == R.id.ID_BTN_DA_UPKEEP ? 2 : 1;
			mRootView.findViewById(R.id.ID_BTN_XIAO_UPKEEP).setEnabled(mSubmit.baoyangType != 1);
			mRootView.findViewById(R.id.ID_BTN_DA_UPKEEP).setEnabled(mSubmit.baoyangType != 2);
			onPartsLoaded();
			showParts();
		} else if (id == R.id.change_jiyou) {
			open(new ChangeJiyouFragment(mOilList, this));
		} else if (id == R.id.ID_LAYOUT_GIFTCARDS) {
			open(FragmentGiftCardList.create(null, "", String.valueOf(mSubmit.baoyangType), mCarInfo, this));
		} else if (id == R.id.rl_address) {
			open(new ChoseAddress());
		} else if (id == R.id.ID_LAYOUT_SERVICE_TIME) {
			// The time picker needs an address first. Its city is the address's city, else the
			// user's own city.
			if (mSubmit.addressRecordId == null) {
				Toast.makeText(getActivity(), "请先选择服务地址", Toast.LENGTH_SHORT).show();
			} else {
				open(new FragmentXbServiceTime(mSubmit, this, mCityId != null ? mCityId
						: KernelManager._GetObject().getUserInfo().getCityId()));
			}
		} else if (id == R.id.ID_BTN_SUBMIT) {
			submit();
		}
	}

	/**
	 * add keeps this form under the picker with its state intact, and back returns to it.
	 */
	private void open(android.support.v4.app.Fragment fragment) {
		getFragmentManager().beginTransaction().add(R.id.container, fragment)
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
	}

	private void submit() {
		if (mSubmit.addressRecordId == null) {
			Toast.makeText(getActivity(), "请选择服务地址", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSubmit.serviceTime == null) {
			Toast.makeText(getActivity(), "请选择服务时间", Toast.LENGTH_SHORT).show();
			return;
		}
		mSubmit.partIds = partIds();
		// hasParts is sent as 2 for an order without parts and 1 otherwise.
		mSubmit.hasParts = mParts.isEmpty() ? 2 : 1;
		// The second pay option sends pay type 3, and anything else sends 1.
		final int payType = ((RadioGroup) mRootView.findViewById(R.id.pay_type_id))
				.getCheckedRadioButtonId() == R.id.zhifu_2_id ? 3 : 1;
		RequestParams params = XingbanDataPackage.submitOrder(mSubmit, null, mGiftCard, mSubmit.partIds,
				String.valueOf(payType), null);
		mProgressDag.show();
		mHttpClient.post(getActivity(), URL, params, new Reply() {
			@Override
			void onReply(JSONObject response) throws Exception {
				showSuccess(XingbanDataParse.parseSubmiteOrder(response, payType));
			}
		});
	}

	/** 关闭进度框；出错时提示错误码（网络 100，解析 101） */
	private abstract class Reply extends JsonHttpResponseHandler {
		/**
		 * Runs inside the try in onSuccess. A KernelException reports its own code and message,
		 * and any other exception reports 101.
		 */
		abstract void onReply(JSONObject response) throws Exception;

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// The dialog closes before onReply so that it is gone even when parsing throws.
			mProgressDag.dismiss();
			try {
				onReply(response);
			} catch (KernelException e) {
				showError(e.getErrCode(), e.getMessage());
			} catch (Exception e) {
				showError(101, null);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			mProgressDag.dismiss();
			// Both failure overloads report 100 for a failed request.
			showError(100, null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			mProgressDag.dismiss();
			showError(100, null);
		}
	}

	/** 下单成功：盖在表单上显示订单号，可去"我的上门订单"或返回 */
	private void showSuccess(String orderId) {
		if (mRootView == null)
			return;
		// Inflated against the root for layout parameters, then added last so it lies on top of
		// the form.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_xingban_order_success,
				(ViewGroup) mRootView, false);
		((TextView) view.findViewById(R.id.order_number)).setText("订单号：" + orderId);
		((TextView) view.findViewById(R.id.ID_TXT_SERVICE_TIME)).setText("服务时间：" + mSubmit.serviceTime);
		((TextView) view.findViewById(R.id.ID_TXT_ADDRESS)).setText("服务地址：" + mSubmit.address);
		((TextView) view.findViewById(R.id.order_price)).setText(String.format("订单金额：￥%.0f", totalPrice()));
		view.findViewById(R.id.ID_BTN_SEE_CODE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the latest back-stack entry before stacking the order list, which opens on
				// "全部".
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction()
						.add(R.id.container, FragmentXingbanOrderList.create("全部"))
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
			}
		});
		view.findViewById(R.id.ID_BTN_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		((ViewGroup) mRootView).addView(view);
		// The caller is told to refresh after the overlay is shown.
		if (mCallback != null)
			mCallback.needRefresh();
	}

	private void showError(int code, String message) {
		// Skipped when the fragment is no longer attached, since Toast needs a context.
		if (getActivity() != null)
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), code, message),
					Toast.LENGTH_LONG).show();
	}
}
