/*
 * Shared steps for the on-site service tests, built on the AppTest helpers. orderForm() logs in,
 * opens the on-site home, adds a car through fillAiChe() and reaches the maintenance order form;
 * newAddress() and pickTomorrow() then fill that form's address and time. Each step clicks, then
 * waits for the next page class on top before touching it, so a caller must start each helper on
 * the page it expects. started() turns an activity launch recorded by Robolectric into a live
 * activity.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentCity;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentDistrict;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentModel;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentSeries;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Helpers of the on-site service tests: laid-out lists, started activities, the add-car form, the order form. */
public abstract class XingbanBase extends AppTest {

	/** The activity the given one started last, created and shown. */
	protected static <T extends Activity> T started(Activity from, Class<T> c) {
		// Robolectric removes the intent from its record here, so a later call sees the next
		// launch or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + c.getSimpleName() + " started", intent != null && c.getName().equals(intent.getComponent().getClassName()));
		// setup() creates, starts and resumes the activity and makes it visible, with the recorded
		// intent as its own.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The on-site home on top, its list laid out. */
	protected FragmentXingbanHome openHome() {
		final FragmentXingbanHome home = waitTop(FragmentXingbanHome.class);
		waitFor("on-site home rows", new Callable<Boolean>() {
			public Boolean call() {
				// The maintenance button lives in a list row, so the list is laid out on every
				// poll until its rows exist.
				layout(view(home, R.id.ID_LIST_VIEW));
				return home.getView().findViewById(R.id.ID_BTN_BAOYANG) != null;
			}
		});
		return home;
	}

	protected String carText(FragmentXingbanHome home) {
		// The car text is inside a list row too, so the list is laid out before it is read.
		layout(view(home, R.id.ID_LIST_VIEW));
		return text(home, R.id.ID_TXT_CAR_MODEL);
	}

	/** On the add-car form: picks brand, series and model and types the plate, then saves. */
	protected void fillAiChe(String license, String brand, String series, String model) {
		FragmentAiChe aiche = waitTop(FragmentAiChe.class);
		click(aiche, R.id.ID_TXT_CAR_MODEL);
		// Brand, series and model pickers open in turn, and each is waited for before its row is
		// clicked by the shown text.
		clickRow(waitTop(FragmentBrand.class), R.id.ID_LIST_VIEW, brand);
		clickRow(waitTop(FragmentSeries.class), R.id.ID_LIST_VIEW, series);
		clickRow(waitTop(FragmentModel.class), R.id.ID_LIST_VIEW, model);
		// The model pick returns to the same add-car form, so the plate is typed into the instance
		// fetched at the start.
		waitTop(FragmentAiChe.class);
		type(aiche, R.id.ID_EDIT_LICENSE, license);
		click(aiche, R.id.ID_BTN_SAVE);
	}

	protected FragmentXingbanOrderSubmit orderForm(String license, String brand, String series, String model) {
		login();
		click(tab(1), R.id.tv_shangmen);
		final FragmentXingbanHome home = openHome();
		click(home, R.id.ID_TXT_CAR_MODEL);
		fillAiChe(license, brand, series, model);
		// Saving must bring the home back on top with a non-empty car text before the maintenance
		// button is clicked. That button reaches the order form only for cars that get one, as the
		// luxury-brand test shows.
		waitFor("the car", new Callable<Boolean>() {
			public Boolean call() {
				return top() == home && carText(home).length() > 0;
			}
		});
		click(home, R.id.ID_BTN_BAOYANG);
		return waitTop(FragmentXingbanOrderSubmit.class);
	}

	/** From the order form: a new address (上海 徐汇区) through ChoseAddress, AddressGuanLi and ShangMenAddress, then chosen. */
	protected void newAddress(Fragment form) {
		click(form, R.id.rl_address);
		click(waitTop(ChoseAddress.class), R.id.tv_glcl);
		click(waitTop(AddressGuanLi.class), R.id.ll_tjcl);
		ShangMenAddress add = waitTop(ShangMenAddress.class);
		type(add, R.id.contacter_edit, "张三");
		type(add, R.id.addr_edit, "漕溪北路1号");
		click(add, R.id.ll_chaddress);
		clickRow(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW, "上海");
		clickRow(waitTop(FragmentDistrict.class), R.id.ID_LIST_VIEW, "徐汇区");
		click(waitTop(ShangMenAddress.class), R.id.tv_glcl);
		final AddressGuanLi addresses = waitTop(AddressGuanLi.class);
		// The saved address has to appear in the management list before going back, so the chooser
		// can list it.
		waitFor("the new address", new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) view(addresses, R.id.address_list)).getCount() > 0;
			}
		});
		mActivity.onBackPressed();
		clickRow(waitTop(ChoseAddress.class), R.id.address_list, "漕溪北路1号");
		// form.getClass() lets the helper return to whichever order form class the caller passed.
		waitTop(form.getClass());
	}

	/** From the order form: the first free slot of tomorrow. */
	protected void pickTomorrow(Fragment form) {
		click(form, R.id.ID_LAYOUT_SERVICE_TIME);
		final FragmentXbServiceTime time = waitTop(FragmentXbServiceTime.class);
		waitFor("days", new Callable<Boolean>() {
			public Boolean call() {
				// Seven day buttons. Child 0 is today and child 1 is tomorrow, as the booking
				// tests' date checks show.
				return ((ViewGroup) view(time, R.id.ll_addparent)).getChildCount() == 7;
			}
		});
		assertTrue(((ViewGroup) view(time, R.id.ll_addparent)).getChildAt(1).performClick());
		idle();
		click(time, R.id.bt_queding);
	}
}
