/*
 * Withdraws from a balance of 100 set at login, either to Alipay or to a bank card, through the
 * balance page opened from the account tab's row 1. The success paths confirm two alerts, then
 * wait until the tab page is back on top with the reduced balance. The over-balance paths differ:
 * the Alipay form sends the request after confirmation and shows the server's refusal toast, while
 * the bank form refuses locally with an alert before any confirmation.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Withdraw the balance to Alipay or a bank card from 我的's head row. */
public class WithdrawTest extends AccountTest {
	private Callable<Boolean> meShows(final Fragment me, final String money) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Requiring the tab page on top first means the money text is read only after the
				// forms have closed.
				return top() instanceof FragmentFunctionPage && money.equals(text(me, R.id.ID_TXT_MONEY));
			}
		};
	}

	private FragmentBalanc balance(Fragment me) {
		tapRow(me, R.id.ID_LIST_VIEW, 1);
		FragmentBalanc balanc = waitTop(FragmentBalanc.class);
		// The balance page must show the 100 set by loginWithBalance("100").
		assertEquals("100.0", text(balanc, R.id.ID_TXT_BALANCE));
		return balanc;
	}

	@Test
	public void toAlipayThenMeShowsTheNewBalance() {
		Fragment me = loginWithBalance("100");
		click(balance(me), R.id.ID_TXT_PAYPAL);
		Fragmentzhifubao alipay = waitTop(Fragmentzhifubao.class);
		type(alipay, R.id.ID_EDIT_LICENSE, "pay@example.com");
		type(alipay, R.id.ID_EDIT_NAME, "Li");
		type(alipay, R.id.ID_ET_MOCING, "30");
		// On the Alipay form, ID_BTN_DELETE_CAR is the submit button.
		click(alipay, R.id.ID_BTN_DELETE_CAR);
		confirmAlert("确定申请提现吗？");
		// The first alert asks for confirmation; the second reports that the request was
		// submitted.
		confirmAlert("提现申请已提交，请等待审核");
		// 100 minus the 30 withdrawn leaves 70.0.
		waitFor("new balance", meShows(me, "余额:70.0"));
	}

	@Test
	public void alipayAmountOverTheBalanceShowsTheServersRefusal() {
		Fragment me = loginWithBalance("100");
		click(balance(me), R.id.ID_TXT_PAYPAL);
		final Fragmentzhifubao alipay = waitTop(Fragmentzhifubao.class);
		type(alipay, R.id.ID_EDIT_LICENSE, "pay@example.com");
		type(alipay, R.id.ID_EDIT_NAME, "Li");
		// An amount of 150 is over the balance of 100, but this form still asks for confirmation
		// and sends it; the refusal comes from the server.
		type(alipay, R.id.ID_ET_MOCING, "150");
		click(alipay, R.id.ID_BTN_DELETE_CAR);
		confirmAlert("确定申请提现吗？");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "余额不足".equals(toast());
			}
		});
		// After the refusal the Alipay form stays on top.
		assertTrue(top() == alipay);
	}

	@Test
	public void toBankCardThenMeShowsTheNewBalance() {
		Fragment me = loginWithBalance("100");
		click(balance(me), R.id.ID_TXT_DBK);
		FragmentMovingMoney bank = waitTop(FragmentMovingMoney.class);
		// The bank form shows the available balance, 100.0.
		assertEquals("100.0", text(bank, R.id.ID_MOVINGMONEY));
		type(bank, R.id.ID_BANK_CARD_NUB, "6222000011112222");
		type(bank, R.id.ID_BANK_CARD_NAME, "ICBC");
		type(bank, R.id.ID_NAME, "Li");
		type(bank, R.id.ID_SHURU_MONEY, "20");
		click(bank, R.id.ID_BTN_SURE);
		confirmAlert("确定申请提现吗？");
		confirmAlert("提现申请已提交，请等待审核");
		// 100 minus the 20 withdrawn leaves 80.0.
		waitFor("new balance", meShows(me, "余额:80.0"));
	}

	@Test
	public void amountOverTheBalanceIsRefused() {
		Fragment me = loginWithBalance("100");
		click(balance(me), R.id.ID_TXT_DBK);
		FragmentMovingMoney bank = waitTop(FragmentMovingMoney.class);
		type(bank, R.id.ID_BANK_CARD_NUB, "6222000011112222");
		type(bank, R.id.ID_BANK_CARD_NAME, "ICBC");
		type(bank, R.id.ID_NAME, "Li");
		type(bank, R.id.ID_SHURU_MONEY, "100.5");
		click(bank, R.id.ID_BTN_SURE);
		// 100.5 is over 100, so the bank form refuses it with an alert before any confirmation,
		// and the form stays open.
		assertEquals("提现金额不能超过可用余额", answerAlert(AlertDialog.BUTTON_POSITIVE));
		assertTrue(top() == bank);
	}
}
