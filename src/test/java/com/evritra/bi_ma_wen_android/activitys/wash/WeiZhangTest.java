package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.xingban.SelectAreaFragment;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class WeiZhangTest extends WashCardSteps {

	/** Logged in with my car 沪A12345 in 上海 (adding one is the car form's job), through the server's own command; returns my user id. */
	private int myCar() throws Exception {
		login();
		int uid = KernelManager._GetObject().getUserInfo().getUserId();
		server("/mobileV3/appjson.ashx?message=60002&brand_id=1&series_id=101&model_id=10101&engine_no=E1234&discode=SH&user_id=" + uid
				+ "&car_license=" + URLEncoder.encode("沪A12345", "UTF-8") + "&cityname=" + URLEncoder.encode("上海", "UTF-8"));
		return uid;
	}

	private void waitViolations(final FragmentWeiZhang wz) {
		waitFor("the violations", new Callable<Boolean>() {
			public Boolean call() {
				return text(wz, R.id.tv_cweizhang).equals("违章：2");
			}
		});
	}

	/** Picks 江苏 南京 as the page's city; returns the page shown again. */
	private FragmentWeiZhang pickNanJing(FragmentWeiZhang wz) {
		click(wz, R.id.tv_wzcity);
		SelectAreaFragment pick = waitTop(SelectAreaFragment.class);
		ListView areas = (ListView) view(pick, R.id.address_list);
		tapRow(areas, waitRow(areas, "江苏"));
		ListView cities = (ListView) view(pick, R.id.citys_list);
		tapRow(cities, waitRow(cities, "南京"));
		return waitTop(FragmentWeiZhang.class);
	}

	private void waitCitySaved(int uid) {
		final String carsOnServer = "/mobileV3/appjson.ashx?message=60001&user_id=" + uid;
		waitFor("the city saved", new Callable<Boolean>() {
			public Boolean call() {
				return server(carsOnServer).contains("南京");
			}
		});
	}

	@Test
	public void myCarsViolationsAndTheCityKeptForTheCar() throws Exception {
		int uid = myCar();
		FragmentWashHome home = (FragmentWashHome) tab(0);
		final ListView cars = (ListView) view(home, R.id.newwash_lv);
		clickIn(row(cars, waitRow(cars, "沪A12345")), R.id.rl_chaweizha);
		FragmentWeiZhang wz = waitTop(FragmentWeiZhang.class);
		waitViolations(wz);
		assertEquals("罚款：400", text(wz, R.id.tv_cfakuan));
		assertEquals("扣分：3", text(wz, R.id.tv_ckoufen));
		assertEquals("上海", text(wz, R.id.tv_wzcity));

		assertEquals("南京", text(pickNanJing(wz), R.id.tv_wzcity));
		// 南京 has none of them: the totals are its own, not 上海's
		waitText(wz, R.id.tv_cweizhang, "违章：0");
		assertEquals("罚款：0", text(wz, R.id.tv_cfakuan));
		mActivity.onBackPressed();
		waitTop(FragmentFunctionPage.class);
		// the app saves the city and reloads the home at once; once the server has it, the home shows it
		waitCitySaved(uid);
		tab(1);
		tab(0);
		waitFor("my car's new city", new Callable<Boolean>() {
			public Boolean call() {
				return cars.getAdapter().getCount() == 1 && "南京".equals(((MyCarInfo) cars.getAdapter().getItem(0)).getCity_name());
			}
		});
		clickIn(row(cars, 0), R.id.rl_chaweizha);
		assertEquals("南京", text(waitTop(FragmentWeiZhang.class), R.id.tv_wzcity));
	}

	@Test
	public void aRebuiltPageKeepsTheCarAndSavesItsCity() throws Exception {
		int uid = myCar();
		ListView cars = (ListView) view(tab(0), R.id.newwash_lv);
		clickIn(row(cars, waitRow(cars, "沪A12345")), R.id.rl_chaweizha);
		waitTop(FragmentWeiZhang.class);
		rebuild();
		FragmentWeiZhang wz = waitTop(FragmentWeiZhang.class);
		assertEquals("沪A12345", text(wz, R.id.tv_chepai));
		waitViolations(wz);
		pickNanJing(wz);
		mActivity.onBackPressed();
		waitCitySaved(uid);
	}
}
