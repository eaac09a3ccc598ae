/*
 * Checks ActivityMain's navigation through the inherited test helpers. It covers the bottom tabs
 * of FragmentFunctionPage and a logged-in session that survives a recreate. It checks that a
 * cleared stored version name brings up the FragmentStart guide before the home. It also checks
 * that back presses go to a registered back listener, and finish the activity only once that
 * listener is cleared.
 */
package com.evritra.bi_ma_wen_android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentHome;
import com.evritra.bi_ma_wen_android.activitys.maintenance.FragmentUpkeep;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentMe;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentStart;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashHome;
import com.evritra.bi_ma_wen_android.listener.IBackListener;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityMainTest extends AppTest {

	/**
	 * Takes the pager's current index into the home's mFragmentList, so it assumes the list holds
	 * the pages in pager order. It also asserts that the page is visible, so a tab that is
	 * selected but not shown fails here rather than in the caller.
	 */
	private Fragment shownTab(FragmentFunctionPage home) {
		ViewPager pager = (ViewPager) view(home, R.id.ID_VIEWPAGER);
		Fragment tab = home.mFragmentList.get(pager.getCurrentItem());
		assertTrue(tab.isVisible());
		return tab;
	}

	@Test
	public void startsOnTheHomeAndEachTabShowsItsPage() {
		FragmentFunctionPage home = waitTop(FragmentFunctionPage.class);
		assertTrue(shownTab(home) instanceof FragmentWashHome);
		// The button of the tab that is showing is disabled; the service button is checked the
		// same way after its click.
		assertFalse(view(home, R.id.ID_BTN_HOME).isEnabled());
		click(home, R.id.ID_BTN_FUWU);
		assertTrue(shownTab(home) instanceof FragmentHome);
		assertFalse(view(home, R.id.ID_BTN_FUWU).isEnabled());
		click(home, R.id.ID_BTN_MY);
		assertTrue(shownTab(home) instanceof FragmentMe);
		click(home, R.id.ID_BTN_HOME);
		assertTrue(shownTab(home) instanceof FragmentWashHome);
	}

	@Test
	public void aLoggedInUserStillReachesMeAfterTheActivityIsRebuilt() {
		login();
		// recreate destroys and rebuilds the activity, so mActivity is taken again from the
		// controller before any helper reads it.
		mController.recreate();
		mActivity = mController.get();
		FragmentFunctionPage home = waitTop(FragmentFunctionPage.class);
		click(home, R.id.ID_BTN_HOME);
		click(home, R.id.ID_BTN_MY);
		assertTrue(shownTab(home) instanceof FragmentMe);
	}

	@Test
	public void firstRunShowsTheGuideThenTheHome() {
		// Tears down the activity the test started with, so only the instance built below is on
		// screen.
		mController.pause().stop().destroy();
		// An empty stored version name is what makes this start show the guide instead of the
		// home, as the next wait expects.
		PreferencesUtil.saveVersionName(mActivity, "");
		mActivity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentStart guide = waitTop(FragmentStart.class);
		ViewPager pager = (ViewPager) view(guide, R.id.viewpager);
		// getCount() - 1 is the last page, for example index 2 of three pages; the enter button is
		// clicked there.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		click(guide, R.id.enter_id);
		waitTop(FragmentFunctionPage.class);
		// Entering must store the same version name that FragmentStart reports for the app.
		assertEquals(FragmentStart.getAppVersion(mActivity), PreferencesUtil.getVersionName(mActivity));
	}

	@Test
	public void backCallsTheBackListenerOfTheScreenOnTopInsteadOfLeaving() {
		// A one-element array lets the anonymous subclass count calls, since a captured local
		// cannot be reassigned.
		final int[] called = new int[1];
		Fragment screen = new FragmentUpkeep() {
			@Override
			public void onBackMethod() {
				called[0]++;
			}
		};
		// Idle lets the commit run, so the screen is attached before it becomes the listener.
		mActivity.getSupportFragmentManager().beginTransaction().add(R.id.container, screen).commit();
		idle();
		mActivity.setOnBackListener((IBackListener) screen);
		// With a listener set, back reaches onBackMethod exactly once and the activity stays; once
		// the listener is null, back finishes it.
		mActivity.onBackPressed();
		assertEquals(1, called[0]);
		assertFalse(mActivity.isFinishing());
		mActivity.setOnBackListener(null);
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}
}
