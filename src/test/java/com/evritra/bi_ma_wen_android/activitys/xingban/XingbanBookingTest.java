/*
 * End-to-end tests of the on-site order form reached through orderForm(). The first follows the
 * total as parts change: 288 with the default oil, 458 after switching oil and 428 after a 30
 * voucher. It then submits and finds the order listed. The others check the refusals for a missing
 * address and time, which day wins when two are tapped, a time page rebuilt by remade(), and a
 * luxury brand that skips the form.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentPublishDesire;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentGiftCardList;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentTiSshi;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** Book on-site maintenance: parts and prices, oil, voucher, a new address, a free slot, payment, submit. */
public class XingbanBookingTest extends XingbanBase {

	@Test
	public void booksWithOilVoucherNewAddressAndFreeSlotAndTheOrderIsListed() {
		final FragmentXingbanOrderSubmit form = orderForm("沪A23456", "大众", "朗逸", "2015款 1.6L 自动舒适版");
		waitText(form, R.id.ID_ALL_MONTY, "合计：￥288");
		assertTrue(shows(view(form, R.id.ID_LAYOUT_PARTS), "曼牌机油滤清器", false));

		click(form, R.id.change_jiyou);
		clickRow(waitTop(ChangeJiyouFragment.class), R.id.esayaiche_lv, "美孚1号");
		waitText(form, R.id.ID_ALL_MONTY, "合计：￥458");
		assertTrue(shows(view(form, R.id.ID_LAYOUT_PARTS), "美孚1号 5W-30 全合成 4L", false));

		click(form, R.id.ID_LAYOUT_GIFTCARDS);
		FragmentGiftCardList cards = waitTop(FragmentGiftCardList.class);
		waitLoaded();
		// The code is exchanged first, and the page shown after exchanging is left with back
		// before the voucher row is chosen.
		type(cards, R.id.et_daijin, "SM2015NEW");
		click(cards, R.id.bt_dh);
		waitTop(FragmentTiSshi.class);
		mActivity.onBackPressed();
		clickRow(waitTop(FragmentGiftCardList.class), R.id.ID_LIST_VIEW, "上门保养新人券");
		// 458 minus the voucher's 30 gives 428.
		waitText(form, R.id.ID_ALL_MONTY, "合计：￥428");

		newAddress(form);
		// The address line joins city, district and street with no separator.
		waitText(form, R.id.contact_addr_id, "上海徐汇区漕溪北路1号");

		pickTomorrow(form);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// %tF writes tomorrow as yyyy-MM-dd, the day pickTomorrow() chose.
		waitText(form, R.id.ID_TXT_SERVICE_TIME, String.format("%tF ", tomorrow));

		view(form, R.id.zhifu_2_id).performClick();
		click(form, R.id.ID_BTN_SUBMIT);
		waitFor("order placed", new Callable<Boolean>() {
			public Boolean call() {
				// The order number view exists once the order is placed, so its presence ends the
				// wait.
				return form.getView().findViewById(R.id.order_number) != null;
			}
		});
		String orderId = text(form, R.id.order_number).replace("订单号：", "");
		assertEquals("订单金额：￥428", text(form, R.id.order_price));

		click(form, R.id.ID_BTN_SEE_CODE);
		final FragmentXingbanOrderList orders = waitTop(FragmentXingbanOrderList.class);
		waitFor("the order listed", new Callable<Boolean>() {
			public Boolean call() {
				layout(view(orders, R.id.ID_LIST_VIEW));
				// The list shows the total before the voucher (458.00) and the discount (30.00)
				// apart: 458 − 30 = 428, the amount on the form.
				return shows(view(orders, R.id.ID_LIST_VIEW), "订单总金额:458.00元", false);
			}
		});
		assertTrue(shows(view(orders, R.id.ID_LIST_VIEW), "已优惠:30.00元", false));
		assertTrue(orderId.length() > 0);
	}

	@Test
	public void refusesTheSlotsAndTheOrderWithoutAddressThenWithoutTime() {
		FragmentXingbanOrderSubmit form = orderForm("沪A24680", "本田", "雅阁", "2014款 2.0L LX 舒适版");
		// A new user's form starts with the address prompt, and that missing address blocks both
		// the time page and submission.
		waitText(form, R.id.contact_addr_id, "请选择服务地址");
		click(form, R.id.ID_LAYOUT_SERVICE_TIME);
		assertEquals("请先选择服务地址", toast());
		click(form, R.id.ID_BTN_SUBMIT);
		assertEquals("请选择服务地址", toast());
		newAddress(form);
		click(form, R.id.ID_BTN_SUBMIT);
		assertEquals("请选择服务时间", toast());
		assertTrue(top() == form);
	}

	@Test
	public void aSlotPickedOnOneDayThenAnotherDayTappedBooksTheOtherDay() {
		FragmentXingbanOrderSubmit form = orderForm("沪A24680", "本田", "雅阁", "2014款 2.0L LX 舒适版");
		newAddress(form);
		click(form, R.id.ID_LAYOUT_SERVICE_TIME);
		final FragmentXbServiceTime time = waitTop(FragmentXbServiceTime.class);
		final ViewGroup days = (ViewGroup) view(time, R.id.ll_addparent);
		waitFor("days", new Callable<Boolean>() {
			public Boolean call() {
				return days.getChildCount() == 7;
			}
		});
		assertTrue(days.getChildAt(1).performClick());
		idle();
		GridView slots = (GridView) view(time, R.id.gv_stime);
		// Cells are rebuilt from the adapter, and the first one tagged "true" is clicked as a free
		// slot on the day at index 1.
		for (int i = 0; i < slots.getAdapter().getCount(); i++) {
			View cell = slots.getAdapter().getView(i, null, slots);
			if ("true".equals(cell.getTag())) {
				slots.performItemClick(cell, i, i);
				break;
			}
		}
		// Tapping day index 3 after a slot on day 1 must move the booking to today + 3, checked
		// below.
		assertTrue(days.getChildAt(3).performClick());
		idle();
		click(time, R.id.bt_queding);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		waitText(form, R.id.ID_TXT_SERVICE_TIME, String.format("%tF ", day));
	}

	@Test
	public void aTimePageRemadeByTheSystemStillLoadsItsDays() {
		FragmentXingbanOrderSubmit form = orderForm("沪A24680", "本田", "雅阁", "2014款 2.0L LX 舒适版");
		newAddress(form);
		click(form, R.id.ID_LAYOUT_SERVICE_TIME);
		// The time page is used only through the instance remade() returns, so the days must load
		// on that new instance.
		final FragmentXbServiceTime time = remade(waitTop(FragmentXbServiceTime.class));
		waitFor("days", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) view(time, R.id.ll_addparent)).getChildCount() == 7;
			}
		});
	}

	@Test
	public void aLuxuryBrandGoesToTheRequestPageInstead() {
		login();
		click(tab(1), R.id.tv_shangmen);
		FragmentXingbanHome home = openHome();
		click(home, R.id.ID_TXT_CAR_MODEL);
		fillAiChe("沪A13579", "路虎", "揽胜极光", "2015款 2.0T 耀动版");
		waitTop(FragmentXingbanHome.class);
		click(home, R.id.ID_BTN_BAOYANG);
		// For this brand the maintenance button opens the request page, prefilled with the car.
		FragmentPublishDesire desire = waitTop(FragmentPublishDesire.class);
		assertTrue(text(desire, R.id.ID_TXT_CAR_MODEL).contains("路虎"));
	}
}
