/*
 * Checks the vote for a city the picker does not list, reached through the picker's other-city
 * row, then a province, then a city. The first test compares the server's tally before and after a
 * vote, checks the vote page's count and its disabled button, then opens a fresh vote page where a
 * second vote is refused and the tally stays the same. The second test rebuilds the province-city
 * page and the vote page, and checks that each keeps its place.
 */
package com.evritra.bi_ma_wen_android.activitys.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evritra.bi_ma_wen_android.AppTest;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.xingban.AddressGuanLi;
import com.evritra.bi_ma_wen_android.activitys.xingban.ShangMenAddress;

import org.junit.Test;

import java.util.concurrent.Callable;

public class CityVoteTest extends AppTest {
	/** The city picker's other-city row → province → city → the server's tally, one more after my vote. */
	@Test
	public void voteAddsOneToTheTallyAndOnlyOnce() {
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "上门服务地址");
		click(waitTop(AddressGuanLi.class), R.id.ll_tjcl);
		ShangMenAddress form = waitTop(ShangMenAddress.class);

		// The tally is read from the server first, so the test works with whatever count earlier
		// votes left.
		int before = tally();
		FragmentCityVote vote = openVote(form);
		waitShows(vote, before);
		click(vote, R.id.ID_BTN_VOTE);
		waitShows(vote, before + 1);
		assertEquals("感谢您为南京投了一票", text(vote, R.id.ID_BTN_VOTE));
		// After a successful vote the button is disabled, and its text becomes the thank-you
		// message.
		assertFalse(view(vote, R.id.ID_BTN_VOTE).isEnabled());
		assertEquals(before + 1, tally());

		// back on the form; a second vote for the same city is refused
		click(vote, R.id.ID_BTN_RIGHT);
		vote = openVote(waitTop(ShangMenAddress.class));
		waitShows(vote, before + 1);
		// A fresh vote page is enabled again, but the server refuses the repeat vote with a toast.
		click(vote, R.id.ID_BTN_VOTE);
		waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "您已为该城市投过票".equals(toast());
			}
		});
		// The refused vote left the server's tally unchanged.
		assertEquals(before + 1, tally());
	}

	@Test
	public void rebuiltProvinceAndVotePagesKeepTheirPlace() {
		login();
		clickRow(tab(2), R.id.ID_LIST_VIEW, "上门服务地址");
		click(waitTop(AddressGuanLi.class), R.id.ll_tjcl);
		click(waitTop(ShangMenAddress.class), R.id.ll_chaddress);
		clickRow(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW, "其他城市");
		clickRow(waitTop(FragmentProvince.class), R.id.ID_LIST_VIEW, "江苏省");
		waitTop(FragmentCityProvince.class);
		rebuild();
		FragmentCityProvince cities = waitTop(FragmentCityProvince.class);
		// After the rebuild, the page still shows the province chosen before it.
		assertEquals("江苏省", text(cities, R.id.ID_TXT_TITLE));
		clickRow(cities, R.id.ID_LIST_VIEW, "南京");
		waitTop(FragmentCityVote.class);
		rebuild();
		assertEquals("南京", text(waitTop(FragmentCityVote.class), R.id.ID_CITY_SHOW));
	}

	private FragmentCityVote openVote(ShangMenAddress form) {
		click(form, R.id.ll_chaddress);
		clickRow(waitTop(FragmentCity.class), R.id.ID_LIST_VIEW, "其他城市");
		clickRow(waitTop(FragmentProvince.class), R.id.ID_LIST_VIEW, "江苏省");
		clickRow(waitTop(FragmentCityProvince.class), R.id.ID_LIST_VIEW, "南京");
		return waitTop(FragmentCityVote.class);
	}

	private void waitShows(final FragmentCityVote vote, final int count) {
		waitFor("tally " + count, new Callable<Boolean>() {
			public Boolean call() {
				// The count text must match exactly, so this wait also fails if the page's wording
				// changes.
				return ("南京已有" + count + "人投票").equals(text(vote, R.id.ID_CITY_COUNT));
			}
		});
	}

	private static int tally() {
		// The regex keeps the digits of vote_count. If it does not match, replaceAll returns the
		// whole reply and parseInt throws NumberFormatException.
		return Integer.parseInt(server("/mobileV3/appjson.ashx?message=70006&city_id=025")
				.replaceAll(".*\"vote_count\": (\\d+).*", "$1"));
	}
}
