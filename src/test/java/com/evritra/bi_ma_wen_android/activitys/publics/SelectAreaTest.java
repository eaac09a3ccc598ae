/*
 * Drives the car form's city picker end to end: after login it opens the car list from the third
 * tab and starts a new car. It then picks a province and one of its cities, and checks that the
 * same form shows the chosen city.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertEquals;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.xingban.SelectAreaFragment;

import org.junit.Test;

public class SelectAreaTest extends AppTest {
	/** 我的 → 我的车辆 → 添加车辆 → the car's city: a province, then one of its cities, back on the car form. */
	@Test
	public void provinceThenCityComeBackToTheCarForm() {
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "我的车辆");
		click(waitTop(FragmentNewCarList.class), R.id.rl_tianjia);
		FragmentAiChe car = waitTop(FragmentAiChe.class);
		// The new car form shows 上海 before any pick, so finding 宁波 later proves the choice came
		// back.
		assertEquals("上海", text(car, R.id.tv_cxdqwb));
		click(car, R.id.tv_cxdqwb);
		SelectAreaFragment area = waitTop(SelectAreaFragment.class);
		clickRow(area, R.id.address_list, "浙江");
		clickRow(area, R.id.citys_list, "宁波");
		// The picker must return to the very same form instance, not to a newly opened one.
		assertEquals(car, waitTop(FragmentAiChe.class));
		assertEquals("宁波", text(car, R.id.tv_cxdqwb));
	}
}
