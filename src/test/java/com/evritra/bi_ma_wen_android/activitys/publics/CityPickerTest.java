/*
 * Checks two uses of the city and district pickers. From the service-address form, FragmentCity
 * then FragmentDistrict write the chosen area back into the same form. In the free-wash shop list,
 * FragmentDistrict works as a filter that leaves only the chosen district's shops.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentMianFeiShops;
import com.evritra.bi_ma_wen_android.activitys.xingban.AddressGuanLi;
import com.evritra.bi_ma_wen_android.activitys.xingban.ShangMenAddress;

import org.junit.Test;

import java.util.concurrent.Callable;

public class CityPickerTest extends AppTest {
	/** 我的 → 上门服务地址 → add: city, then a district of that city, come back to the address form. */
	@Test
	public void cityThenDistrictComeBackToTheAddressForm() {
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "上门服务地址");
		click(waitTop(AddressGuanLi.class), R.id.ll_tjcl);
		ShangMenAddress form = waitTop(ShangMenAddress.class);
		click(form, R.id.ll_chaddress);
		clickRow(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW, "杭州");
		FragmentDistrict district = waitTop(FragmentDistrict.class);
		// The district page's title is the city chosen on the previous page.
		assertEquals("杭州", text(district, R.id.ID_TXT_TITLE));
		clickRow(district, R.id.ID_LIST_VIEW, "西湖区");
		// The same form instance must come back, with the city and district joined without a
		// space.
		assertEquals(form, waitTop(ShangMenAddress.class));
		assertEquals("杭州西湖区", text(form, R.id.tv_dzxq));
	}

	/** 洗车 → free wash → area: the district filter keeps only that district's shops. */
	@Test
	public void districtFilterOfTheFreeWashList() {
		click(tab(0), R.id.ID_BTN_FREE_QUAN);
		final FragmentMianFeiShops list = waitTop(FragmentMianFeiShops.class);
		waitFor("shops", new Callable<Boolean>() {
			public Boolean call() {
				// rowOf returns a negative value when the text is absent, so this waits until the
				// shop list contains this shop.
				return rowOf((ListView) view(list, R.id.ID_LIST_VIEW), "中山公园洗车坊") >= 0;
			}
		});
		click(list, R.id.ID_BTN_AREA);
		final FragmentDistrict district = waitTop(FragmentDistrict.class);
		waitFor("districts", new Callable<Boolean>() {
			public Boolean call() {
				// The district list must reach 静安区 at row 3. The next line checks that row 0 is
				// 我附近.
				return rowOf((ListView) view(district, R.id.ID_LIST_VIEW), "静安区") == 3;
			}
		});
		assertEquals(0, rowOf((ListView) view(district, R.id.ID_LIST_VIEW), "我附近"));
		clickRow(district, R.id.ID_LIST_VIEW, "静安区");
		waitTop(FragmentMianFeiShops.class);
		waitFor("静安区 only", new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) view(list, R.id.ID_LIST_VIEW);
				// After filtering, the shop outside 静安区 is gone and the 静安区 shop is still listed.
				return rowOf(rows, "中山公园洗车坊") < 0 && rowOf(rows, "静安寺汽车美容") >= 0;
			}
		});
		// The area button now shows the district chosen.
		assertEquals("静安区", text(list, R.id.ID_BTN_AREA));
	}
}
