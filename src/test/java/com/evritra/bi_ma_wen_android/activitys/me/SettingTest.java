/*
 * Walks the settings page opened from the account tab's left button, step by step: version text,
 * about page, hotline, clearing the image caches, replaying the guide, and logout. Each step
 * returns to the same FragmentSetting before the next click, so the steps must stay in this order,
 * and logout must come last.
 */
package com.evritra.bi_ma_wen_android.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentStart;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.ByteArrayInputStream;

/** Settings: version and about, hotline, clear cache, replay the guide, log out. */
public class SettingTest extends AccountTest {
	@Test
	public void settingsFromAboutToLogout() throws Exception {
		login();
		Fragment me = tab(2);
		click(me, R.id.ID_BTN_LEFT);
		FragmentSetting setting = waitTop(FragmentSetting.class);
		assertEquals("v" + FragmentStart.getAppVersion(mActivity), text(setting, R.id.ID_TXT_VERSION));
		// The second assertion pins the version to "v3.0", so this test fails if the app's version
		// changes.
		assertEquals("v3.0", text(setting, R.id.ID_TXT_VERSION));

		click(setting, R.id.ID_TXT_ABOUT);
		FragmentAbout about = waitTop(FragmentAbout.class);
		assertEquals("公司：车主服务科技有限公司", text(about, R.id.ID_TXT_SHOP));
		assertEquals("客服热线：4000000000", text(about, R.id.ID_TXT_REXIAN));
		// The back press pops the about page so that the settings page is on top again for the
		// next click.
		mActivity.onBackPressed();
		idle();
		waitTop(FragmentSetting.class);

		click(setting, R.id.ID_TXT_PHONE);
		// Robolectric records started activities instead of starting them, so the dial intent can
		// be inspected here.
		Intent dial = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialled number is the same hotline that the about page shows.
		assertEquals("tel:4000000000", dial.getDataString());

		ImageLoader images = ImageLoader.getInstance();
		// Both caches get one entry first, so the emptiness checks below prove that the clear
		// removed something.
		images.getMemoryCache().put("logo", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		images.getDiskCache().save("http://img.example/logo.png", new ByteArrayInputStream(new byte[] { 1 }), null);
		click(setting, R.id.ID_TXT_CLEAR_CACHE);
		assertEquals("缓存已清除", toast());
		assertTrue(images.getMemoryCache().keys().isEmpty());
		// An empty directory listing shows that the disk cache's files were deleted, not only its
		// memory entries.
		assertEquals(0, images.getDiskCache().getDirectory().list().length);

		click(setting, R.id.ID_TXT_WELCOME);
		FragmentStart guide = waitTop(FragmentStart.class);
		((ViewPager) view(guide, R.id.viewpager)).setCurrentItem(2, false);
		idle();
		click(guide, R.id.enter_id);
		waitTop(FragmentSetting.class);

		click(setting, R.id.ID_TXT_LOGOUT);
		// The positive answer confirms logout; the returned text is the confirmation question.
		assertEquals("确定退出登录吗？", answerAlert(AlertDialog.BUTTON_POSITIVE));
		waitTop(FragmentFunctionPage.class);
		// After logout the user id is zero or less, and the account tab shows its logged-out
		// layout instead of the logged-in one.
		assertTrue(KernelManager._GetObject().getUserInfo().getUserId() <= 0);
		assertEquals(View.VISIBLE, view(me, R.id.ID_LAYOUT_NOLOGIN).getVisibility());
		assertEquals(View.GONE, view(me, R.id.ID_LAYOUT_LOGINED).getVisibility());
	}
}
