package com.evritra.bi_ma_wen_android.activitys.me;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;

import java.util.concurrent.Callable;

/** Helpers of the account (我的) tests: a balance and the pull-to-refresh gesture. */
public abstract class AccountTest extends AppTest {
	/** Logs in as a new user whom the server gives that balance; returns 我的 once it shows it. */
	protected Fragment loginWithBalance(String balance) {
		// the user, with the balance, exists on the server before the app logs in, so every reply shows it
		String phone = newPhone();
		String code = server("/mobileV3/appjson.ashx?message=10003&account=" + phone).replaceAll(".*\"check_code\": \"(\\d*)\".*", "$1");
		server("/mobileV3/appjson.ashx?message=10004&account=" + phone + "&check_code=" + code);
		server("/__test/user?account=" + phone + "&balance=" + balance);
		final Fragment me = tab(2);
		click(me, R.id.ID_BTN_LOGIN);
		fillDynLogin(phone);
		final String shown = "余额:" + Double.valueOf(balance);
		waitFor(shown, new Callable<Boolean>() {
			public Boolean call() {
				return shown.equals(text(me, R.id.ID_TXT_MONEY));
			}
		});
		return me;
	}

	/** Drags the list down from its top and lets go: the pull-to-refresh gesture. */
	protected void pull(Fragment f) {
		ListView list = (ListView) view(f, R.id.ID_LIST_VIEW);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 50, 300, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}
}
