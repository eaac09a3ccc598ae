/*
 * Checks that an SMS login shows the phone as the account name on the third tab with a zero
 * balance, and that on a logged-out tab the account row opens the login screen.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class LoginTest extends AppTest {
	@Test
	public void logsInWithTheSmsCodeAndMeShowsTheAccount() {
		final String phone = login();
		final Fragment me = tab(2);
		waitFor("account shown", new Callable<Boolean>() {
			public Boolean call() {
				// This is polled because the name is filled in after the login reply; login()
				// returns the phone that should appear.
				return phone.equals(text(me, R.id.ID_TXT_NAME));
			}
		});
		assertEquals("余额:0.0", text(me, R.id.ID_TXT_MONEY));
	}

	@Test
	public void theAccountRowOfALoggedOutUserOpensTheLogin() {
		// Row 1 of the tab's list is the account row here, and no login() has been done first.
		tapRow(tab(2), R.id.ID_LIST_VIEW, 1);
		waitTop(FragmentDynLogin.class);
	}
}
