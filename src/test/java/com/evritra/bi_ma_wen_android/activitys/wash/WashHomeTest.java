/*
 * One test of the wash home tab. After login it checks the "我的车辆" header, then saves a car with a
 * fresh plate through the car form. It expects that car as the list's first row, with its plate
 * and a model starting with "奥迪 ". It then checks that the free and discount buttons open their
 * shop lists.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

public class WashHomeTest extends WashSteps {

	@Test
	public void showsMyCarsFromTheServerAndOpensTheWashLists() {
		login();
		FragmentWashHome home = (FragmentWashHome) tab(0);
		assertEquals("我的车辆", text(home, R.id.tv_mycar));
		String license = plate();
		click(home, R.id.rl_tianjia);
		saveCar(license);
		waitTop(com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage.class);
		// rows waits for at least one car row. Row 0 is then built straight from the adapter
		// without a convert view.
		ListView cars = rows(home, R.id.newwash_lv, 1);
		View row = cars.getAdapter().getView(0, null, cars);
		assertEquals(license, ((TextView) row.findViewById(R.id.tv_chepaihao)).getText().toString());
		assertEquals(true, ((TextView) row.findViewById(R.id.tv_chexing)).getText().toString().startsWith("奥迪 "));

		click(home, R.id.ID_BTN_FREE_QUAN);
		rows(waitTop(FragmentMianFeiShops.class), R.id.ID_LIST_VIEW, 1);
		// Going back and idling returns the home to the top before the discount button is clicked.
		mActivity.onBackPressed();
		idle();
		click(home, R.id.ID_BTN_ZHEKOU_QUAN);
		waitTop(FragmentZheKouList.class);
	}
}
