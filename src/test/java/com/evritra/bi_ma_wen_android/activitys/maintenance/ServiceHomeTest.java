package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanHome;

import org.junit.Test;

/** Jobs 5 (the service home) and 34 (the guarantee page). */
public class ServiceHomeTest extends MaintenanceFlow {
	@Test
	public void headerFollowsMyCarAndTheEntriesOpenTheirPages() {
		Fragment home = tab(1);
		assertEquals("添加我的爱车", text(home, R.id.ID_TXT_CHEPAI));
		click(home, R.id.ID_BTN_WHAT_DO);
		pickCar(waitTop(FragmentDiagnosisCar.class), "大众", "朗逸", "1.6L");
		assertEquals("大众2015款 1.6L 自动舒适版", text(home, R.id.ID_TXT_CHEXING));
		back();

		int[] entries = { R.id.ID_BTN_XIAO_UPKEEP, R.id.ID_BTN_DA_UPKEEP, R.id.ID_TXT_GENGDUO, R.id.ID_LAYOUT_PARTS,
				R.id.tv_shangmen };
		Class<?>[] pages = { FragmentMore.class, FragmentMore.class, FragmentMore.class, FragmentShaChe.class,
				FragmentXingbanHome.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			waitTop(pages[i].asSubclass(Fragment.class));
			back();
		}
	}

	@Test
	public void theGuaranteeOpensFromTheServiceHome() {
		click(tab(1), R.id.ID_TXT_BAOZHANG);
		waitTop(FragmentUpkeep.class);
	}
}
