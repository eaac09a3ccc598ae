/*
 * Shows a web page in an embedded WebView with a title, an optional share button and an order
 * button. The order button rebuilds the current car from the car preferences file through
 * getCarInfo. With no car it opens the car-adding page; otherwise the price passed in chooses
 * between FragmentPublishDesire and FragmentOrderSubmit. Links followed inside the page stay in
 * the same WebView, and goBack walks back through its history before closing the fragment.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentPublishDesire;
import com.evritra.bi_ma_wen_android.activitys.me.FenXiangFragment;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;
import com.evritra.bi_ma_wen_android.utils.Utils;

public class FragmentDiscoverWeb extends BaseFragment implements IRefreshCallback, View.OnClickListener{

	
	private View mRootView;
	private WebView webView; 
	private String url;
	private String titleText;
	/**
	 * A non-empty value makes the share button visible. It is only compared with "", so null also
	 * shows the button.
	 */
	private String biaojifenxiang;
	private CarInfo mCarInfo;
	private String mPartId;
	private String source;
	private String mCurPrice;

	public FragmentDiscoverWeb() {
	}

	/**
	 * title sets the page title and fragment is passed on as the source. A curPrice of "-1" or "-1.0"
	 * sends the order button to the publish-desire page.
	 */
	public FragmentDiscoverWeb(String url2, String title, String biaojifenxiang, CarInfo mCarInfo, String partId,
			String fragment, String curPrice) {
		this.url = url2;
		this.titleText = title;
		this.biaojifenxiang = biaojifenxiang;
		this.mCarInfo = mCarInfo;
		this.mPartId = partId;
		this.source = fragment;
		this.mCurPrice = curPrice;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.discover_web_detail, container, false);
		TextView tv_webfx = (TextView) mRootView.findViewById(R.id.tv_webfx);
		tv_webfx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Opens the share page on top of this one, kept on the back stack.
				FenXiangFragment fx = new FenXiangFragment(null);
				getFragmentManager()
				.beginTransaction()
				.add(R.id.container, fx)
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
				
			}
		});
		if(!"".equals(biaojifenxiang)){
			tv_webfx.setVisibility(View.VISIBLE);
		}
		TextView title = (TextView) mRootView.findViewById(R.id.textView2);
		title.setText(titleText);
		initWebView(url);
		mRootView.findViewById(R.id.start_order_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The car is read again on every tap, so a car added through the car-adding page
				// is picked up on the next tap.
				mCarInfo = getCarInfo();
				if(mCarInfo != null) {
					// A price of "-1" or "-1.0" leads to publishing a request. Any other value,
					// including null, goes to order submission with mPartId.
					if("-1".equals(mCurPrice) || "-1.0".equals(mCurPrice)) {
						getFragmentManager()
						.beginTransaction()
						.add(R.id.container, FragmentPublishDesire.create(
								mCarInfo, mCarInfo.getLicense(), String.valueOf(mCarInfo.getCar_id()),source))
						.addToBackStack("com.evritra.bi_ma_wen_android.car_brand_model_fragment")
						.commit();
					}else {
						getFragmentManager()
						.beginTransaction()
						.add(R.id.container, FragmentOrderSubmit.create(mCarInfo, FragmentDiscoverWeb.this,null, mCarInfo.getLicense(),
										String.valueOf(mCarInfo.getCar_id()),mPartId))
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
						.commit();
					}
				}else {
					// With no stored car, opens the car-adding page with empty fields.
					String[] ss = { "", "", "", "", "" };
					String[] id = new String[] {};
					FragmentAiChe fragment = FragmentAiChe.create(null,
							null, ss, "", "添加车辆","",id, null,1);
					fragment.size = 0;
					fragment.type2 = 2;
					getFragmentManager()
							.beginTransaction()
							.add(R.id.container, fragment)
							.addToBackStack("com.evritra.bi_ma_wen_android.main_thread_fragment")
							.commit();
				}
				
			}
		});
		return mRootView;
	}

	public CarInfo getCarInfo() {
		CarInfo carInfo = null;
		UserInfo userInfo = KernelManager._GetObject().getUserInfo();
		SharedPreferences mySharedPreferences = getActivity()
				.getSharedPreferences(Utils.SHARED_XML_CAR,
						Activity.MODE_PRIVATE);
		// A car is built only if brandId and seriesId are stored and the user id is above 0;
		// otherwise null is returned.
		if (!"".equals(mySharedPreferences.getString("brandId", ""))
				&& !"".equals(mySharedPreferences.getString("seriesId", ""))
				&& userInfo.getUserId() > 0) {
			carInfo = new CarInfo();
			RequestResult.BrandItem brandItem = new RequestResult.BrandItem();
			RequestResult.ModelItem modelItem = new RequestResult.ModelItem();
			RequestResult.SeriesItem seriesItem = new RequestResult.SeriesItem();

			String licenseStr = mySharedPreferences.getString("license", "");
			brandItem.brandName = mySharedPreferences.getString("brand", "");
			seriesItem.seriesName = mySharedPreferences.getString("series", "");
			modelItem.modelName = mySharedPreferences.getString("model", "");
			mySharedPreferences.getString("engine", "");

			brandItem.brandId = mySharedPreferences.getString("brandId", "");
			seriesItem.seriesId = mySharedPreferences.getString("seriesId", "");
			modelItem.modelId = mySharedPreferences.getString("modelId", "");
			String carId = mySharedPreferences.getString("carId", "");
			carInfo.setBrandInfo(brandItem);
			carInfo.setSeriesInfo(seriesItem);
			carInfo.setModelInfo(modelItem);
			carInfo.setLicense(licenseStr);
			// carId must be a decimal integer string, because Integer.parseInt throws
			// NumberFormatException on an empty or non-numeric value.
			carInfo.setCar_id(Integer.parseInt(carId));
		}
		return carInfo;
	}
	@SuppressLint("SetJavaScriptEnabled") private void initWebView(String url) {
		webView = (WebView) mRootView.findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置WebView属性,运行执行js脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		 webView.loadUrl(url);// 调用loadUrl方法为WebView加入链接
	     webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在当前WebView中打开链接,不跳转到外部浏览器
            view.loadUrl(url);
            return true;
        }
	    });
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void needRefresh() {
	}
	/**
	 * Steps back one page in the WebView history when possible; only at the first page does the
	 * fragment leave the back stack.
	 */
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		}else {
			getFragmentManager().popBackStack();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ID_BTN_SHARE_FRIEND) {
			KernelManager._GetObject().shareWeiXin2Friend("", url, R.drawable.home_zhijiao);
		}
		if (v.getId() == R.id.ID_BTN_SHARE_TIMELINE) {
			KernelManager._GetObject().shareWeiXinLinkMessage(url, "", "",
					R.drawable.home_zhijiao);
		}
	}
	
}
