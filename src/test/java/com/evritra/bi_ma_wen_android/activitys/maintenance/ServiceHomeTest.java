/*
 * Checks the service tab's header and entries. The car-model line follows the car picked on the
 * diagnosis page, and each entry opens its own page. After a login and two cars added on the
 * server, the header shows the first car, and quotes are asked for that car. Picking the other car
 * in the car list switches both the header and the quoted car.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The service home and the guarantee page. */
public class ServiceHomeTest extends MaintenanceFlow {
	@Test
	public void headerFollowsMyCarAndTheEntriesOpenTheirPages() {
		Fragment home = tab(1);
		assertEquals("添加我的爱车", text(home, R.id.ID_TXT_CHEPAI));
		click(home, R.id.ID_BTN_WHAT_DO);
		pickCar(waitTop(FragmentDiagnosisCar.class), "大众", "朗逸", "1.6L");
		assertEquals("大众2015款 1.6L 自动舒适版", text(home, R.id.ID_TXT_CHEXING));
		back();

		// entries and pages are parallel arrays: entry i must open pages[i], so both change
		// together.
		int[] entries = { R.id.ID_BTN_XIAO_UPKEEP, R.id.ID_BTN_DA_UPKEEP, R.id.ID_TXT_GENGDUO, R.id.ID_LAYOUT_PARTS,
				R.id.tv_shangmen };
		Class<?>[] pages = { FragmentMore.class, FragmentMore.class, FragmentMore.class, FragmentShaChe.class,
				FragmentXingbanHome.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			// asSubclass gives waitTop a Fragment class and throws if a listed page is not one.
			waitTop(pages[i].asSubclass(Fragment.class));
			back();
		}

		// a user with cars on the server logs in: the header shows the default car, and the quotes
		// are asked for the car that the header shows
		login();
		int uid = KernelManager._GetObject().getUserInfo().getUserId();
		// Two cars are added straight on the server for the logged-in user; the header must then
		// show the first plate.
		server("/mobileV3/appjson.ashx?message=60002&brand_id=4&series_id=401&model_id=40101&car_license=A11111&user_id=" + uid);
		server("/mobileV3/appjson.ashx?message=60002&brand_id=2&series_id=201&model_id=20101&car_license=A22222&user_id=" + uid);
		final Fragment service = tab(1);
		waitFor("the default car", new Callable<Boolean>() {
			public Boolean call() {
				return "A11111".equals(text(service, R.id.ID_TXT_CHEPAI));
			}
		});
		// The first two characters of the quote page's title are compared with the brand of the
		// header's car.
		assertEquals("丰田", quotedCar(service));
		click(service, R.id.ID_LAYOUT_AICHE);
		// Picking the second plate in the car list returns to the home, whose header and quotes
		// must then follow that car.
		clickRow(waitTop(FragmentNewCarList.class), R.id.manage_car_list, "A22222");
		waitTop(FragmentFunctionPage.class);
		assertEquals("A22222", text(service, R.id.ID_TXT_CHEPAI));
		assertEquals("本田", quotedCar(service));
	}

	/** The brand that the rear brake pads' quotes are asked for, from the service home. */
	private String quotedCar(Fragment home) {
		click(home, R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, mActivity.getString(R.string.sha_che_2));
		FragmentBaoJiaShops shops = waitTop(FragmentBaoJiaShops.class);
		waitText(shops, R.id.ID_TXT_PROJET_INFO, "后刹车片");
		String car = text(shops, R.id.ID_TXT_PROJECTS_TITLE);
		// Two backs leave the quote page and the brake-pad page, so the caller is on the home
		// again.
		back();
		back();
		return car.substring(0, 2);
	}

	@Test
	public void theGuaranteeOpensFromTheServiceHome() {
		click(tab(1), R.id.ID_TXT_BAOZHANG);
		waitTop(FragmentUpkeep.class);
	}
}
