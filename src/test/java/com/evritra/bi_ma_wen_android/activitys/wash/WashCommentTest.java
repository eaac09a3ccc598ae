/*
 * Tests of commenting on a used discount card. commentForm logs in, buys a card, marks its
 * sub-order state 2 through the server's test endpoint, and opens the form from the to-comment
 * tab. It also keeps the login phone in mPhone, so the comment text and the masked name in the
 * shop's comments can be matched to this run's user. One test sends a rated comment, shares it to
 * the WeChat timeline and finds it in the shop's comments. The others send from a remade form and
 * check that an empty comment is refused with the server's alert.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.publics.FragmentFunctionPage;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

public class WashCommentTest extends WashCardSteps {
	private String mPhone;

	/** A discount card bought, then used at the shop: its comment form from my cards' to-comment tab. */
	private FragmentWashSubmitComment commentForm() {
		mPhone = login();
		click(buyZheKouCard(), R.id.ID_LAYOUT_INFO);
		FragmentWashZheKouCardList cards = waitTop(FragmentWashZheKouCardList.class);
		ListView list = (ListView) view(cards, R.id.ID_LIST_VIEW);
		RequestResult.ZheKouWashOrder card = myZheKouCard(list);
		// State 2 is set on the server before the to-comment tab is opened, so that the card's
		// row, found by its verify code, is listed there.
		server("/__test/state?order_id=" + card.subOrderId + "&state=2");
		click(cards, R.id.ID_BTN_DAIPINGJIA);
		clickIn(row(list, waitRow(list, card.verifyCode)), R.id.ID_LAYOUT_STATE);
		return waitTop(FragmentWashSubmitComment.class);
	}

	@Test
	public void myCommentIsSharedAndShowsInTheShopsComments() {
		FragmentWashSubmitComment form = commentForm();
		// substring(7) takes the phone's tail after its seventh character, which makes the comment
		// text unique to this run's user.
		String words = "排队不久，洗得干净" + mPhone.substring(7);
		// This rating is the one the shop's comments later show as "3.0分".
		click(form, R.id.ID_BTN_POOR);
		type(form, R.id.ID_EDIT_COMMENT, words);
		click(form, R.id.ID_BTN_RIGHT);
		click(waitTop(FragmentWashCommentSuccess.class), R.id.ID_BTN_RIGHT);
		// The success page's right button is expected to share to the WeChat timeline a web page
		// whose URL ends in WashFree.aspx.
		SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
		assertTrue(((WXWebpageObject) shared.message.mediaObject).webpageUrl.endsWith("WashFree.aspx"));
		waitTop(FragmentFunctionPage.class);

		FragmentWashShopDetail shop = openZheKouShop();
		ListView rows = (ListView) view(shop, R.id.ID_LIST_VIEW);
		// The shop's comments open from the detail row whose text is the dian_ping string.
		tapRow(rows, waitRow(rows, mActivity.getString(R.string.dian_ping)));
		FragmentWashShopComments comments = waitTop(FragmentWashShopComments.class);
		ListView list = (ListView) view(comments, R.id.ID_LIST_VIEW);
		View mine = row(list, waitRow(list, words));
		// The commenter is shown as the phone with its middle masked: for 13800001234 the row
		// reads "138****1234".
		assertEquals(mPhone.substring(0, 3) + "****" + mPhone.substring(7), ((TextView) mine.findViewById(R.id.ID_TXT_LICENSE)).getText().toString());
		assertEquals("3.0分", ((TextView) mine.findViewById(R.id.ID_TXT_SCORE)).getText().toString());
	}

	@Test
	public void aFormRemadeByTheSystemStillSendsTheComment() {
		FragmentWashSubmitComment form = remade(commentForm());
		type(form, R.id.ID_EDIT_COMMENT, "洗得干净，服务周到");
		click(form, R.id.ID_BTN_RIGHT);
		waitTop(FragmentWashCommentSuccess.class);
	}

	@Test
	public void anEmptyCommentIsRefusedWithTheServersReason() {
		FragmentWashSubmitComment form = commentForm();
		click(form, R.id.ID_BTN_RIGHT);
		// Submitting with no text waits for the request, then expects the server's reason as an
		// alert and the form still on top.
		waitLoaded("the comment");
		assertEquals("评论内容至少需要5个字", shownAlert());
		assertTrue(top() == form);
	}
}
