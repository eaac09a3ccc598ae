/*
 * Checks the on-site home's content and a second way into it. Without logging in, the first test
 * waits for the rating row, follows the process and FAQ links through webUrl(), opens the
 * all-comments activity and clicks a slide. The second adds a car from the service tab, adds a
 * further car on the backend, and chooses it from the brand picker's my-car shortcut, which ends
 * on the on-site home.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityComment;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.publics.EasyAicheList;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentWebView;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.Test;

import java.util.concurrent.Callable;

/** On-site maintenance, from the service home and from the my-car shortcut of the brand picker: ratings, process and FAQ pages, all comments, slides. */
public class XingbanHomeTest extends XingbanBase {

	/**
	 * Reads the URL the page loaded, then goes back and idles so the caller finds the home on top
	 * again.
	 */
	private String webUrl() {
		FragmentWebView page = waitTop(FragmentWebView.class);
		String url = shadowOf((WebView) view(page, R.id.ID_VIEW_WEB)).getLastLoadedUrl();
		mActivity.onBackPressed();
		idle();
		return url;
	}

	@Test
	public void showsTheServerRatingsItsPagesAllCommentsAndTheSlideShow() {
		click(tab(1), R.id.tv_shangmen);
		final FragmentXingbanHome home = waitTop(FragmentXingbanHome.class);
		final ListView list = (ListView) view(home, R.id.ID_LIST_VIEW);
		waitFor("ratings", new Callable<Boolean>() {
			public Boolean call() {
				// The poll lays out the list and treats a null cmtNumInt as not ready, so it waits
				// for the rating row instead of failing on it.
				layout(list);
				return home.cmtNumInt != null && home.cmtNumInt.getText().toString().endsWith("2人点论");
			}
		});
		assertEquals("4.8分   2人点论", home.cmtNumInt.getText().toString());
		assertEquals("师傅准时上门，操作规范，省去了去4S店排队。", home.commentText.getText().toString());
		assertEquals("沪A6**88", home.carNumber.getText().toString());

		click(home, R.id.ID_TXT_SERVICE);
		assertEquals("http://www.autocare.example/wap/OnSite/FuWuLiuCheng.aspx", webUrl());
		click(home, R.id.ID_TXT_QUESTION);
		assertEquals("http://www.autocare.example/wap/OnSite/ChangJianWenTi.aspx", webUrl());

		// The show-more button starts ActivityComment as a separate activity, which started()
		// fetches from Robolectric's launch record.
		click(waitTop(FragmentXingbanHome.class), R.id.showmore_btn);
		final ActivityComment comments = started(mActivity, ActivityComment.class);
		waitFor("all comments", new Callable<Boolean>() {
			public Boolean call() {
				// Two comments, matching the count of two in the rating text.
				return ((ListView) comments.findViewById(R.id.comment_list)).getAdapter().getCount() == 2;
			}
		});
		layout(comments.findViewById(R.id.comment_list));
		assertTrue(shows(comments.findViewById(R.id.comment_list), "价格透明，机油当面开封。", false));

		final View slides = view(home, R.id.slideshowView);
		waitFor("slides", new Callable<Boolean>() {
			public Boolean call() {
				return slides.findViewById(R.id.viewPager) != null;
			}
		});
		ViewPager pager = (ViewPager) slides.findViewById(R.id.viewPager);
		layout(pager);
		View owners = null;
		// The loop keeps the last page that has a click listener. If none has one, owners stays
		// null and the performClick below throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				owners = pager.getChildAt(i);
			}
		}
		assertTrue(owners.performClick());
		idle();
		waitTop(DiscoverWeb.class);
	}

	@Test
	public void opensFromTheMyCarShortcutOfTheBrandPicker() {
		login();
		Fragment service = tab(1);
		click(service, R.id.ID_LAYOUT_AICHE);
		fillAiChe("沪A86420", "本田", "雅阁", "2014款 2.4L EX 豪华版");
		// After the first car is saved from the service tab, the add-car form gives way to the
		// function page, not the on-site home.
		waitTop(FragmentFunctionPage.class);
		// a second car, not the default one
		server("/mobileV3/appjson.ashx?message=60002&brand_id=4&series_id=401&model_id=40101&car_license=A11111&user_id="
				+ KernelManager._GetObject().getUserInfo().getUserId());
		click(service, R.id.ID_LAYOUT_AICHE);
		click(waitTop(FragmentNewCarList.class), R.id.rl_tianjia);
		click(waitTop(FragmentAiChe.class), R.id.ID_TXT_CAR_MODEL);
		FragmentBrand brands = waitTop(FragmentBrand.class);
		waitFor("my car shortcut", new Callable<Boolean>() {
			public Boolean call() {
				// Read through top() and laid out on each poll, because the shortcut is a list row
				// and must be visible, not just present.
				layout(view(top(), R.id.ID_LIST_VIEW));
				View shortcut = top().getView().findViewById(R.id.rl_mycarr);
				return shortcut != null && shortcut.getVisibility() == View.VISIBLE;
			}
		});
		click(brands, R.id.rl_mycarr);
		clickRow(waitTop(EasyAicheList.class), R.id.esayaiche_lv, "A11111");
		// Choosing from the shortcut list ends on the on-site home, showing the car added on the
		// backend.
		assertEquals("丰田卡罗拉2014款 1.6L CVT GL", carText(openHome()));
	}
}
