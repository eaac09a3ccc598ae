/*
 * Exercises the car list reached from the account tab. The tests add a car with model, plate,
 * engine number and city, add a second car, edit its plate, move the default mark, delete the
 * first car, and check that the service and wash tabs follow. Plates are typed on the app's own
 * key grid through plate and key, which find a key by its label among ID_BTN_KEY_0 to
 * ID_BTN_KEY_64. waitRows and the other waits also require the list to be the top fragment, so
 * rows are never counted while a form is still showing. The remaining tests check the refusals for
 * a missing model or plate and for a plate already in use.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.DiscoverWeb;
import com.evritra.bi_ma_wen_android.activitys.xingban.SelectAreaFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

public class MyCarsTest extends AccountJobsTest {
	@Test
	public void addsEditsMakesDefaultAndDeletesCars() throws Exception {
		login();
		meRow(1003);
		final FragmentNewCarList list = waitTop(FragmentNewCarList.class);
		FragmentAiChe add = openAdd(list);
		pickFirstModel(add);
		plate(add, "沪", "A12345");
		type(add, R.id.tv_cxfdjh, "E1001");
		click(add, R.id.tv_cxdqwb);
		SelectAreaFragment area = waitTop(SelectAreaFragment.class);
		// Row 1 of the province list, then row 1 of the city list, gives the city asserted just
		// below.
		tapRow(area, R.id.address_list, 1);
		tapRow(area, R.id.citys_list, 1);
		waitTop(FragmentAiChe.class);
		assertEquals("苏州", text(add, R.id.tv_cxdqwb));
		click(add, R.id.tv_yhxy);
		String page = shadowOf((WebView) view(waitTop(DiscoverWeb.class), R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/Index.html", page);
		// AssetManager.open throws if the asset is missing, so this line also checks that
		// Index.html is packaged and not only that its URL was loaded.
		mActivity.getAssets().open("Index.html").close();
		// Popping the agreement page returns to the add form, which must be on top again before
		// save is clicked.
		mActivity.getSupportFragmentManager().popBackStack();
		waitTop(FragmentAiChe.class);
		click(add, R.id.ID_BTN_SAVE);
		waitRows(list, 1);
		assertEquals("沪A12345", rowText(list, 0, R.id.tv_chepaihao));
		// The first car saved gets the default mark.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_moren).getVisibility());

		// a second car, then edit its plate and make it the default
		add = openAdd(list);
		pickFirstModel(add);
		plate(add, "京", "B77777");
		click(add, R.id.ID_BTN_SAVE);
		waitRows(list, 2);
		tapRow(list, R.id.manage_car_list, 1);
		FragmentAiChe edit = waitTop(FragmentAiChe.class);
		click(edit, R.id.ID_EDIT_LICENSE);
		// The delete key removes the plate's last character ("京B77777" becomes "京B7777").
		// plate(null, "8") then types 8 without a province and presses OK, which gives "京B77778".
		click(edit, R.id.ID_BTN_DELETE);
		plate(edit, null, "8");
		// The edit form saves through tv_acbaocun, not through the add form's ID_BTN_SAVE.
		click(edit, R.id.tv_acbaocun);
		waitFor("edited plate", new Callable<Boolean>() {
			public Boolean call() {
				return list == top() && "京B77778".equals(rowText(list, 1, R.id.tv_chepaihao));
			}
		});
		tapRow(list, R.id.manage_car_list, 1);
		click(waitTop(FragmentAiChe.class), R.id.rl_smoren);
		waitFor("default moved", new Callable<Boolean>() {
			public Boolean call() {
				// The mark must move: row 1 shows it and row 0 no longer does.
				return list == top() && rows(list, R.id.manage_car_list) == 2
						&& row(list, 1).findViewById(R.id.tv_moren).getVisibility() == View.VISIBLE
						&& row(list, 0).findViewById(R.id.tv_moren).getVisibility() != View.VISIBLE;
			}
		});
		assertEquals("设置成功", toast());

		// delete the first car (saved with its city)
		tapRow(list, R.id.manage_car_list, 0);
		FragmentAiChe first = waitTop(FragmentAiChe.class);
		// The edit form reloads the city that was saved with the first car.
		assertEquals("苏州", text(first, R.id.tv_cxdqwb));
		click(first, R.id.rl_del);
		// Deleting asks for confirmation; only the positive answer removes the row.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		waitRows(list, 1);
		assertEquals("京B77778", rowText(list, 0, R.id.tv_chepaihao));

		// the home tabs follow: the service header shows the default car, the wash home lists it
		mActivity.getSupportFragmentManager().popBackStack();
		final Fragment service = tab(1);
		// After the delete, the remaining car is the default, and the service tab's header shows
		// it.
		assertEquals("京B77778", text(service, R.id.ID_TXT_CHEPAI));
		final Fragment wash = tab(0);
		waitFor("wash home cars", new Callable<Boolean>() {
			public Boolean call() {
				ListView cars = (ListView) view(wash, R.id.newwash_lv);
				// One car is left, so the wash tab's car list has exactly one entry.
				return cars.getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void refusesACarWithoutModelOrPlate() {
		login();
		meRow(1003);
		FragmentNewCarList list = waitTop(FragmentNewCarList.class);
		FragmentAiChe add = openAdd(list);
		click(add, R.id.ID_BTN_SAVE);
		// With nothing filled in, the missing-model toast comes first; the missing-plate toast
		// appears only once a model is set. Each toast must match its string resource.
		assertEquals(mActivity.getString(R.string.model_null), toast());
		pickFirstModel(add);
		click(add, R.id.ID_BTN_SAVE);
		assertEquals(mActivity.getString(R.string.null_lisence), toast());
		// After both refusals the add form is still on top.
		assertTrue(add == top());
	}

	@Test
	public void aPlateAlreadyUsedIsRefusedAndTheFormStays() {
		login();
		meRow(1003);
		FragmentNewCarList list = waitTop(FragmentNewCarList.class);
		// The same plate is saved twice. Only the first round waits for its row, because the
		// second save is refused and the form stays open.
		for (int n = 1; n <= 2; n++) {
			final FragmentAiChe add = openAdd(list);
			pickFirstModel(add);
			plate(add, "沪", "A12345");
			click(add, R.id.ID_BTN_SAVE);
			if (n == 1) {
				waitRows(list, 1);
			}
		}
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "车辆添加失败，请检查网络".equals(toast());
			}
		});
		assertTrue(top() instanceof FragmentAiChe);
		// The immediate pop lets the list's rows be counted on the next line without a wait.
		mActivity.getSupportFragmentManager().popBackStackImmediate();
		// The refused duplicate added no row.
		assertEquals(1, rows(list, R.id.manage_car_list));
	}

	private FragmentAiChe openAdd(FragmentNewCarList list) {
		click(list, R.id.rl_tianjia);
		return waitTop(FragmentAiChe.class);
	}

	/** Types the plate on the app's plate keyboard: the province key, then the letters and digits. */
	private void plate(FragmentAiChe f, String province, String rest) {
		// A null province skips opening the keyboard and the province key; the edit path uses this
		// because its keyboard is already open.
		if (province != null) {
			click(f, R.id.ID_EDIT_LICENSE);
			key(f, province);
		}
		for (char c : rest.toCharArray()) {
			key(f, String.valueOf(c));
		}
		click(f, R.id.ID_BTN_OK);
	}

	private void key(Fragment f, String label) {
		// Scans the 65 key ids and clicks the first one whose text equals the label; if none
		// matches, the test fails with the missing label.
		for (int i = 0; i < 65; i++) {
			int id = mActivity.getResources().getIdentifier("ID_BTN_KEY_" + i, "id", mActivity.getPackageName());
			if (label.equals(text(f, id))) {
				click(f, id);
				return;
			}
		}
		throw new AssertionError("no key " + label);
	}

	private void waitRows(final FragmentNewCarList list, final int n) {
		waitFor(n + " cars", new Callable<Boolean>() {
			public Boolean call() {
				// Checking top() first keeps a count from the list behind an open form from ending
				// the wait early.
				return list == top() && rows(list, R.id.manage_car_list) == n;
			}
		});
	}

	private View row(FragmentNewCarList list, int i) {
		return row((ListView) view(list, R.id.manage_car_list), i);
	}

	private String rowText(FragmentNewCarList list, int i, int id) {
		// The row's view is cast to TextView; an id without a TextView in that row would fail
		// here.
		return ((android.widget.TextView) row(list, i).findViewById(id)).getText().toString();
	}
}
