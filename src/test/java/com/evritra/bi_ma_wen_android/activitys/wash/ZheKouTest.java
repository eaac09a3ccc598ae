/*
 * Tests of the discount shop list and its map, using the test server's offers around a mocked
 * location. The helpers read the list: column collects one view's text from each data row, numbers
 * parses those texts, ascending checks their order, and shows waits for an exact number of data
 * rows. The first test walks through sorting by price, the wash-type filter, picking the whole
 * city with paging through the footer, and the seven-seat filter. The map tests check one marker
 * per offer plus one for the user, opening an offer from a marker's window, and a leftover marker
 * and window once the seven-seat filter leaves no shop near.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ZheKouTest extends WashSteps {

	private List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// The bounds skip header views at the start and footer views at the end. Each row view is
		// built fresh through getView with no convert view.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private List<Double> numbers(List<String> texts) {
		List<Double> out = new ArrayList<Double>();
		for (String s : texts) {
			// Everything but digits and dots is stripped, so "1.2km" gives 1.2 and "￥13" gives
			// 13.0. A text with no digits leaves an empty string, which Double.valueOf rejects
			// with an exception.
			out.add(Double.valueOf(s.replaceAll("[^0-9.]", "")));
		}
		return out;
	}

	private boolean ascending(List<Double> v) {
		for (int i = 1; i < v.size(); i++) {
			// Equal neighbours pass, and an empty or one-element list counts as ascending.
			if (v.get(i - 1) > v.get(i)) {
				return false;
			}
		}
		return true;
	}

	/** Waits until the list shows exactly n shops. */
	private ListView shows(FragmentZheKouList f, final int n) {
		final ListView list = (ListView) view(f, R.id.ID_LIST_VIEW);
		waitFor(n + " shops", new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, so the wait also ends when a list shrinks to n, as
				// filters do here.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		return list;
	}

	private FragmentZheKouList openZheKou() {
		click(tab(0), R.id.ID_BTN_ZHEKOU_QUAN);
		return waitTop(FragmentZheKouList.class);
	}

	@Test
	public void listsDiscountShopsBySortWashTypeDistrictPagesAndSeats() {
		FragmentZheKouList zheKou = openZheKou();
		// five seats near 人民广场 (5 km): the 8 offers of 4 shops, nearest first
		ListView list = shows(zheKou, 8);
		assertEquals("人民广场精洗中心", column(list, R.id.ID_TXT_SHOP_NAME).get(0));
		// The distance column must not decrease from row to row, matching the nearest-first order.
		assertTrue(ascending(numbers(column(list, R.id.ID_TXT_CRUN))));

		click(zheKou, R.id.ID_BTN_SORT);
		click(zheKou, R.id.ID_TXT_SORT_PRICE);
		shows(zheKou, 8);
		// After the price sort, all 8 offers' prices rise from ￥13 to ￥40.
		assertEquals(Arrays.asList(13.0, 17.0, 20.0, 23.0, 27.0, 30.0, 37.0, 40.0), numbers(column(list, R.id.ID_NEW_SCORE)));

		click(zheKou, R.id.ID_BTN_FUWU);
		click(zheKou, R.id.ID_TXT_SORT_JINGXI);
		shows(zheKou, 4);
		assertEquals(Arrays.asList("精洗", "精洗", "精洗", "精洗"), column(list, R.id.ID_TXT_FUN));
		click(zheKou, R.id.ID_BTN_FUWU);
		click(zheKou, R.id.ID_TXT_SORT_QUAN);
		shows(zheKou, 8);

		// the whole city: 12 offers, 10 a page; the footer loads the rest
		click(zheKou, R.id.ID_BTN_AREA);
		FragmentDistrict district = waitTop(FragmentDistrict.class);
		ListView districts = rows(district, R.id.ID_LIST_VIEW, 4);
		// Row 1 of the district picker selects the whole city, after which the area button reads
		// 上海.
		tapRow(districts, 1);
		waitTop(FragmentZheKouList.class);
		assertEquals("上海", text(zheKou, R.id.ID_BTN_AREA));
		shows(zheKou, 10);
		// The first page shows 10 of the 12 offers. The adapter's last item is the footer, and
		// clicking it loads the remaining 2.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertTrue(footer.performClick());
		shows(zheKou, 12);
		// a wash type picked after the second page lists that type from its first page
		click(zheKou, R.id.ID_BTN_FUWU);
		click(zheKou, R.id.ID_TXT_SORT_JINGXI);
		// After the second page, filtering on 精洗 gives all 6 of that type, which shows the filter
		// starts again from the first page.
		shows(zheKou, 6);
		assertEquals(Collections.nCopies(6, "精洗"), column(list, R.id.ID_TXT_FUN));
		click(zheKou, R.id.ID_BTN_FUWU);
		click(zheKou, R.id.ID_TXT_SORT_QUAN);
		shows(zheKou, 10);

		click(zheKou, R.id.ID_BTN_SEVEN_SEATS);
		// With the seven-seat filter on, only the two offers named below remain.
		shows(zheKou, 2);
		assertEquals(Arrays.asList("人民广场精洗中心", "五角场养车馆"), column(list, R.id.ID_TXT_SHOP_NAME));
	}

	@Test
	public void theDiscountMapShowsAMarkerPerShopAndOneOpensItsOffer() {
		FragmentZheKouList zheKou = openZheKou();
		shows(zheKou, 8);
		click(zheKou, R.id.ID_BTN_RIGHT);
		FragmentZheKouMapShops map = waitTop(FragmentZheKouMapShops.class);
		final ViewGroup frame = (ViewGroup) view(map, R.id.ID_LAYOUT_INFO);
		waitFor("a marker per offer and one for me", new Callable<Boolean>() {
			public Boolean call() {
				// The MapView sits as child 0 of the frame once the map is built. The 9 markers
				// are the 8 offers plus one for the user's own position.
				return frame.getChildAt(0) instanceof MapView && ((MapView) frame.getChildAt(0)).getMap().getMarkers().size() == 9;
			}
		});
		BaiduMap baiduMap = ((MapView) frame.getChildAt(0)).getMap();
		// the map lists by price: the cheapest offer nearby is 中山公园's 普洗 (￥18, ￥13 with the app's 5 off)
		assertTrue(baiduMap.clickMarker(baiduMap.getMarkers().get(1)));
		assertEquals("中山公园洗车坊", ((TextView) baiduMap.getInfoWindow().getView().findViewById(R.id.ID_TXT_SHOP_NAME)).getText().toString());
		baiduMap.getInfoWindow().click();
		idle();
		FragmentWashShopDetail detail = waitTop(FragmentWashShopDetail.class);
		assertEquals("中山公园洗车坊", text(detail, R.id.ID_TXT_TITLE));
		final View buy = view(detail, R.id.ID_BTN_BUY);
		waitFor("the offer", new Callable<Boolean>() {
			public Boolean call() {
				return buy.isShown() && buy.isEnabled();
			}
		});
		// The detail's price must start with ￥13, the app's ￥5 off the ￥18 price.
		assertTrue(text(detail, R.id.ID_TXT_PRICE).startsWith("￥13"));
	}

	@Test
	public void aMarkerAndItsWindowLeftOverOpenNothingOnceNoSevenSeatShopIsNear() {
		// at 徐家汇 the nearest seven-seat offer (人民广场) is more than 5 km away
		LocationClient.setMockLocation(31.1880, 121.4370, "上海市", "徐汇区", "上海市徐汇区漕溪北路1号");
		try {
			FragmentZheKouList zheKou = openZheKou();
			waitLoaded();
			click(zheKou, R.id.ID_BTN_RIGHT);
			FragmentZheKouMapShops map = waitTop(FragmentZheKouMapShops.class);
			final ViewGroup frame = (ViewGroup) view(map, R.id.ID_LAYOUT_INFO);
			waitFor("markers", new Callable<Boolean>() {
				public Boolean call() {
					return frame.getChildAt(0) instanceof MapView && ((MapView) frame.getChildAt(0)).getMap().getMarkers().size() > 1;
				}
			});
			BaiduMap baiduMap = ((MapView) frame.getChildAt(0)).getMap();
			Marker shop = baiduMap.getMarkers().get(1);
			assertTrue(baiduMap.clickMarker(shop));
			// A marker is clicked first so that its info window is open. Then the seven-seat
			// filter leaves no shop in range, the empty notice shows, the old marker no longer
			// responds, and clicking the leftover window must leave the map on top.
			click(map, R.id.ID_BTN_SEVEN_SEATS);
			waitLoaded();
			assertEquals(View.VISIBLE, view(map, R.id.ID_TXT_INFO_NULL).getVisibility());
			assertFalse(baiduMap.clickMarker(shop));
			baiduMap.getInfoWindow().click();
			idle();
			assertTrue(top() == map);
		} finally {
			LocationClient.setMockLocation(31.2304, 121.4737, "上海市", "黄浦区", "上海市黄浦区人民大道200号");
		}
	}
}
