/*
 * Exercises the free-wash shop list with the phone placed beside 静安寺. Shops come back nearest
 * first, can be re-sorted by score, and can be filtered to 静安区 and to this week's or today's free
 * shops; a shop's card is then claimed after a dynamic login. The second test claims twice in one
 * week to reach the quota dialog. It then ages the account by seven days through the server's test
 * command, after which a claim first asks for a car. The place set in startApp is put back after
 * each test so other tests see the default place.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;

import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class FreeWashTest extends WashSteps {

	/** The phone reports a place by 静安寺 (the stand-in's default is 人民广场). */
	@Override
	@Before
	public void startApp() {
		// Set before super.startApp so the app's first location fix is this point, which puts
		// 静安寺汽车美容 at about 0 km.
		LocationClient.setMockLocation(31.2290, 121.4480, "上海市", "静安区", "上海市静安区南京西路1686号");
		super.startApp();
	}

	@After
	public void backToTheDefaultPlace() {
		LocationClient.setMockLocation(31.2304, 121.4737, "上海市", "黄浦区", "上海市黄浦区人民大道200号");
	}

	/** The text of one view in each shop row of the list. */
	private List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Walks adapter positions from the first one after the headers to the last one before the
		// footers, building each row fresh with getView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	private List<Double> numbers(List<String> texts) {
		List<Double> out = new ArrayList<Double>();
		for (String s : texts) {
			// Keeps only digits and dots, so 1.2km becomes 1.2; a text with neither would make
			// Double.valueOf throw.
			out.add(Double.valueOf(s.replaceAll("[^0-9.]", "")));
		}
		return out;
	}

	private FragmentMianFeiShops openFreeShops() {
		click(tab(0), R.id.ID_BTN_FREE_QUAN);
		FragmentMianFeiShops shops = waitTop(FragmentMianFeiShops.class);
		rows(shops, R.id.ID_LIST_VIEW, 2);
		return shops;
	}

	/** Picks 静安区 in the district filter (rows: 附近, the city, then the server's districts). */
	private ListView pickJingAn(FragmentMianFeiShops shops) {
		click(shops, R.id.ID_BTN_AREA);
		FragmentDistrict district = waitTop(FragmentDistrict.class);
		// Waits until position 3 exists before reading it.
		ListView list = rows(district, R.id.ID_LIST_VIEW, 4);
		assertEquals("静安区", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.ID_TXT_TITLE)).getText().toString());
		tapRow(list, 3);
		waitTop(FragmentMianFeiShops.class);
		assertEquals("静安区", text(shops, R.id.ID_BTN_AREA));
		final ListView shopList = (ListView) view(shops, R.id.ID_LIST_VIEW);
		// The filter reloads the list asynchronously. The wait ends once the last shop row's area
		// text starts with 静安区, which means the old list has been replaced.
		waitFor("the district's shops", new Callable<Boolean>() {
			public Boolean call() {
				List<String> areas = column(shopList, R.id.ID_TXT_ORDER_NUM);
				return areas.size() > 0 && areas.get(areas.size() - 1).startsWith("静安区");
			}
		});
		return shopList;
	}

	private FragmentWashShopDetail openShop(ListView shopList) {
		tapRow(shopList, shopList.getHeaderViewsCount());
		FragmentWashShopDetail detail = waitTop(FragmentWashShopDetail.class);
		final View claim = view(detail, R.id.ID_BTN_GET_WASH_CARD);
		// The claim button stays disabled until the shop's details arrive, so a click before then
		// would do nothing.
		waitFor("the shop's details", new Callable<Boolean>() {
			public Boolean call() {
				return claim.isEnabled();
			}
		});
		return detail;
	}

	@Test
	public void listsFreeShopsSortedAndByDistrictThenClaimsTheCardAfterLogin() {
		FragmentMianFeiShops shops = openFreeShops();
		ListView list = (ListView) view(shops, R.id.ID_LIST_VIEW);
		assertEquals("静安寺汽车美容", column(list, R.id.ID_TXT_SHOP_NAME).get(0));
		List<Double> km = numbers(column(list, R.id.ID_TXT_CRUN));
		// The nearest shop must be within 0.05 km of the phone.
		assertEquals(0.0, km.get(0), 0.05);
		// Distances must never decrease down the list.
		for (int i = 1; i < km.size(); i++) {
			assertTrue(km.get(i - 1) <= km.get(i));
		}
		click(shops, R.id.ID_BTN_SCORE);
		// Re-reads the top screen's list on every poll, since sorting may rebuild it, and passes
		// once the scores are non-increasing.
		waitFor("sorted by score", new Callable<Boolean>() {
			public Boolean call() {
				List<Double> s = numbers(column(list(), R.id.ID_TXT_SCORE));
				for (int i = 1; i < s.size(); i++) {
					if (s.get(i - 1) < s.get(i)) {
						return false;
					}
				}
				return true;
			}
		});

		// After the 静安区 filter, the week and today filters must each still leave a shop, and the
		// week list must be led by 静安寺汽车美容.
		list = pickJingAn(shops);
		click(shops, R.id.ID_BTN_WEEK_FREE);
		rows(shops, R.id.ID_LIST_VIEW, 1);
		assertEquals("静安寺汽车美容", column(list, R.id.ID_TXT_SHOP_NAME).get(0));
		click(shops, R.id.ID_BTN_TODAY_FREE);
		rows(shops, R.id.ID_LIST_VIEW, 1);

		FragmentWashShopDetail detail = openShop(list);
		click(detail, R.id.ID_BTN_GET_WASH_CARD);
		// The user is not logged in here, so the claim goes through the dynamic login with a fresh
		// phone number before the success screen.
		fillDynLogin(newPhone());
		FragmentGetFreeWashCardSuccess ok = waitTop(FragmentGetFreeWashCardSuccess.class);
		assertEquals("静安寺汽车美容", text(ok, R.id.ID_TXT_SHOP_NAME));
		// The card code is six digits, and the trial text begins with today's date in yyyy-MM-dd
		// followed by 至.
		assertTrue(text(ok, R.id.ID_TXT_WIND).matches("\\d{6}"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(text(ok, R.id.ID_TXT_TRIAL).startsWith(today + "至"));
	}

	private ListView list() {
		return (ListView) view(top(), R.id.ID_LIST_VIEW);
	}

	@Test
	public void aSecondClaimInTheWeekShowsTheQuotaDialogAndNextWeekAsksForACarFirst() {
		// The user logs in first, so the first claim goes straight to the success screen.
		String phone = login();
		FragmentWashShopDetail detail = openShop(pickJingAn(openFreeShops()));
		click(detail, R.id.ID_BTN_GET_WASH_CARD);
		waitTop(FragmentGetFreeWashCardSuccess.class);
		mActivity.onBackPressed();
		idle();
		detail = openShop(pickJingAn(openFreeShops()));
		click(detail, R.id.ID_BTN_GET_WASH_CARD);
		String message = alert();
		// The second claim in the same week is refused with the free_over text followed by ￥17;
		// the negative button keeps the shop page on top.
		assertTrue(message, message.startsWith(mActivity.getString(R.string.free_over) + "￥17"));
		answerAlert(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(top() instanceof FragmentWashShopDetail);

		// Ages the account by seven days through the server's test command, so the weekly quota no
		// longer blocks.
		server("/__test/age?account=" + phone + "&days=7");
		click(detail, R.id.ID_BTN_GET_WASH_CARD);
		// This claim first asks for a car: a plate is made and the car is saved, and the claim
		// then completes.
		String license = plate();
		saveCar(license);
		FragmentGetFreeWashCardSuccess ok = waitTop(FragmentGetFreeWashCardSuccess.class);
		assertTrue(text(ok, R.id.ID_TXT_WIND).matches("\\d{6}"));
	}
}
