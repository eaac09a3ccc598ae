/*
 * Checks the free-shop map. From the free-shop list it records how many shop rows show and the
 * first shop's name. It then opens the map and waits for one marker per shop plus one for the
 * user. Finally it taps the first shop marker and follows its info window to that shop's page.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

public class FreeMapTest extends WashSteps {

	@Test
	public void theFreeShopsShowAsMarkersAndOneOpensItsShop() {
		click(tab(0), R.id.ID_BTN_FREE_QUAN);
		FragmentMianFeiShops shops = waitTop(FragmentMianFeiShops.class);
		ListView list = rows(shops, R.id.ID_LIST_VIEW, 2);
		// Counts shop rows only, with headers and footers subtracted: 5 adapter items with 1
		// header and 1 footer give 3 shops.
		final int count = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// Builds the first shop row, the one right after the headers, to read its name.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		String name = ((TextView) first.findViewById(R.id.ID_TXT_SHOP_NAME)).getText().toString();

		click(shops, R.id.ID_BTN_RIGHT);
		FragmentFreeMapShops map = waitTop(FragmentFreeMapShops.class);
		final ViewGroup frame = (ViewGroup) view(map, R.id.ID_LAYOUT_INFO);
		waitFor("a marker per shop and one for me", new Callable<Boolean>() {
			public Boolean call() {
				return frame.getChildAt(0) instanceof MapView
						&& ((MapView) frame.getChildAt(0)).getMap().getMarkers().size() == count + 1;
			}
		});
		BaiduMap baiduMap = ((MapView) frame.getChildAt(0)).getMap();
		List<Marker> markers = baiduMap.getMarkers();
		// The first marker is the user's own and is tagged with item index -1, so the shop markers
		// start at index 1, in list order.
		assertEquals(-1, markers.get(0).getExtraInfo().getInt("com.evritra.bi_ma_wen_android.item_index"));
		assertTrue(baiduMap.clickMarker(markers.get(1)));
		assertEquals(name, ((TextView) baiduMap.getInfoWindow().getView().findViewById(R.id.ID_TXT_SHOP_NAME)).getText().toString());
		// Tapping the info window opens the shop; idle runs the queued screen change before the
		// wait.
		baiduMap.getInfoWindow().click();
		idle();
		FragmentWashShopDetail detail = waitTop(FragmentWashShopDetail.class);
		assertEquals(name, text(detail, R.id.ID_TXT_TITLE));
	}
}
