/*
 * Lists car brands fetched from the server and forwards the brand choice along with an
 * ICarBrandModelSet listener. onCreateView seeds the list with a LoadRequest placeholder row and
 * then posts the brand request. On success, parseBrandResult fills the adapter, removes the
 * placeholder and binds the alphabet IndexView; on failure, networkError writes an error code into
 * the placeholder instead. onItemChanged draws either the placeholder or a brand row, and tapping
 * a brand saves it to preferences and pushes FragmentSeries with the brand and the listener. A
 * login callback can instead apply the user's stored car directly and close this screen.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentLogin;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelException;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.evritra.bi_ma_wen_android.views.IndexView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentBrand extends BaseFragment implements IAdapterList,
		AdapterView.OnItemClickListener, View.OnClickListener, FragmentLogin.ILoginSuccess {
	private ICarBrandModelSet mCarInfoListense;
	private AsyncHttpClient mHttpClient;
	private String flag;

	private DisplayImageOptions mImageOptions;

	public static FragmentBrand create(ICarBrandModelSet listense, String flag) {
		FragmentBrand fragment = new FragmentBrand();
		fragment.mCarInfoListense = listense;
		fragment.flag = flag;
		// When the listener is a Fragment, it is registered as the target so onCreateView can
		// recover it through getTargetFragment if the field is null when the view is created.
		if (listense instanceof Fragment)
			fragment.setTargetFragment((Fragment) listense, 0);
		return fragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mCarInfoListense == null)
			mCarInfoListense = (ICarBrandModelSet) getTargetFragment();
		View rootView = inflater.inflate(R.layout.fragment_brand, container,
				false);//大的layout
		mHttpClient = new AsyncHttpClient();
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = new AdapterList(this, 2);
		listView.setAdapter(adapter);//给刚才自定义的listView设置adpater---注意这里设置,但是数据还没填充

		listView.setOnItemClickListener(this);
		RequestResult.LoadRequest loadRequest = new RequestResult.LoadRequest();
		// Until a response arrives, the placeholder is the list's only row; its view type 1 makes
		// onItemChanged draw it as a spinner or an error message.
		adapter.addItem(loadRequest );
		
		TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.brand);
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		mHttpClient.post(getActivity(), "http://api.example/mobileV3/appjson.ashx",
				DataPackage.getRequestParam(140001, "2743a812321e13ebc96e81f8acdccbf5"),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						parseBrandResult(response);//请求到回来后的数据解析
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Both failure overloads report error code 100, which networkError stores
						// on the placeholder row so the row shows a message instead of the
						// spinner.
						networkError(100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						networkError(100);
					}
				});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();//返回这个listView中的adapter,这个是之前自己定义的adapter_list
		IAdapterItem item = adapter.getItem(position);//返回适配器的中的这个item
		// Type 1 is the LoadRequest placeholder; every other item is treated as a BrandItem.
		return 1 == item.getViewType() ? setErrorListItem(convertView, item)
				: setBrandListItem(convertView, item,position);//1 表示加载或错误项
	}
	//第一格,如果是我的车 则要有 我的爱车的一项
	private View setBrandListItem(View convertView, IAdapterItem item,int poistion) {
		System.out.println(poistion);
		// A new view is inflated for every row instead of reusing convertView, so the header made
		// visible at position 0 never carries over into another row.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_aiche_list,null,false);
		// Once the placeholder is removed, position 0 is the first brand. Its row also shows the
		// rl_mycarr entry, which opens EasyAicheList on top of this screen.
		if(poistion == 0){
			RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_mycarr);
			rl.setVisibility(View.VISIBLE);
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					EasyAicheList el = new EasyAicheList();
					getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							el)
					.addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
					.commit();
					
				}
			});
		}
		RequestResult.BrandItem brandItem = (RequestResult.BrandItem) item;
		TextView txtView = (TextView) view.findViewById(R.id.ID_TXT_INFO);//拿到control
		txtView.setText(brandItem.brandName);
		ImageView imageView = (ImageView) view.findViewById(R.id.ID_IMG_SHOP);
	ImageLoader.getInstance().displayImage(brandItem.brandImage,
				imageView, mImageOptions);
		return view;
	}

	private View setErrorListItem(View convertView, IAdapterItem item) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_list_loading, null,
					false);//inflate(R.layout.item_list_loading, null,false) 这里相当于引用layout下得item_list_loading
		}
		View prgrssView = convertView.findViewById(R.id.ID_PRGRSS_LOADING);//拿到View对象
		TextView txtView = (TextView) convertView.findViewById(R.id.ID_TXT_INFO);//拿到文本对象,然后修改其属性
		RequestResult.LoadRequest loadRequest = (RequestResult.LoadRequest) item;
		// Error code 0 means the list is still loading: the spinner is visible and the loading
		// text is left-aligned. Any other code hides the spinner and centers the message
		// KernelManager gives for that code.
		if (0 != loadRequest.getErrorCode()) {
			prgrssView.setVisibility(View.GONE);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL);
			txtView.setText(KernelManager.getErrorMsg(getActivity(),
					loadRequest.getErrorCode()));
		} else {
			prgrssView.setVisibility(View.VISIBLE);
			txtView.setGravity(Gravity.LEFT);
			txtView.setText(R.string.loading);
		}
		return convertView;
	}

	private void parseBrandResult(JSONObject json) {
		View rootView = getView();
		// The response can arrive after the view has been destroyed; in that case the result is
		// dropped.
		if (null == rootView) {
			return;
		}
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = (AdapterList) listView.getAdapter();
		try {
			DataParse.parseBrandList(json, adapter, getActivity());
			// The placeholder is removed only after a successful parse; if parsing throws, it
			// stays and receives the error code.
			IAdapterItem itemLoad = adapter.getItemByType(1);
			if (null != itemLoad) {
				adapter.removeItem(itemLoad);
			}
			TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_INDEX);
			IndexView indexView = (IndexView) rootView.findViewById(R.id.ID_VIEW_INDEX);//拼音对象
			// The index view is bound only after the brands are loaded, and it pairs the list with
			// the ID_TXT_INDEX text view.
			indexView.init(listView, txtView);//绑定拼音对象
			adapter.notifyDataSetChanged();
		} catch (KernelException e) {
			networkError(e.getErrCode());
		}
	}

	public void networkError(int error) {
		// Any failure is swallowed and the error code is skipped. Examples are a null view, or no
		// placeholder left after a successful load, which makes loadRequest null.
		try {
			ListView listView = (ListView) getView().findViewById(R.id.ID_LIST_VIEW);
			AdapterList adapter = (AdapterList) listView.getAdapter();
			RequestResult.LoadRequest loadRequest = (RequestResult.LoadRequest) adapter
					.getItemByType(1);
			loadRequest.setErrorCode(error);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		// Only brand rows of type 0 react; taps on the loading or error row do nothing.
		if (adapter.getItemViewType(position) == 0) {
			RequestResult.BrandItem brandItem = (RequestResult.BrandItem) adapter.getItem(position);
			// The chosen brand's name and id are saved to preferences before FragmentSeries is
			// pushed with the brand and the same listener.
			PreferencesUtil.saveCheXing(getActivity(), brandItem.brandName);
			PreferencesUtil.saveCheXiId(getActivity(), brandItem.brandId);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentSeries.create(brandItem, mCarInfoListense))
					.addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
					.commit();
		}
	}


	@Override
	public void onClick(View view) {
		// Opens the dynamic login screen and passes this fragment as its ILoginSuccess callback.
		if (R.id.ID_BTN_RIGHT == view.getId()) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FragmentDynLogin.create(this, ""))
					.addToBackStack("com.evritra.bi_ma_wen_android.login_regist_fragment")
					.commit();
		}
	}

	@Override
	public void onLoginSuccess() {
		View rootView = getView();
		// This step needs the view to still exist when login completes, because getView is used
		// without a null check.
		rootView.findViewById(R.id.ID_BTN_RIGHT).setVisibility(View.GONE);
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		CarInfo localCar = myInfo.getLocalCar();
		// If the user has no local car, the screen stays open so a brand can be picked by hand.
		if (null != localCar) {
			mCarInfoListense.onSetCarBrandModel(localCar.getBrandInfo(),
					localCar.getSeriesInfo(), localCar.getModelInfo());
			// The pop is posted to the view's message queue, so it runs after the current callback
			// returns instead of inside it.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					getFragmentManager().popBackStack();
				}
			});
		}
	}


	/**
	 * 回调接口 设置车品牌、车系列、车型号
	 */
	static public interface ICarBrandModelSet {
		/**
		 * Receives the brand, series and model together; onLoginSuccess fills them from the user's
		 * local car.
		 */
		public void onSetCarBrandModel(RequestResult.BrandItem brand, RequestResult.SeriesItem series,
				RequestResult.ModelItem model);
	}
}
