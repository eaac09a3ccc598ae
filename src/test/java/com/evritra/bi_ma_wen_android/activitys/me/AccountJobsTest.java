package com.evritra.bi_ma_wen_android.activitys.me;

import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;

/** Helpers of the account job tests: the rows of 我的 and the row count of a list. */
public abstract class AccountJobsTest extends AppTest {
	/** Taps the row of 我的 with the given sub type (1003 我的车辆, 1007 上门服务地址, 1000 上门保养订单). */
	protected void meRow(int subType) {
		ListView list = (ListView) view(tab(2), R.id.ID_LIST_VIEW);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof RequestResult.ListItem && ((RequestResult.ListItem) item).getViewSubType() == subType) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + subType);
	}

	protected int rows(Fragment f, int listId) {
		return ((ListView) view(f, listId)).getAdapter().getCount();
	}
}
