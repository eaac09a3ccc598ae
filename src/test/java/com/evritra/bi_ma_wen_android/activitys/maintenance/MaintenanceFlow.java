package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentModel;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentSeries;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Helpers of the maintenance job tests: texts of a row, the car picker, the date dialog, the clock. */
public abstract class MaintenanceFlow extends AppTest {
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

	/** From a page with the car-model row: brand, series and model pickers, back to that page. */
	protected <T extends Fragment> T pickCar(T page, String brand, String series, String model) {
		click(page, R.id.ID_LAYOUT_CARMODEL);
		clickRow(waitTop(FragmentBrand.class), R.id.ID_LIST_VIEW, brand);
		clickRow(waitTop(FragmentSeries.class), R.id.ID_LIST_VIEW, series);
		clickRow(waitTop(FragmentModel.class), R.id.ID_LIST_VIEW, model);
		return (T) waitTop(page.getClass());
	}

	/** Sets the date of the date dialog just opened and confirms it. */
	protected static void pickDate(int year, int month) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Lets the main looper's clock run (timers, delayed posts). */
	protected static void elapse(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
