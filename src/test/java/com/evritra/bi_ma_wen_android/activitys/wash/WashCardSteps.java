package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Steps the wash card, comment, subscription and car tests share: rows by their item, a claimed free wash, a bought discount card, a subscription. */
public abstract class WashCardSteps extends AppTest {
	protected static final String FREE_SHOP = "静安寺汽车美容"; // free every day
	protected static final String ZHEKOU_SHOP = "人民广场精洗中心";
	protected static final String HERE = "上海市黄浦区人民大道200号"; // the location stand-in's place

	/** Waits until the list shows a row that the test accepts; returns its adapter position. */
	protected int waitRow(final ListView list, final Class<?> type, final String what) {
		final int[] at = { -1 };
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				Adapter a = list.getAdapter();
				for (int i = 0; a != null && i < a.getCount(); i++) {
					Object item = a.getItem(i);
					if (type.isInstance(item) && accept(item, what)) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return at[0];
	}

	private static boolean accept(Object item, String what) {
		if (item instanceof RequestResult.WashItem) {
			return what.equals(((RequestResult.WashItem) item).shopInfo.bmwShopName);
		}
		if (item instanceof RequestResult.FreeWashOrder) {
			return what.equals(((RequestResult.FreeWashOrder) item).shopName);
		}
		return item instanceof IAdapterItem;
	}

	/** Taps a view inside a row. */
	protected void clickIn(View row, int id) {
		View v = row.findViewById(id);
		assertTrue(v != null && v.performClick());
		idle();
	}

	/** Logged in, claims today's free wash at FREE_SHOP from the wash home; returns the success screen. */
	protected FragmentGetFreeWashCardSuccess claimFreeWash() {
		click(tab(0), R.id.ID_BTN_FREE_QUAN);
		FragmentMianFeiShops shops = waitTop(FragmentMianFeiShops.class);
		ListView list = (ListView) view(shops, R.id.ID_LIST_VIEW);
		tapRow(list, waitRow(list, RequestResult.WashItem.class, FREE_SHOP));
		final FragmentWashShopDetail detail = waitTop(FragmentWashShopDetail.class);
		waitFor("claim enabled", new Callable<Boolean>() {
			public Boolean call() {
				return view(detail, R.id.ID_BTN_GET_WASH_CARD).isEnabled();
			}
		});
		click(detail, R.id.ID_BTN_GET_WASH_CARD);
		return waitTop(FragmentGetFreeWashCardSuccess.class);
	}

	/** Waits until no progress dialog shows (the screen's request has been answered). */
	protected static void waitLoaded(String what) {
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return !(d instanceof ProgressDialog && d.isShowing());
			}
		});
	}

	/** Logged in, buys one discount wash card at ZHEKOU_SHOP from the wash home, paid through the test
	 * control (the payment itself is not part of these jobs); returns the bought screen. */
	protected FragmentZheKouBuyOk buyZheKouCard() {
		final FragmentWashShopDetail detail = openZheKouShop();
		waitFor("buy enabled", new Callable<Boolean>() {
			public Boolean call() {
				return view(detail, R.id.ID_BTN_BUY).isEnabled();
			}
		});
		click(detail, R.id.ID_BTN_BUY);
		FragmentZheKouOrderSubmit submit = waitTop(FragmentZheKouOrderSubmit.class);
		waitLoaded("the card's terms");
		click(submit, R.id.ID_BTN_SUBMIT);
		FragmentZheKouOrderSure sure = waitTop(FragmentZheKouOrderSure.class);
		server("/__test/pay?order_id=" + text(sure, R.id.ID_TXT_ORDER_ID).replaceAll("\\D", ""));
		click(sure, R.id.ID_BTN_SUBMIT);
		return waitTop(FragmentZheKouBuyOk.class);
	}

	/** The unused discount card of ZHEKOU_SHOP in my card list, once shown. */
	protected RequestResult.ZheKouWashOrder myZheKouCard(ListView list) {
		return (RequestResult.ZheKouWashOrder) list.getAdapter().getItem(waitRow(list, RequestResult.ZheKouWashOrder.class, ZHEKOU_SHOP));
	}

	/** Opens the shop from the wash home's discount list. */
	protected FragmentWashShopDetail openZheKouShop() {
		click(tab(0), R.id.ID_BTN_ZHEKOU_QUAN);
		ListView list = (ListView) view(waitTop(FragmentZheKouList.class), R.id.ID_LIST_VIEW);
		tapRow(list, waitRow(list, RequestResult.WashItem.class, ZHEKOU_SHOP));
		return waitTop(FragmentWashShopDetail.class);
	}

	/** From the wash home, subscribes to free washes at the place the phone is at, the form rebuilt first if asked; returns the success screen. */
	protected FragmentSubcriebeSuccess subscribeHere(String phone, boolean rebuilt) {
		final FragmentWashHome home = (FragmentWashHome) tab(0);
		waitFor("my place", new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.ID_TXT_MY_SITE).equals(HERE);
			}
		});
		click(home, R.id.ID_TXT_SUBCRIEBE);
		FragmentSubcriebeFreeCard form = waitTop(FragmentSubcriebeFreeCard.class);
		if (rebuilt) {
			rebuild();
			form = waitTop(FragmentSubcriebeFreeCard.class);
		}
		assertTrue(text(form, R.id.ID_TXT_INFO).contains(HERE));
		type(form, R.id.ID_EDIT_PHONE_NUM, phone);
		click(form, R.id.ID_BTN_SUBSCRIBE);
		return waitTop(FragmentSubcriebeSuccess.class);
	}
}
