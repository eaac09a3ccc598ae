package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.AppTest;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Helpers of the picker, share and map tests: tapping list rows by their text, reading toasts. */
public abstract class PublicsAppTest extends AppTest {

	/** Waits until the list shows a row holding a text equal to the given one, then taps that row. */
	protected void clickRow(final Fragment f, final int listId, final String text) {
		final int[] at = { -1 };
		waitFor("row " + text, new Callable<Boolean>() {
			public Boolean call() {
				at[0] = rowOf((ListView) view(f, listId), text);
				return at[0] >= 0;
			}
		});
		ListView list = (ListView) view(f, listId);
		ListAdapter a = list.getAdapter();
		assertTrue(list.performItemClick(a.getView(at[0], null, list), at[0], a.getItemId(at[0])));
		idle();
	}

	protected static int rowOf(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (holds(a.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean holds(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
