/*
 * Covers the car of the on-site home. With no car, tapping the car field opens the add-car form,
 * and the home then shows brand, series and model joined without separators. With a car, the tap
 * opens the car list, where a newly added car is chosen by its plate and replaces the shown one.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The car of the on-site service: add one (FragmentAiChe), or choose one of mine (FragmentNewCarList). */
public class XingbanCarTest extends XingbanBase {

	@Test
	public void addsACarThenChoosesAnotherOfMyCars() {
		login();
		click(tab(1), R.id.tv_shangmen);
		final FragmentXingbanHome home = openHome();
		click(home, R.id.ID_TXT_CAR_MODEL);
		fillAiChe("沪A12345", "大众", "朗逸", "2015款 1.6L 自动舒适版");
		waitFor("the new car", new Callable<Boolean>() {
			public Boolean call() {
				return top() == home && "大众朗逸2015款 1.6L 自动舒适版".equals(carText(home));
			}
		});

		click(home, R.id.ID_TXT_CAR_MODEL);
		FragmentNewCarList cars = waitTop(FragmentNewCarList.class);
		click(cars, R.id.rl_tianjia);
		fillAiChe("沪B54321", "丰田", "卡罗拉", "2014款 1.6L CVT GL");
		clickRow(waitTop(FragmentNewCarList.class), R.id.manage_car_list, "沪B54321");
		waitTop(FragmentXingbanHome.class);
		assertEquals("丰田卡罗拉2014款 1.6L CVT GL", carText(home));
	}
}
