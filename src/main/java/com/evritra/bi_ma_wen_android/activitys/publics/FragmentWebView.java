/*
 * Loads mUrl into a WebView with JavaScript on and caching off, under a title bar. When mTitle is
 * set it stays as the title; otherwise onReceivedTitle copies each page title in. Links tapped in
 * the page load in the same WebView, and the back arrow pops the fragment.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import android.annotation.SuppressLint;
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
import com.evritra.bi_ma_wen_android.common.BaseFragment;

/**
 * Shows a page in a WebView under a title bar; the title follows the page unless one is given,
 * and the back arrow pops this screen.
 */
public class FragmentWebView extends BaseFragment implements View.OnClickListener {
	protected String mUrl;
	protected String mTitle;

	/**
	 * Sets only the URL, so mTitle stays null and page titles fill the bar; subclasses can set the
	 * protected mTitle instead.
	 */
	public static FragmentWebView create(String url) {
		FragmentWebView fragment = new FragmentWebView();
		fragment.mUrl = url;
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		final TextView txtTitle = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		if (mTitle != null) {
			txtTitle.setText(mTitle);
		}
		rootView.findViewById(R.id.ID_BTN_LEFT).setOnClickListener(this);

		WebView webView = (WebView) rootView.findViewById(R.id.ID_VIEW_WEB);
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network rather than to the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A given mTitle always wins, and null page titles are skipped.
				if (mTitle == null && title != null) {
					txtTitle.setText(title);
				}
			}
		});
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl keeps navigation inside this WebView instead of
				// handing the URL to another app.
				return true;
			}
		});
		// With no URL the WebView stays blank.
		if (mUrl != null) {
			webView.loadUrl(mUrl);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (R.id.ID_BTN_LEFT == v.getId()) {
			getFragmentManager().popBackStack();
		}
	}
}
