package com.evritra.bi_ma_wen_android.activitys.wash;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;

import java.util.concurrent.Callable;

/** Steps the wash tests share: list rows, the car form. */
public abstract class WashSteps extends AppTest {

	/** Waits until the list holds at least n rows of the given view type (-1: any) and returns the list. */
	protected ListView rows(final Fragment f, int id, final int n) {
		final ListView list = (ListView) view(f, id);
		waitFor("rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
		return list;
	}

	/** Fills the car form with the first model and the licence and saves it. */
	protected void saveCar(String license) {
		FragmentAiChe form = waitTop(FragmentAiChe.class);
		pickFirstModel(form);
		type(form, R.id.ID_EDIT_LICENSE, license);
		click(form, R.id.ID_BTN_SAVE);
	}

	protected static String plate() {
		return "沪A" + newPhone().substring(6);
	}

}
