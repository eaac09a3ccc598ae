/*
 * Drives the maintenance booking flow against the server. It covers the quote list re-sorted by
 * orders, and booking the nearest shop's package with a login and a voucher on the way. It fills
 * the plate keyboard, licence date and service time, then follows the success page to the order's
 * verify code. It also covers the errors: a missing plate, a service time the server refuses, a
 * time picker rebuilt with the screen, and a car no shop quotes for. brakePadQuotes opens the
 * quote list, book carries it to the order form, and plate and serviceTime fill that form.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentOrderDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** Compare the shops' quotes and book a package; its errors (plate, service time, no shop quoting). */
public class BookingTest extends MaintenanceFlow {
	@Test
	public void sortedQuotesThenLoginAndABookedPackageWithItsVerifyCode() {
		// sha_che_0 picks the brake-pad row; brakePadQuotes returns only once a known shop row has
		// loaded.
		FragmentBaoJiaShops shops = brakePadQuotes(R.string.sha_che_0);
		final AdapterView<?> list = (AdapterView<?>) view(shops, R.id.ID_LIST_VIEW);
		// by distance 静安寺 is second; by orders 陆家嘴 (274) comes before it (198)
		assertTrue(rowOf(list, "静安寺汽车美容") < rowOf(list, "陆家嘴汽车服务中心"));
		// The re-sort is not checked at once; the wait polls until it shows, and first requires
		// the row to be found before comparing positions.
		click(shops, R.id.ID_BTN_SELL_NUM);
		waitFor("sorted by orders", new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, "陆家嘴汽车服务中心") >= 0 && rowOf(list, "陆家嘴汽车服务中心") < rowOf(list, "静安寺汽车美容");
			}
		});
		// the user who logs in on the way holds a ￥30 voucher
		String phone = newPhone();
		// The voucher is redeemed on the server before booking, so it is already held when the
		// form asks for gift cards.
		redeemAs(phone, "SM2015NEW");
		// A phone is passed, so book logs in with it when the booking button asks for a login.
		FragmentTaoCanOrderSubmit form = book(shops, phone);
		waitText(form, R.id.ID_TXT_YUYUE_SHOP, "人民广场精洗中心");
		click(form, R.id.ID_LAYOUT_GIFTCARDS);
		// Picks the first voucher in the dialog the gift-card row opened; idle lets the amount to
		// pay update before it is read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("实付￥625", text(form, R.id.ID_TXT_NEED_PAY));
		plate(form, "沪", "A12345");
		click(form, R.id.ID_LAYOUT_LICENSE_TIME);
		// The month is zero-based as in DatePicker, so 5 is shown as "06".
		pickDate(2014, 5);
		assertEquals("2014-06", text(form, R.id.ID_TXT_CAR_LICENSE_TIME));
		type(form, R.id.ID_EDIT_NAME, "张先生");
		// Zero months keeps the earliest time the picker offers.
		serviceTime(form, 0);
		click(form, R.id.ID_BTN_SUBMIT);

		FragmentOrderSuccess success = waitTop(FragmentOrderSuccess.class);
		// The score line wraps the same 625 that the form showed as the amount paid after the
		// voucher.
		assertEquals(mActivity.getString(R.string.dinggou_5) + "625" + mActivity.getString(R.string.dinggou_6),
				text(success, R.id.ID_TXT_SCORE));
		click(success, R.id.ID_BTN_SEE_CODE);
		final FragmentOrderDetail detail = waitTop(FragmentOrderDetail.class);
		final AdapterView<?> rows = (AdapterView<?>) view(detail, R.id.ID_LIST_VIEW);
		// The verify code row holds the queren_code label, a full-width colon and '#'; the wait
		// polls until such a row is loaded.
		final String code = mActivity.getString(R.string.queren_code) + "：#";
		waitFor("verify code", new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(rows, code) >= 0;
			}
		});
		// (?s) lets .* cross the newlines that texts puts between a row's texts, and \d{6}
		// requires six digits after the '#'.
		assertTrue(texts(row(rows, rowOf(rows, code))).matches("(?s).*" + code + "\\d{6}.*"));
	}

	@Test
	public void theFormAsksForThePlateAndTheServerRefusesAFarServiceTime() {
		login();
		// The user logs in first and null is passed, so booking needs no login step.
		FragmentTaoCanOrderSubmit form = book(brakePadQuotes(R.string.sha_che_2), null);
		waitText(form, R.id.ID_TXT_YUYUE_SHOP, "人民广场精洗中心");
		type(form, R.id.ID_EDIT_NAME, "张先生");
		serviceTime(form, 0);
		click(form, R.id.ID_BTN_SUBMIT);
		// Submitting with no plate brings the null_lisence alert, which is answered with its
		// positive button.
		assertEquals(mActivity.getString(R.string.null_lisence), answerAlert(AlertDialog.BUTTON_POSITIVE));

		plate(form, "沪", "B54321");
		// The time picked two months ahead is what the server refuses; either of the two
		// service_time messages counts as the refusal.
		serviceTime(form, 2);
		click(form, R.id.ID_BTN_SUBMIT);
		// the server's 20007 makes the form tell the earliest service time
		waitFor("refused", new Callable<Boolean>() {
			public Boolean call() {
				String m = shownAlert();
				return m != null && (m.equals(mActivity.getString(R.string.service_time_1))
						|| m.startsWith(mActivity.getString(R.string.service_time_2)));
			}
		});
		// A refused order leaves the form on top.
		assertTrue(top() instanceof FragmentTaoCanOrderSubmit);
	}

	@Test
	public void aTimePickerRebuiltWithTheScreenStillSetsTheFormsTime() {
		login();
		FragmentTaoCanOrderSubmit form = book(brakePadQuotes(R.string.sha_che_2), null);
		waitText(form, R.id.ID_TXT_YUYUE_SHOP, "人民广场精洗中心");
		click(form, R.id.ID_LAYOUT_SERVICE_TIME);
		// The picker is open when the screens are rebuilt, so it is found again by tag in the new
		// fragment manager, and its finish button must fill the new form instance.
		rebuild();
		form = waitTop(FragmentTaoCanOrderSubmit.class);
		click((Fragment) mActivity.getSupportFragmentManager().findFragmentByTag("com.evritra.bi_ma_wen_android.order_fragmen"), R.id.ID_BTN_FINISH);
		// The time is shown as a four-digit year, then two-digit month, day, hour and minute.
		assertTrue(text(form, R.id.ID_TXT_SERVICE_TIME).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void withNoShopQuotingForMyCarTheRequestPageOpens() {
		// tab(1) is the service tab; the car picked below is one that no shop quotes for, so the
		// sha_che_1 row opens the request page instead of a quote list.
		Fragment home = tab(1);
		click(home, R.id.ID_BTN_WHAT_DO);
		pickCar(waitTop(FragmentDiagnosisCar.class), "雪佛兰", "科鲁兹", "1.5L");
		// Back leaves the diagnosis page for the home before the parts entry is used.
		back();
		click(home, R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, mActivity.getString(R.string.sha_che_1));
		// the request shows the car that the quotes were asked for
		assertTrue(text(waitTop(FragmentPublishDesire.class), R.id.ID_TXT_CAR_MODEL).startsWith("雪佛兰"));
	}

	/**
	 * Opens the parts entry, picks the brake-pad row whose string id is given, and waits until a
	 * known shop row shows, since the quotes load after the page.
	 */
	private FragmentBaoJiaShops brakePadQuotes(int which) {
		click(tab(1), R.id.ID_LAYOUT_PARTS);
		clickRow(waitTop(FragmentShaChe.class), R.id.ID_LIST_VIEW, mActivity.getString(which));
		final FragmentBaoJiaShops shops = waitTop(FragmentBaoJiaShops.class);
		waitFor("quotes", new Callable<Boolean>() {
			public Boolean call() {
				return rowOf((AdapterView<?>) view(shops, R.id.ID_LIST_VIEW), "静安寺汽车美容") >= 0;
			}
		});
		return shops;
	}

	/** The nearest shop's package, booked (logging in on the way with the phone, if one is given). */
	private FragmentTaoCanOrderSubmit book(FragmentBaoJiaShops shops, String phone) {
		clickRow(shops, R.id.ID_LIST_VIEW, "人民广场精洗中心");
		final FragmentBaoJiaShopDetail detail = waitTop(FragmentBaoJiaShopDetail.class);
		// The booking button is enabled only once the shop's package has loaded, so the wait
		// guards the click.
		waitFor("package", new Callable<Boolean>() {
			public Boolean call() {
				return view(detail, R.id.ID_BTN_YUYUE).isEnabled();
			}
		});
		click(detail, R.id.ID_BTN_YUYUE);
		// With no phone, the caller must already be logged in, as the tests that pass null are.
		if (phone != null) {
			fillDynLogin(phone);
		}
		return waitTop(FragmentTaoCanOrderSubmit.class);
	}

	/** Types the plate on the app's plate keyboard: the province key, then letters and digits. */
	private void plate(Fragment form, String province, String rest) {
		// Clicking the plate field shows the app's own keyboard inside the form, and each key is
		// then found by its text.
		click(form, R.id.ID_EDIT_LICENSE);
		View keyboard = view(form, R.id.ID_LAYOUT_LICENCE_KEYBORAD);
		// On Java 8 and later, split("") gives one-character strings, so "沪" plus "A12345" presses
		// seven keys in order; the key text is the assertion message when a click is not handled.
		for (String k : (province + rest).split("")) {
			assertTrue(k, find(keyboard, k).performClick());
		}
		click(form, R.id.ID_BTN_OK);
		// OK closes the keyboard; the field must then hold the whole plate.
		assertEquals(province + rest, text(form, R.id.ID_EDIT_LICENSE));
	}

	/** Picks the earliest time the picker offers, the given number of months later. */
	private void serviceTime(Fragment form, int months) {
		click(form, R.id.ID_LAYOUT_SERVICE_TIME);
		FragmentServiceTime picker = (FragmentServiceTime) mActivity.getSupportFragmentManager()
				.findFragmentByTag("com.evritra.bi_ma_wen_android.order_fragmen");
		// With zero months the picker's date is left as offered. Otherwise Calendar.add carries
		// over into the year and clamps the day, so a month index of 11 plus 2 gives index 1 of
		// the next year, and a 31st becomes the last day of a shorter month.
		if (months > 0) {
			DatePicker date = (DatePicker) view(picker, R.id.ID_PICK_DATE);
			Calendar c = Calendar.getInstance();
			c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
			c.add(Calendar.MONTH, months);
			date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		click(picker, R.id.ID_BTN_FINISH);
		// Whatever date is chosen, the form must show it in the year-month-day hour:minute form.
		assertTrue(text(form, R.id.ID_TXT_SERVICE_TIME).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	/** The view under root showing exactly the text. */
	private static View find(View root, String text) {
		// The search is depth-first in child order and matches only the whole text, so the first
		// matching view in the tree wins; it returns null when none matches.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
