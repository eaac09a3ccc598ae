package com.evritra.bi_ma_wen_android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.activitys.ActivityMain;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentAiChe;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentDynLogin;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentBrand;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentModel;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentSeries;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app: the backend stand-in is started once (stubs/start-server.sh),
 * the app starts from ActivityMain past its guide, and the helpers tap views and wait, idling the
 * main looper, until the server's reply shows; list rows, dialogs and toasts as the user sees them.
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

	/** Rebuilds the activity as the system does on a rotation; its screens come back from their saved state. */
	protected void rebuild() {
		mController.recreate();
		mActivity = mController.get();
		idle();
	}

	/** Makes the screen again as the system does after a restart, from its class and its arguments only, and shows it on top. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T remade(T f) {
		Fragment again = Fragment.instantiate(mActivity, f.getClass().getName(), f.getArguments());
		mActivity.getSupportFragmentManager().beginTransaction().add(R.id.container, again).addToBackStack(null).commit();
		idle();
		return (T) again;
	}

	/** A new 11-digit mobile number, so that every test is a new user on the shared server. */
	protected static String newPhone() {
		return "139" + String.format("%08d", ++sPhone % 100000000);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies arrive through it), for up to 15 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		try {
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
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

	/** Waits until the screen is on top and its view shows the text. */
	protected void waitText(final Fragment f, final int id, final String text) {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return top() == f && text(f, id).contains(text);
			}
		});
	}

	/** Waits until no dialog shows: the page has loaded. */
	protected static void waitLoaded() {
		waitFor("loaded", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Waits until the page has loaded, then goes back a screen. */
	protected void back() {
		waitLoaded();
		mActivity.getSupportFragmentManager().popBackStackImmediate();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the alert on screen (not a progress dialog), or null if none shows. */
	protected static String shownAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() || d instanceof ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for an alert to show and returns its message. */
	protected static String alert() {
		waitFor("an alert", new Callable<Boolean>() {
			public Boolean call() {
				return shownAlert() != null;
			}
		});
		return shownAlert();
	}

	/** The message of the alert on screen (null if none), which is then answered with its button. */
	protected static String answerAlert(int button) {
		String text = shownAlert();
		if (text != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
		}
		return text;
	}

	/** Waits for the alert with that message and answers it with its positive button. */
	protected static void confirmAlert(final String text) {
		waitFor("alert " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(shownAlert());
			}
		});
		answerAlert(AlertDialog.BUTTON_POSITIVE);
	}

	/** Whether a text view under v shows the text: exactly, or else as a part of its text. */
	protected static boolean shows(View v, String text, boolean exact) {
		if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString();
			return exact ? s.equals(text) : s.contains(text);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text, exact)) {
				return true;
			}
		}
		return false;
	}

	/** Lays the view out on a phone-sized screen, so that a list makes its rows. */
	protected static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 480, v.getMeasuredHeight());
	}

	/** The row's view at the adapter position (headers counted) as the list shows it. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the first row of the list showing exactly the text, else of the first containing it; -1 if none. */
	protected static int rowOf(AdapterView<?> list, String text) {
		for (boolean exact : new boolean[] { true, false }) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (shows(row(list, i), text, exact)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Waits until a row of the list shows the text (as rowOf finds it); returns its position. */
	protected static int waitRow(final AdapterView<?> list, final String text) {
		final int[] at = { -1 };
		waitFor("a row showing " + text, new Callable<Boolean>() {
			public Boolean call() {
				at[0] = rowOf(list, text);
				return at[0] >= 0;
			}
		});
		return at[0];
	}

	/** Waits until the list has a row at the adapter position (headers counted), then taps it as the user would. */
	protected static void tapRow(final AdapterView<?> list, final int position) {
		waitFor("row " + position, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		assertTrue(list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position)));
		idle();
	}

	protected void tapRow(Fragment f, int listId, int position) {
		tapRow((AdapterView<?>) view(f, listId), position);
	}

	/** Waits until a row of the list shows the text, then taps it. */
	protected void clickRow(Fragment f, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) view(f, listId);
		tapRow(list, waitRow(list, text));
	}

	/** On the car form: picks the first brand, series and model listed, once loaded; back on the form. */
	protected void pickFirstModel(FragmentAiChe form) {
		click(form, R.id.ID_TXT_CAR_MODEL);
		tapFirstLoaded(waitTop(FragmentBrand.class));
		tapFirstLoaded(waitTop(FragmentSeries.class));
		tapFirstLoaded(waitTop(FragmentModel.class));
		waitTop(FragmentAiChe.class);
		assertTrue(text(form, R.id.ID_TXT_CAR_MODEL).length() > 0);
	}

	private void tapFirstLoaded(Fragment f) {
		final AdapterView<?> list = (AdapterView<?>) view(f, R.id.ID_LIST_VIEW);
		waitFor("a loaded row", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItemViewType(0) == 0;
			}
		});
		tapRow(list, 0);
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

	/** The user of the phone, logged in through the server's own commands, redeems the voucher number. */
	protected static void redeemAs(String phone, String number) {
		String api = "/mobileV3/appjson.ashx?account=" + phone + "&mobile=" + phone;
		String code = server(api + "&message=10003").replaceAll(".*\"check_code\": \"(\\d+)\".*", "$1");
		String uid = server(api + "&message=10004&check_code=" + code).replaceAll(".*\"user_id\": (\\d+).*", "$1");
		server(api + "&message=140007&user_id=" + uid + "&ticketnum=" + number);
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
