/*
 * Hosts a single web page in a fragment. onCreateView restores the url, title and share flag from
 * the arguments when the fields are empty, sets the title, shows the share entry and hands the url
 * to initWebView. initWebView enables JavaScript, turns off caching and keeps every followed link
 * inside the same WebView. The share entry stacks a FenXiangFragment over container, and onClick
 * passes the url to the WeiXin share helpers of KernelManager.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.annotation.SuppressLint;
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
import com.evritra.bi_ma_wen_android.activitys.me.FenXiangFragment;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IRefreshCallback;

/**
 * Shows url in a WebView under title titleText. A share entry appears when biaojifenxiang is
 * non-empty.
 */
public class DiscoverWeb extends BaseFragment implements IRefreshCallback,
		View.OnClickListener {

	private View mRootView;

	private String url;

	private WebView webView;
	private String titleText;

	private String biaojifenxiang;

	/**
	 * Used when the system rebuilds the fragment; the values then come from the arguments in
	 * onCreateView.
	 */
	public DiscoverWeb() {
	}

	/**
	 * All three values live in fields, read in onCreateView, and in the arguments for a rebuilt
	 * screen.
	 */
	public DiscoverWeb(String url, String titleText, String biaojifenxiang) {

		this.url = url;
		this.titleText = titleText;
		this.biaojifenxiang = biaojifenxiang;
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("titleText", titleText);
		args.putString("biaojifenxiang", biaojifenxiang);
		setArguments(args);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null url means the no-argument constructor ran, so the three values are read back from
		// the arguments.
		if (url == null && getArguments() != null) {
			url = getArguments().getString("url");
			titleText = getArguments().getString("titleText");
			biaojifenxiang = getArguments().getString("biaojifenxiang");
		}

		mRootView = inflater.inflate(R.layout.discover_web, container, false);
		TextView tv_webfx = (TextView) mRootView.findViewById(R.id.tv_webfx);
		tv_webfx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FenXiangFragment fx = new FenXiangFragment(null);
				// Added with a back stack entry, so Back removes the share screen and returns to
				// the page.
				getFragmentManager().beginTransaction().add(R.id.container, fx)
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
						.commit();

			}
		});
		// A null biaojifenxiang also passes this test, so only an exact empty string keeps the
		// entry hidden.
		if (!"".equals(biaojifenxiang)) {

			tv_webfx.setVisibility(View.VISIBLE);

		}

		TextView title = (TextView) mRootView.findViewById(R.id.textView2);
		title.setText(titleText);

		initWebView(url);

		return mRootView;

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		webView = (WebView) mRootView.findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);                     /* js脚本支持 */
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); /* 打开新窗口支持 */

		// LOAD_NO_CACHE makes each load ignore the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.loadUrl(url);

		// Set after loadUrl has started; every link the page follows is loaded in this same view
		// and marked handled by returning true.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
	 * Pops the top back stack entry of this fragment's manager.
	 */
	public void goBack(){
		getFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View v) {

		// Both share calls pass the url with empty text arguments and the home_zhijiao image.
		if (v.getId() == R.id.ID_BTN_SHARE_FRIEND) {
            KernelManager._GetObject().shareWeiXin2Friend("", url, R.drawable.home_zhijiao);
		}
		if (v.getId() == R.id.ID_BTN_SHARE_TIMELINE) {
            KernelManager._GetObject().shareWeiXinLinkMessage(url, "", "", R.drawable.home_zhijiao);
		}
	}

}
