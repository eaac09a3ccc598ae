package com.evritra.bi_ma_wen_android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.activitys.ActivityMain;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentStart;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app: the backend stand-in is started once (stubs/start-server.sh),
 * the app starts from ActivityMain past its guide, and the helpers tap views and wait, idling the
 * main looper, until the server's reply shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static int sPhone = (int) (System.nanoTime() % 90000000);
	protected ActivityController<ActivityMain> mController;
	protected ActivityMain mActivity;

	@BeforeClass
	public static void startServer() throws Exception {
		Process p = new ProcessBuilder("bash", "stubs/start-server.sh").inheritIO().start();
		if (p.waitFor() != 0) {
			fail("the backend stand-in did not start");
		}
	}

	@Before
	public void startApp() {
		PreferencesUtil.saveVersionName(RuntimeEnvironment.getApplication(), FragmentStart.getAppVersion(RuntimeEnvironment.getApplication()));
		mController = Robolectric.buildActivity(ActivityMain.class).setup();
		mActivity = mController.get();
		idle();
	}

	/** A new 11-digit mobile number, so that every test is a new user on the shared server. */
	protected static String newPhone() {
		return "139" + String.format("%08d", ++sPhone % 100000000);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies arrive through it). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 300; i++) {
				idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
			fail("timed out waiting for " + what);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The fragment shown on top of R.id.container. */
	protected Fragment top() {
		List<Fragment> all = mActivity.getSupportFragmentManager().getFragments();
		for (int i = all.size() - 1; i >= 0; i--) {
			Fragment f = all.get(i);
			if (f != null && f.isAdded() && f.getView() != null && f.getView().getParent() != null
					&& ((View) f.getView().getParent()).getId() == R.id.container) {
				return f;
			}
		}
		return null;
	}

	/** Waits until the top screen is of the given class and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitTop(final Class<T> c) {
		waitFor(c.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return c.isInstance(top());
			}
		});
		return (T) top();
	}

	protected View view(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		assertTrue("no view " + mActivity.getResources().getResourceEntryName(id), v != null);
		return v;
	}

	protected void click(Fragment f, int id) {
		assertTrue(view(f, id).performClick());
		idle();
	}

	protected void type(Fragment f, int id, String text) {
		((TextView) view(f, id)).setText(text);
		idle();
	}

	protected String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	/** The home page with the given tab (0 wash, 1 service, 2 me) shown; returns that tab. */
	protected Fragment tab(int index) {
		FragmentFunctionPage home = waitTop(FragmentFunctionPage.class);
		click(home, new int[] { R.id.ID_BTN_HOME, R.id.ID_BTN_FUWU, R.id.ID_BTN_MY }[index]);
		return home.mFragmentList.get(index);
	}

	/** Logs in as a new user from 我的 with the SMS check code; returns the phone number. */
	protected String login() {
		String phone = newPhone();
		click(tab(2), R.id.ID_BTN_LOGIN);
		fillDynLogin(phone);
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return KernelManager._GetObject().getUserInfo().getUserId() > 0 && !(top() instanceof FragmentDynLogin);
			}
		});
		return phone;
	}

	/** On the login screen of any login gate: asks for the check code, types what the SMS says, logs in. */
	protected void fillDynLogin(final String phone) {
		final FragmentDynLogin login = waitTop(FragmentDynLogin.class);
		type(login, R.id.ID_EDIT_ACCOUNT, phone);
		click(login, R.id.ID_BTN_CHECK_CODE);
		waitFor("check code", new Callable<Boolean>() {
			public Boolean call() {
				String code = server("/__test/sms?account=" + phone).replaceAll(".*\"check_code\": \"(\\d*)\".*", "$1");
				type(login, R.id.ID_EDIT_CHECK_CODE, code);
				return view(login, R.id.ID_BTN_LOGIN).isEnabled();
			}
		});
		click(login, R.id.ID_BTN_LOGIN);
	}

	/** Calls the backend stand-in directly (its test controls, e.g. /__test/sms?account=). */
	protected static String server(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
			BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			StringBuilder b = new StringBuilder();
			for (String l; (l = r.readLine()) != null;) {
				b.append(l);
			}
			return b.toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
