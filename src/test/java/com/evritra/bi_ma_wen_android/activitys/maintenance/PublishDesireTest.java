/*
 * Logs in and saves a contact address on the server through AppNetWork, then picks 钣金喷漆 from the
 * 易损件 category. It checks that the request page shows that address, and still shows it after
 * choosing it again in ChoseAddress. It then submits a note and checks that the server's order
 * list for the logged-in user holds the note.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.RedFragment;
import com.evritra.bi_ma_wen_android.activitys.xingban.ChoseAddress;
import com.evritra.bi_ma_wen_android.http.AppNetWork;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.Test;

/** Publish a maintenance request at my address; it becomes an order awaiting quotes. */
public class PublishDesireTest extends MaintenanceFlow {
	@Test
	public void aRequestAtMyAddressAwaitsTheShopsQuotes() {
		String phone = login();
		// The address is saved before the request page opens, because the page must show it on
		// arrival; "1" is the reply this call must give.
		assertEquals("1", new AppNetWork().submitContacter("-1", "王女士", phone, "0", "021", "2103", "漕溪北路1号", "1"));
		click(tab(1), R.id.ID_TXT_GENGDUO);
		FragmentMore more = waitTop(FragmentMore.class);
		clickRow(more, R.id.ID_LIST_CLASS, "易损件");
		clickRow(more, R.id.ID_LIST_PROJECT, "钣金喷漆");
		click(more, R.id.ID_BTN_RIGHT);

		FragmentPublishDesire desire = waitTop(FragmentPublishDesire.class);
		waitText(desire, R.id.contact_addr_id, "漕溪北路1号");
		// Choosing the address in ChoseAddress returns to the request page, which must still show
		// it.
		click(desire, R.id.rl_address);
		clickRow(waitTop(ChoseAddress.class), R.id.address_list, "漕溪北路1号");
		waitTop(FragmentPublishDesire.class);
		waitText(desire, R.id.contact_addr_id, "漕溪北路1号");
		type(desire, R.id.ID_EDIT_NOTE, "左前门有划痕，需要钣金喷漆");
		click(desire, R.id.ID_BTN_SUBMIT);
		waitTop(FragmentPublishDesireSuccess.class);
		// One second on the looper's clock lets the success page move on to RedFragment.
		elapse(1);
		waitTop(RedFragment.class);

		// The user id comes from KernelManager's logged-in user, and the server's reply for it
		// must contain the submitted note.
		String quotes = server("/mobileV3/appjson.ashx?message=20016&user_id=" + KernelManager._GetObject().getUserInfo().getUserId());
		assertTrue(quotes, quotes.contains("左前门有划痕，需要钣金喷漆"));
	}
}
