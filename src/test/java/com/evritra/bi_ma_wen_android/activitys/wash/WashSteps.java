package com.evritra.bi_ma_wen_android.activitys.wash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentModel;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentSeries;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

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

	/** Taps the row at the adapter position (headers counted) as the user would. */
	protected void tapRow(ListView list, int position) {
		Adapter a = list.getAdapter();
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
		idle();
	}

	/** Picks the first brand, series and model that are listed. */
	protected void pickFirstModel(FragmentAiChe form) {
		click(form, R.id.ID_TXT_CAR_MODEL);
		tapFirstLoaded(waitTop(FragmentBrand.class));
		tapFirstLoaded(waitTop(FragmentSeries.class));
		tapFirstLoaded(waitTop(FragmentModel.class));
		waitTop(FragmentAiChe.class);
	}

	private void tapFirstLoaded(Fragment f) {
		final ListView list = (ListView) view(f, R.id.ID_LIST_VIEW);
		waitFor("a loaded row", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& list.getAdapter().getItemViewType(0) == 0;
			}
		});
		tapRow(list, 0);
	}

	/** Fills the car form with the first model and the licence and saves it. */
	protected void saveCar(String license) {
		FragmentAiChe form = waitTop(FragmentAiChe.class);
		pickFirstModel(form);
		type(form, R.id.ID_EDIT_LICENSE, license);
		click(form, R.id.ID_BTN_SAVE);
	}

	/** Waits for an alert (not a progress dialog) to show and returns its message. */
	protected String alert() {
		waitFor("an alert", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static String plate() {
		return "沪A" + newPhone().substring(6);
	}

}
