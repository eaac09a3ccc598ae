/*
 * Unit tests of KernelManager's helpers and of the login parameters DataPackage adds to requests.
 * Each test runs after KernelManager.init with the Robolectric application.
 */
package com.evritra.bi_ma_wen_android.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratarel.common.helper.Md5Util;
import com.evritra.bi_ma_wen_android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KernelManagerTest {
	private Application mApp;

	@Before
	public void init() {
		mApp = RuntimeEnvironment.getApplication();
		KernelManager.init(mApp);
	}

	@Test
	public void errorCodeShowsItsMessageAndAnUnknownOneTheFallback() {
		// A known code maps to its error_ string. An unknown code shows the server's text when one
		// is given, and otherwise falls back to error_100.
		assertEquals(mApp.getString(R.string.error_80004), KernelManager.getErrorMsg(mApp, 80004));
		assertEquals("服务器的说明", KernelManager.getErrorMsg(mApp, 123456, "服务器的说明"));
		assertEquals(mApp.getString(R.string.error_100), KernelManager.getErrorMsg(mApp, 123456));
	}

	@Test
	public void shopCoordinatesComeOutOfShopBaidumap() {
		// The shop string holds longitude first, then latitude, separated by a comma.
		assertEquals(31.2304, KernelManager.getLatitudeFromeString("121.4737,31.2304"), 1e-9);
		assertEquals(121.4737, KernelManager.getLongitudeFromeString("121.4737,31.2304"), 1e-9);
	}

	@Test
	public void phoneCheckAcceptsAnElevenDigitMobileNumberOnly() {
		// Eleven digits starting with 1 pass; ten digits, or eleven digits starting with 2, fail.
		assertTrue(KernelManager.isPhoneNum("13800138000"));
		assertFalse(KernelManager.isPhoneNum("1380013800"));
		assertFalse(KernelManager.isPhoneNum("23800138000"));
	}

	@Test
	public void requestsCarryTheUsersIdAndTokenOrTheNoLoginToken() throws Exception {
		String out = DataPackage.getUserInfoParam().toString();
		assertTrue(out, out.contains("token=" + KernelManager._GetObject().getNoLoginedToken()));
		assertFalse(out, out.contains("user_id"));

		// After parseLogin, user_id appears, and the token becomes the MD5 hex of a fixed prefix
		// joined with the reply's verify_id.
		DataParse.parseLogin(new JSONObject("{\"error\":0,\"account\":\"13800138000\",\"user_id\":7,\"verify_id\":\"v1\"}"));
		String in = DataPackage.getUserInfoParam().toString();
		assertTrue(in, in.contains("user_id=7"));
		assertTrue(in, in.contains("token=" + Md5Util.md5Hex("<TOKEN_SALT>v1")));
	}
}
