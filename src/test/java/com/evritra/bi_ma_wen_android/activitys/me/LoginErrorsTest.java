/*
 * Checks that the SMS login screen refuses an empty or malformed phone number, and that login
 * stays shut after a wrong check code. Both tests open the login from the third tab's login
 * button. The second test reads the real code from the test server's SMS record for a new phone,
 * types it until the login button enables, then types a different four-digit code and checks that
 * the button and the session stay closed.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The errors the SMS login checks for: empty phone, malformed phone, wrong check code. */
public class LoginErrorsTest extends AccountTest {
	@Test
	public void emptyOrMalformedPhoneIsRefusedBeforeAnyCodeIsSent() {
		click(tab(2), R.id.ID_BTN_LOGIN);
		FragmentDynLogin login = waitTop(FragmentDynLogin.class);
		click(login, R.id.ID_BTN_CHECK_CODE);
		// The empty-number alert is checked before anything is typed; answerAlert presses the
		// positive button and its returned text is the alert's message.
		assertEquals("请输入手机号码", answerAlert(AlertDialog.BUTTON_POSITIVE));

		type(login, R.id.ID_EDIT_ACCOUNT, "2391234567");
		click(login, R.id.ID_BTN_CHECK_CODE);
		assertEquals("手机号码格式不正确", answerAlert(AlertDialog.BUTTON_POSITIVE));
		// The check-code button is still enabled after the refusal, so the user can correct the
		// number and try again.
		assertTrue(view(login, R.id.ID_BTN_CHECK_CODE).isEnabled());
		// An empty check_code in the server's SMS record for this number shows that no code was
		// issued for it.
		assertTrue(server("/__test/sms?account=2391234567").contains("\"check_code\": \"\""));
	}

	@Test
	public void wrongCheckCodeKeepsLoginShut() {
		final String phone = newPhone();
		click(tab(2), R.id.ID_BTN_LOGIN);
		final FragmentDynLogin login = waitTop(FragmentDynLogin.class);
		type(login, R.id.ID_EDIT_ACCOUNT, phone);
		click(login, R.id.ID_BTN_CHECK_CODE);
		final String[] code = new String[1];
		waitFor("check code", new Callable<Boolean>() {
			public Boolean call() {
				// This is polled because the code reaches the server asynchronously. The regex
				// keeps only the digits of check_code, and typing them on each round lets the wait
				// end as soon as the login button enables.
				code[0] = server("/__test/sms?account=" + phone).replaceAll(".*\"check_code\": \"(\\d*)\".*", "$1");
				type(login, R.id.ID_EDIT_CHECK_CODE, code[0]);
				return view(login, R.id.ID_BTN_LOGIN).isEnabled();
			}
		});
		// The real code plus one, modulo 10000, is always different from it and stays four digits:
		// 9999 becomes (9999+1)%10000 = 0, which is formatted as "0000".
		type(login, R.id.ID_EDIT_CHECK_CODE, String.format("%04d", (Integer.parseInt(code[0]) + 1) % 10000));
		assertFalse(view(login, R.id.ID_BTN_LOGIN).isEnabled());
		// A user id of zero or less is what these tests treat as "no one logged in".
		assertTrue(KernelManager._GetObject().getUserInfo().getUserId() <= 0);
	}
}
