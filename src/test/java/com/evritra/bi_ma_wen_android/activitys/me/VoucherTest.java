/*
 * Redeems voucher numbers from the voucher list and checks the reply that each one shows on
 * FragmentTiSshi. vouchers logs in, opens the list from the account tab's row ROW_VOUCHERS, and
 * waits for the empty-list toast. issue asks the test server for a new voucher with the given end
 * date and returns its number. redeem types a number, submits it, reads the reply, and dismisses
 * it back to the list.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;

import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/** 我的 → 代金券: redeem a voucher number; each reply shows its text on FragmentTiSshi. */
public class VoucherTest extends AccountTest {
	private static final int ROW_VOUCHERS = 9;

	private static String issue(String endDate) {
		// The regex keeps the word characters of ticketnum from the server's JSON reply.
		return server("/__test/voucher?end_date=" + endDate).replaceAll(".*\"ticketnum\": \"(\\w+)\".*", "$1");
	}

	private String redeem(FragmentGiftCardList list, String number) {
		type(list, R.id.et_daijin, number);
		click(list, R.id.bt_dh);
		FragmentTiSshi reply = waitTop(FragmentTiSshi.class);
		String text = text(reply, R.id.tv_djq_title);
		click(reply, R.id.bt_zdl);
		// redeem returns only once the list is on top again, so calls can follow one another.
		waitTop(FragmentGiftCardList.class);
		return text;
	}

	private FragmentGiftCardList vouchers() {
		login();
		tapRow(tab(2), R.id.ID_LIST_VIEW, ROW_VOUCHERS);
		FragmentGiftCardList list = waitTop(FragmentGiftCardList.class);
		waitFor("no vouchers yet", new Callable<Boolean>() {
			public Boolean call() {
				return " 没有保养代金券 ! ".equals(toast());
			}
		});
		return list;
	}

	@Test
	public void redeemedVoucherIsListed() {
		final FragmentGiftCardList list = vouchers();
		assertEquals("优惠券兑换成功，请查看", redeem(list, issue("")));
		waitFor("voucher listed", new Callable<Boolean>() {
			public Boolean call() {
				// The null check keeps the poll from reading a price row that has not been built
				// yet.
				return list.getView().findViewById(R.id.ID_TXT_PRICE) != null && "￥50".equals(text(list, R.id.ID_TXT_PRICE));
			}
		});
		assertEquals("可使用", text(list, R.id.ID_TXT_STATE));
	}

	@Test
	public void aRebuiltReplyKeepsItsText() {
		FragmentGiftCardList list = vouchers();
		type(list, R.id.et_daijin, "NO0000");
		click(list, R.id.bt_dh);
		waitTop(FragmentTiSshi.class);
		// After the activity is rebuilt, the reply page must still show the server's refusal text.
		rebuild();
		assertEquals("券编号不存在", text(waitTop(FragmentTiSshi.class), R.id.tv_djq_title));
	}

	@Test
	public void refusedNumbersShowTheirReason() {
		FragmentGiftCardList list = vouchers();
		click(list, R.id.bt_dh);
		// An empty number is refused with a toast, without any reply page.
		assertEquals("请输入券编号", toast());
		assertEquals("券编号不存在", redeem(list, "NO0000"));
		assertEquals("该券已不能使用", redeem(list, issue("2014-12-31")));
		String mine = issue("");
		redeem(list, mine);
		// Redeeming the same number a second time, by the same user, is refused.
		assertEquals("兑换券已存在", redeem(list, mine));
		String taken = issue("");
		// Another new user redeems this voucher first, so this user's attempt is refused as
		// already activated.
		redeemAs(newPhone(), taken);
		assertEquals("该券已被激活", redeem(list, taken));
	}
}
