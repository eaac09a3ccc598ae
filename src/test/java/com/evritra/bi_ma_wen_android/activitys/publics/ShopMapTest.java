/*
 * Checks that a shop's address row opens ActivityShopMap from two routes. The first is the
 * free-wash shop page reached from the first tab. The second is the maintenance-quote shop page
 * reached from the second tab's brake-pad list. That route needs a local car, so the test logs in,
 * adds a car through the car form, and refreshes the 我的 tab until the user info has one.
 * assertShopMap builds the map from the next started intent and checks its title, address and
 * single marker.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityShopMap;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentBaoJiaShopDetail;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentBaoJiaShops;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentShaChe;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentMianFeiShops;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashShopDetail;

import android.widget.TextView;

import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentMe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.Test;

import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShopMapTest extends AppTest {
	private static final String SHOP = "静安寺汽车美容", ADDRESS = "上海市静安区华山路120号";

	/** The shop's address row on a wash-shop page and on a maintenance-quote shop page opens its map. */
	@Test
	public void addressRowOfEachShopPageShowsTheShopOnAMap() {
		click(tab(0), R.id.ID_BTN_FREE_QUAN);
		clickRow(waitTop(FragmentMianFeiShops.class), R.id.ID_LIST_VIEW, SHOP);
		clickRow(waitTop(FragmentWashShopDetail.class), R.id.ID_LIST_VIEW, ADDRESS);
		assertShopMap();

		// Backs out of the shop page and the shop list; idle lets both pops finish before login
		// starts the second route.
		mActivity.onBackPressed();
		mActivity.onBackPressed();
		idle();
		// the quote pages work on my car: one added from 我的, which becomes my local car on login
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "我的车辆");
		click(waitTop(FragmentNewCarList.class), R.id.rl_tianjia);
		FragmentAiChe car = waitTop(FragmentAiChe.class);
		// The model is picked brand, series, model in turn, and the plate is then typed into the
		// same form object.
		click(car, R.id.ID_TXT_CAR_MODEL);
		clickRow(waitTop(FragmentBrand.class), R.id.ID_LIST_VIEW, "大众");
		clickRow(waitTop(FragmentSeries.class), R.id.ID_LIST_VIEW, "朗逸");
		clickRow(waitTop(FragmentModel.class), R.id.ID_LIST_VIEW, "2015款 1.6L 自动舒适版");
		type(car, R.id.ID_EDIT_LICENSE, "沪A12345");
		click(car, R.id.ID_BTN_SAVE);
		waitTop(FragmentNewCarList.class);
		mActivity.onBackPressed();
		((FragmentMe) tab(2)).onRefresh(); // pull to refresh
		// The saved car reaches the kernel's user info as the local car only after the refresh, so
		// the test polls for it.
		waitFor("local car", new Callable<Boolean>() {
			public Boolean call() {
				return KernelManager._GetObject().getUserInfo().getLocalCar() != null;
			}
		});
		click(tab(1), R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, "前刹车片");
		clickRow(waitTop(FragmentBaoJiaShops.class), R.id.ID_LIST_VIEW, SHOP);
		clickRow(waitTop(FragmentBaoJiaShopDetail.class), R.id.ID_LIST_VIEW, ADDRESS);
		assertShopMap();
	}

	/** The started map shows the shop's name and address and one marker where the server places it. */
	private void assertShopMap() {
		// Each address tap starts the map as a new activity. getNextStartedActivity takes that
		// intent off the queue, so the second call sees the second route's start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityShopMap.class.getName(), intent.getComponent().getClassName());
		ActivityShopMap map = Robolectric.buildActivity(ActivityShopMap.class, intent).setup().get();
		assertEquals(SHOP, ((TextView) map.findViewById(R.id.ID_TXT_TITLE)).getText().toString());
		assertEquals(ADDRESS, ((TextView) map.findViewById(R.id.ID_TXT_ADDRESS)).getText().toString());
		// The MapView is expected as the first child of the info layout.
		MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.ID_LAYOUT_INFO)).getChildAt(0);
		assertEquals(1, view.getMap().getMarkers().size());
		Marker marker = view.getMap().getMarkers().get(0);
		// With a tolerance of 1e-6 degrees, the marker must sit on the server's coordinates for
		// the shop, not merely near them.
		assertEquals(31.2290, marker.getPosition().latitude, 1e-6);
		assertEquals(121.4480, marker.getPosition().longitude, 1e-6);
	}
}
