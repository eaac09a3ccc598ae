/*
 * Drives ordering from maintenance articles of the service tab. The test orders first with no car,
 * so the order button opens the add-car form, and only the second tap reaches the order form with
 * the article's parts. Then a luxury-care article's order button opens the request page instead.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentPublishDesire;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Order from a maintenance article of the service home: add a car first, then the order form or the request page. */
public class DiscoverOrderTest extends XingbanBase {

	/**
	 * Picks the article by its row title and asserts on the WebView's last loaded URL, so a row
	 * pointing at another page fails here and not later in the flow.
	 */
	private FragmentDiscoverWeb article(Fragment service, String title, String url) {
		clickRow(service, R.id.content_list, title);
		FragmentDiscoverWeb web = waitTop(FragmentDiscoverWeb.class);
		assertEquals(url, shadowOf((WebView) view(web, R.id.webView)).getLastLoadedUrl());
		return web;
	}

	@Test
	public void articleAsksForACarThenOrdersItsPartsOrAsksForAQuote() {
		login();
		Fragment service = tab(1);
		FragmentDiscoverWeb web = article(service, "小保养：换机油和机滤", "http://www.autocare.example/wap/Discover/XiaoBaoYang.aspx");
		click(web, R.id.start_order_id);
		fillAiChe("沪A34567", "大众", "朗逸", "2015款 1.6L 自动舒适版");
		waitTop(FragmentDiscoverWeb.class);
		click(web, R.id.start_order_id);
		final FragmentOrderSubmit form = waitTop(FragmentOrderSubmit.class);
		waitFor("the article's parts", new Callable<Boolean>() {
			public Boolean call() {
				return "合计：￥458".equals(text(form, R.id.ID_ALL_MONTY));
			}
		});
		assertTrue(shows(view(form, R.id.ID_LAYOUT_PARTS), "美孚1号 5W-30 全合成 4L", false));
		assertTrue(shows(view(form, R.id.ID_LAYOUT_PARTS), "曼牌机油滤清器", false));
		assertTrue(text(form, R.id.ID_TXT_CAR_MODEL).contains("沪A34567"));

		// Two backs leave the order form and then the article, so the service tab's list is
		// reachable for the next article row.
		mActivity.onBackPressed();
		mActivity.onBackPressed();
		idle();
		web = article(service, "豪华车保养，师傅上门报价", "http://www.autocare.example/wap/Discover/HaoCheBaoYang.aspx");
		click(web, R.id.start_order_id);
		waitTop(FragmentPublishDesire.class);
	}
}
