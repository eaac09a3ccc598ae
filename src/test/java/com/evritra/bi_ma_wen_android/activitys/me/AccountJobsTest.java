package com.evritra.bi_ma_wen_android.activitys.me;

import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Helpers of the account job tests: the rows of 我的, list rows and toasts. */
public abstract class AccountJobsTest extends AppTest {
	/** Taps the row of 我的 with the given sub type (1003 我的车辆, 1007 上门服务地址, 1000 上门保养订单). */
	protected void meRow(int subType) {
		ListView list = (ListView) view(tab(2), R.id.ID_LIST_VIEW);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof RequestResult.ListItem && ((RequestResult.ListItem) item).getViewSubType() == subType) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + subType);
	}

	/** Waits until the list has a row at the position whose getItem passes, then taps it. */
	protected void tapRow(Fragment f, int listId, final int position) {
		final ListView list = (ListView) view(f, listId);
		waitFor("row " + position, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position
						&& list.getAdapter().getItemViewType(position) == 0;
			}
		});
		list.performItemClick(null, position, position);
		idle();
	}

	protected int rows(Fragment f, int listId) {
		return ((ListView) view(f, listId)).getAdapter().getCount();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
