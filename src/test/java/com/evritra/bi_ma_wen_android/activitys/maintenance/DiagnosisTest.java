package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

/** Self-diagnosis of my car, then the shops' quotes for the parts due. */
public class DiagnosisTest extends MaintenanceFlow {
	@Test
	public void diagnosisScoresMyCarAndShopsQuoteTheParts() {
		click(tab(1), R.id.ID_BTN_WHAT_DO);
		FragmentDiagnosisCar car = pickCar(waitTop(FragmentDiagnosisCar.class), "大众", "朗逸", "1.6L");
		click(car, R.id.ID_LAYOUT_LICENSE_TIME);
		pickDate(2013, 2);
		assertEquals("2013-03", text(car, R.id.ID_TXT_CAR_LICENSE_TIME));
		type(car, R.id.ID_EDIT_CRUN, "4500");
		click(car, R.id.ID_BTN_RIGHT);

		// at 4500 km the oil and its filter are due: 2 of the server's 10 parts, a score of 80
		FragmentDiagnosisResult result = waitTop(FragmentDiagnosisResult.class);
		clickRow(result, R.id.ID_LIST_PROJECT, "机油滤清器");
		elapse(6);
		assertTrue(text(result, R.id.ID_TXT_DIAG_1), text(result, R.id.ID_TXT_DIAG_1).contains("80%"));

		clickRow(result, R.id.ID_LIST_PROJECT, mActivity.getString(R.string.add_project));
		FragmentChoosePart choose = waitTop(FragmentChoosePart.class);
		clickRow(choose, R.id.ID_LIST_VIEW, "空气滤清器");
		click(choose, R.id.ID_BTN_RIGHT);
		click(waitTop(FragmentDiagnosisResult.class), R.id.ID_BTN_SEE_PRICE);

		// three maintenance shops service 大众; the nearest quotes 255+51+68 for the parts and 60 labour
		FragmentBaoJiaShops shops = waitTop(FragmentBaoJiaShops.class);
		waitText(shops, R.id.ID_TXT_PROJET_INFO, "机油、机油滤清器、空气滤清器");
		assertEquals("3" + mActivity.getString(R.string.project_shop_num), text(shops, R.id.ID_TXT_SHOP_NUM));
		AdapterView<?> list = (AdapterView<?>) view(shops, R.id.ID_LIST_VIEW);
		assertTrue(rowOf(list, "￥434") >= 0);
		assertEquals(rowOf(list, "人民广场精洗中心"), rowOf(list, "￥434"));
	}
}
