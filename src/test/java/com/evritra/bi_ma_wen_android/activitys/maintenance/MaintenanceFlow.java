package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentModel;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentSeries;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers of the maintenance job tests: list rows by their text, the car picker, dialogs. */
public abstract class MaintenanceFlow extends AppTest {
	/** Waits until a row of the list shows the text, then taps it. */
	protected void row(Fragment f, int listId, final String text) {
		final AdapterView<?> list = (AdapterView<?>) view(f, listId);
		final int[] pos = { -1 };
		waitFor("row " + text, new Callable<Boolean>() {
			public Boolean call() {
				pos[0] = find(list, text);
				return pos[0] >= 0;
			}
		});
		list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], list.getAdapter().getItemId(pos[0]));
		idle();
	}

	/** The position of the first row of the list with a text view showing the text (else containing it), or -1. */
	protected static int find(AdapterView<?> list, String text) {
		for (boolean exact : new boolean[] { true, false }) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (shows(list.getAdapter().getView(i, null, list), text, exact)) {
					return i;
				}
			}
		}
		return -1;
	}

	protected static boolean shows(View v, String text, boolean exact) {
		if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString();
			return exact ? s.equals(text) : s.contains(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text, exact)) {
					return true;
				}
			}
		}
		return false;
	}

	/** All texts shown under the view, one a line. */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Waits until the view shows the text. */
	protected void waitText(final Fragment f, final int id, final String text) {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text(f, id).contains(text);
			}
		});
	}

	/** From a page with the car-model row: brand, series and model pickers, back to that page. */
	protected <T extends Fragment> T pickCar(T page, String brand, String series, String model) {
		click(page, R.id.ID_LAYOUT_CARMODEL);
		row(waitTop(FragmentBrand.class), R.id.ID_LIST_VIEW, brand);
		row(waitTop(FragmentSeries.class), R.id.ID_LIST_VIEW, series);
		row(waitTop(FragmentModel.class), R.id.ID_LIST_VIEW, model);
		return (T) waitTop(page.getClass());
	}

	/** Sets the date of the date dialog just opened and confirms it. */
	protected static void pickDate(int year, int month) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits until the page's loading dialog is gone, then goes back. */
	protected void back() {
		waitFor("loaded", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		mActivity.getSupportFragmentManager().popBackStackImmediate();
		idle();
	}

	/** Lets the main looper's clock run (timers, delayed posts). */
	protected static void elapse(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
