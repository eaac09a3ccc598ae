/*
 * Follows the car-model picker chain, brand then series then model, from the add-car form. The
 * first test also checks the brand list's letter index and its touch overlay, and that the chosen
 * brand and model come back as text on the very same form instance. The second test rebuilds the
 * activity at each picker step and checks that the choice still reaches the form.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;

import org.junit.Test;

import java.util.concurrent.Callable;

public class BrandPickerTest extends AppTest {
	/** 我的 → 我的车辆 → 添加车辆 → brand (A-Z index) → series → model: the model comes back to the car form. */
	@Test
	public void chosenModelComesBackToTheCarForm() {
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "我的车辆");
		click(waitTop(FragmentNewCarList.class), R.id.rl_tianjia);
		FragmentAiChe car = waitTop(FragmentAiChe.class);
		click(car, R.id.ID_TXT_CAR_MODEL);

		FragmentBrand brand = waitTop(FragmentBrand.class);
		// the index holds "#" and the first letters of the server's brands; touching one shows it
		final ViewGroup index = (ViewGroup) view(brand, R.id.ID_VIEW_INDEX);
		waitFor("brands", new Callable<Boolean>() {
			public Boolean call() {
				// More than one child means the server's brands have arrived, since "#" alone is
				// there before them.
				return index.getChildCount() > 1;
			}
		});
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < index.getChildCount(); i++) {
			letters.append(((TextView) index.getChildAt(i)).getText());
		}
		// Seven entries: "#" plus the first letters of the server's brands, in order.
		assertEquals("#ABDFLX", letters.toString());
		// The index is given an explicit 20×500 layout so the touch below lands inside it; y=250
		// is half that height, and the expected "D" is the fourth of the seven entries.
		index.layout(0, 0, 20, 500);
		index.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 10, 250, 0));
		// The touched letter appears in the ID_TXT_INDEX overlay, which becomes visible.
		assertEquals("D", text(brand, R.id.ID_TXT_INDEX));
		assertEquals(View.VISIBLE, view(brand, R.id.ID_TXT_INDEX).getVisibility());

		clickRow(brand, R.id.ID_LIST_VIEW, "大众");
		clickRow(waitTop(FragmentSeries.class), R.id.ID_LIST_VIEW, "帕萨特");
		clickRow(waitTop(FragmentModel.class), R.id.ID_LIST_VIEW, "2015款 1.8TSI DSG尊荣版");
		// Fragment's equals is identity, so this asserts that the same form instance is back on
		// top, not a new one.
		assertEquals(car, waitTop(FragmentAiChe.class));
		// The form's text is the brand name, a space, then the model name.
		assertEquals("大众 2015款 1.8TSI DSG尊荣版", text(car, R.id.ID_TXT_CAR_MODEL));
	}

	@Test
	public void rebuiltPickersStillBringTheModelBackToTheCarForm() {
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "我的车辆");
		click(waitTop(FragmentNewCarList.class), R.id.rl_tianjia);
		click(waitTop(FragmentAiChe.class), R.id.ID_TXT_CAR_MODEL);
		waitTop(FragmentBrand.class);
		// Rebuilding at the brand, series and model steps each checks that the picker survives
		// recreation and can still return the model to the form.
		rebuild();
		clickRow(waitTop(FragmentBrand.class), R.id.ID_LIST_VIEW, "大众");
		waitTop(FragmentSeries.class);
		rebuild();
		clickRow(waitTop(FragmentSeries.class), R.id.ID_LIST_VIEW, "帕萨特");
		waitTop(FragmentModel.class);
		rebuild();
		clickRow(waitTop(FragmentModel.class), R.id.ID_LIST_VIEW, "2015款 1.8TSI DSG尊荣版");
		assertEquals("大众 2015款 1.8TSI DSG尊荣版", text(waitTop(FragmentAiChe.class), R.id.ID_TXT_CAR_MODEL));
	}
}
