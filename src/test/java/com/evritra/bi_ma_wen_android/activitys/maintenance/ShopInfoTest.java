/*
 * Walks the detail page of the nearest shop: its intro, photo list and big photo, comments and
 * certification. It then checks that the address row opens the map activity with one marker, and
 * that the phone row opens the dialer. Each sub-page is left with back, so the same detail
 * instance is reused. The second test rebuilds the screens on the quote list, the shop detail and
 * the comments page, and checks that each keeps its shop and reloads its data.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.ActivityShopMap;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBigPhoto;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentJianJie;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentShopPhotoList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/** A quoting shop's intro, photos, comments, certification, map and phone. */
public class ShopInfoTest extends MaintenanceFlow {
	@Test
	public void theShopsIntroPhotosCommentsCertificationMapAndPhone() {
		click(tab(1), R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, mActivity.getString(R.string.sha_che_2));
		clickRow(waitTop(FragmentBaoJiaShops.class), R.id.ID_LIST_VIEW, "人民广场精洗中心");
		final FragmentBaoJiaShopDetail detail = waitTop(FragmentBaoJiaShopDetail.class);

		clickRow(detail, R.id.ID_LIST_VIEW, mActivity.getString(R.string.shop_desc));
		waitText(waitTop(FragmentJianJie.class), R.id.ID_TXT_INTBO, "十年老店");
		back();

		AdapterView<?> list = (AdapterView<?>) view(detail, R.id.ID_LIST_VIEW);
		// The photo row is clicked by position 0 rather than by its text, with no row view passed.
		list.performItemClick(null, 0, 0);
		idle();
		final FragmentShopPhotoList photos = waitTop(FragmentShopPhotoList.class);
		// The photos load after the page opens, so the wait polls until the grid holds two items.
		waitFor("photos", new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) view(photos, R.id.ID_GRADVIEW)).getCount() == 2;
			}
		});
		AdapterView<?> grid = (AdapterView<?>) view(photos, R.id.ID_GRADVIEW);
		// Clicking position 1 of the two photos must show "1/2" on the big photo page.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		idle();
		assertEquals("1/2", text(waitTop(FragmentBigPhoto.class), R.id.ID_TXT_INFO));
		back();
		// The second back leaves the photo list as well, to return to the detail page.
		back();

		clickRow(detail, R.id.ID_LIST_VIEW, mActivity.getString(R.string.dian_ping));
		final AdapterView<?> comments = (AdapterView<?>) view(waitTop(FragmentShopComments.class), R.id.ID_LIST_VIEW);
		waitFor("the shop's comments", new Callable<Boolean>() {
			public Boolean call() {
				return comments.getCount() > 0;
			}
		});
		back();
		click(detail, R.id.ID_BTN_RIGHT);
		waitTop(FragmentApprove.class);
		back();

		clickRow(detail, R.id.ID_LIST_VIEW, "上海市黄浦区西藏中路268号");
		// Robolectric records a started activity but does not launch it, so the test builds
		// ActivityShopMap itself from the recorded intent.
		Intent map = shadowOf(mActivity).getNextStartedActivity();
		ActivityShopMap shopMap = Robolectric.buildActivity(ActivityShopMap.class, map).setup().get();
		// The map view is the first child of ID_LAYOUT_INFO; it must hold one marker at the shop's
		// position, within 1e-6 degrees.
		List<Marker> markers = ((MapView) ((ViewGroup) shopMap.findViewById(R.id.ID_LAYOUT_INFO)).getChildAt(0)).getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals(31.2304, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(121.4737, markers.get(0).getPosition().longitude, 1e-6);

		clickRow(detail, R.id.ID_LIST_VIEW, "021-63510001");
		// The phone row opens the dialer with a tel: address rather than placing a call.
		Intent dial = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63510001", dial.getDataString());
	}

	@Test
	public void aRebuiltShopListShopAndCommentsKeepTheirPartsAndShop() {
		click(tab(1), R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, mActivity.getString(R.string.sha_che_2));
		waitTop(FragmentBaoJiaShops.class);
		// Each rebuild recreates the screens on top, so every page is looked up again with waitTop
		// before it is used.
		rebuild();
		clickRow(waitTop(FragmentBaoJiaShops.class), R.id.ID_LIST_VIEW, "人民广场精洗中心");
		waitTop(FragmentBaoJiaShopDetail.class);
		rebuild();
		FragmentBaoJiaShopDetail detail = waitTop(FragmentBaoJiaShopDetail.class);
		assertEquals("人民广场精洗中心", text(detail, R.id.ID_TXT_TITLE));
		clickRow(detail, R.id.ID_LIST_VIEW, mActivity.getString(R.string.shop_desc));
		waitText(waitTop(FragmentJianJie.class), R.id.ID_TXT_INTBO, "十年老店");
		back();
		clickRow(detail, R.id.ID_LIST_VIEW, mActivity.getString(R.string.dian_ping));
		waitTop(FragmentShopComments.class);
		rebuild();
		// The comments list is taken from the rebuilt fragment, and must load again there.
		final AdapterView<?> comments = (AdapterView<?>) view(waitTop(FragmentShopComments.class), R.id.ID_LIST_VIEW);
		waitFor("the shop's comments", new Callable<Boolean>() {
			public Boolean call() {
				return comments.getCount() > 0;
			}
		});
	}
}
