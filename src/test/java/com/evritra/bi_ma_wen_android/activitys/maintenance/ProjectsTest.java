/*
 * Checks that the project pages of the service tab lead to shops' quotes. Three projects chosen
 * across two categories get a quote list that names them, with four shops. A project without a
 * part opens the request page instead. The nearest shop's rear brake-pad quote opens that shop's
 * detail page, which lists the pads.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;

import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

/** Projects by category and brake pads, each to the shops' quotes. */
public class ProjectsTest extends MaintenanceFlow {
	@Test
	public void projectsOfACategoryGetQuotesAndAProjectWithoutPartARequest() {
		click(tab(1), R.id.ID_BTN_DA_UPKEEP);
		FragmentMore more = waitTop(FragmentMore.class);
		// 大保养 is the chosen category: its projects are listed
		clickRow(more, R.id.ID_LIST_PROJECT, "更换火花塞");
		clickRow(more, R.id.ID_LIST_PROJECT, "更换防冻液");
		clickRow(more, R.id.ID_LIST_CLASS, "易损件");
		clickRow(more, R.id.ID_LIST_PROJECT, "更换雨刮片");
		click(more, R.id.ID_BTN_RIGHT);
		FragmentBaoJiaShops shops = waitTop(FragmentBaoJiaShops.class);
		waitText(shops, R.id.ID_TXT_PROJET_INFO, "火花塞、防冻液、雨刮片");
		assertEquals("4" + mActivity.getString(R.string.project_shop_num), text(shops, R.id.ID_TXT_SHOP_NUM));

		// Back returns to the same FragmentMore, which the rest of the test keeps using.
		back();
		clickRow(more, R.id.ID_LIST_PROJECT, "钣金喷漆");
		click(more, R.id.ID_BTN_RIGHT);
		waitTop(FragmentPublishDesire.class);
	}

	@Test
	public void rearBrakePadsGetTheShopsQuotes() {
		click(tab(1), R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, mActivity.getString(R.string.sha_che_2));
		FragmentBaoJiaShops shops = waitTop(FragmentBaoJiaShops.class);
		waitText(shops, R.id.ID_TXT_PROJET_INFO, "后刹车片");
		// the nearest shop: 320 x 0.85 for the pads and 60 labour
		clickRow(shops, R.id.ID_LIST_VIEW, "￥332");
		FragmentBaoJiaShopDetail detail = waitTop(FragmentBaoJiaShopDetail.class);
		clickRow(detail, R.id.ID_LIST_VIEW, "后刹车片");
	}
}
