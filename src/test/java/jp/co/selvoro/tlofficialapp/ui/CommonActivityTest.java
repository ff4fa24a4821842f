/*
 * Exercises the shared section screen, which shows one site section in a WebView chosen by the
 * select extra. Robolectric's shadow WebView does not load pages. The tests call the WebViewClient
 * callbacks by hand to play the WebView's part, then read back the last loaded URL and the
 * history. They cover the title and start page of each section, the ausmartpass variants of the
 * user pages, title changes as pages start, the paid-page gate, off-site links, the error page and
 * the back button's walk through history.
 */
package jp.co.selvoro.tlofficialapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.nio.file.Files;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.com.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
	/**
	 * Every section path below is appended to this base. A link outside it is handed to a browser
	 * in linksOffTheSiteOpenABrowser.
	 */
	private static final String SITE = "http://www.app.example/";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception {
		App.serve(App.DATA);
	}

	@After
	public void settle() throws Exception {
		App.settle();
	}

	private CommonActivity open(String select) {
		return (CommonActivity) App.open(new Intent(context, CommonActivity.class).putExtra("select", select));
	}

	private static String title(CommonActivity page) {
		return ((TextView) page.findViewById(R.id.title)).getText().toString();
	}

	private static WebView web(CommonActivity page) {
		return page.findViewById(R.id.icon_list);
	}

	/** Plays the WebView's part: a page of the site starts loading. */
	private static void start(CommonActivity page, String url) {
		shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), url, null);
	}

	@Test
	public void eachSectionShowsItsTitleAndPage() {
		// Reaching the schedule through the top menu checks that the menu's own intent, not only a
		// hand-built one, gives the right title and page.
		TopMenuActivity top = App.launch().get();
		top.findViewById(R.id.schedule_btn).performClick();
		CommonActivity schedule = (CommonActivity) App.open(App.started(top));
		assertEquals("日程/結果", title(schedule));
		assertEquals(SITE + "schedules/scheduleList/", shadowOf(web(schedule)).getLastLoadedUrl());

		// Each row is the select, the expected title and the path under SITE. player_search shares
		// the player title but loads the search page.
		String[][] sections = {
				{ "player", "選手名鑑", "players/teamList_2/" }, { "player_search", "選手名鑑", "players/search_2/" },
				{ "rank", "順位表", "rankings_2/" }, { "team", "チーム情報", "teams/teamList_2/" },
				{ "notice", "トピックス", "notices/" }, { "data", "DATA", "datas/top/" },
				{ "terms", "利用規約", "users/kiyaku/" }, { "privacy", "プライバシーポリシー", "users/privacy/" },
				{ "system", "動作環境", "users/dousa/" }, { "tokutei", "特定商取引について", "users/tokutei/" },
				{ "news", "速報", "lives/reportList/" }, { "movie", "動画", "movies/movieList/" } };
		for (String[] section : sections) {
			CommonActivity page = open(section[0]);
			assertEquals(section[0], section[1], title(page));
			assertEquals(SITE + section[2], shadowOf(web(page)).getLastLoadedUrl());
			// Only the plain player list shows the search button. Every other select,
			// player_search included, hides it.
			int search = section[0].equals("player") ? View.VISIBLE : View.GONE;
			assertEquals(section[0], search, page.findViewById(R.id.search_btn).getVisibility());
		}

		// With the ausmartpass flag on, the four user pages load from users_au and keep their page
		// names.
		App.au(true);
		for (String[] section : new String[][] { { "terms", "kiyaku" }, { "privacy", "privacy" }, { "system", "dousa" }, { "tokutei", "tokutei" } }) {
			assertEquals(SITE + "users_au/" + section[1] + "/", shadowOf(web(open(section[0]))).getLastLoadedUrl());
		}
	}

	@Test
	public void playerListSearchOpensThePlayerSearchAndTopReturnsToTheMenu() {
		CommonActivity players = open("player");
		players.findViewById(R.id.search_btn).performClick();
		// The search screen is started for a result, so it is read with
		// getNextStartedActivityForResult. Opening it also stores the search flag.
		Intent search = shadowOf(players).getNextStartedActivityForResult().intent;
		assertEquals("player_search", search.getStringExtra("select"));
		assertTrue(Preferences.loadSearchFlg(context));

		// Going to the top clears the search flag and asks for CLEAR_TOP, so the running menu
		// comes forward.
		players.findViewById(R.id.top_btn).performClick();
		Intent menu = App.started(players);
		assertEquals(TopMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(Preferences.loadSearchFlg(context));
	}

	@Test
	public void titleFollowsThePageThatStarts() {
		CommonActivity page = open("schedule");
		// All paths are started on one screen in turn, which shows that the title follows the URL
		// that starts, not the select the screen was opened with.
		String[][] pages = {
				{ "lives/gameStats/1/", "試合詳細" }, { "rankings_2/", "順位表" }, { "teams/view/3/", "チーム情報" },
				{ "users/dousa/", "動作環境" }, { "users/kiyaku/", "利用規約" }, { "users/privacy/", "プライバシーポリシー" },
				{ "schedules/scheduleList/", "日程/結果" }, { "notices/view/1/", "トピックス" },
				{ "lives/reportList/", "速報" }, { "movies/movieList/", "動画" } };
		for (String[] p : pages) {
			start(page, SITE + p[0]);
			assertEquals(p[0], p[1], title(page));
		}

		CommonActivity players = open("player");
		// On the player screen, the search page hides the button and a starting-member page takes
		// the same title as game stats.
		start(players, SITE + "players/search_2/");
		assertEquals(View.GONE, players.findViewById(R.id.search_btn).getVisibility());
		start(players, SITE + "players/startingMember/1/");
		assertEquals("試合詳細", title(players));
	}

	@Test
	public void paidPagesStopAndOfferThePurchaseToNonSubscribersOnly() throws Exception {
		// An empty data folder leaves no public key, so confirming the purchase dialog ends in
		// dialog 1 instead of billing.
		App.serve(Files.createTempDirectory("empty").toString());
		CommonActivity players = open("player");
		// Starting a paid page raises dialog 0 and leaves the section title unchanged.
		start(players, SITE + "players/playerDetail/7/");
		AlertDialog purchase = App.dialog(players, 0);
		assertNotNull(purchase);
		assertEquals("選手名鑑", title(players));
		App.click(purchase, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(App.dialog(players, 1)); // 公開鍵が無いため通信エラー

		CommonActivity news = open("news");
		// The DATA page is paid too. Opened from news it is gated, while with a stored unlock flag
		// no dialog appears and the title follows the page.
		start(news, SITE + "datas/top/");
		assertNotNull(App.dialog(news, 0));
		assertEquals("速報", title(news));

		Preferences.saveUnLockFlag(context, true);
		CommonActivity subscriber = open("news");
		start(subscriber, SITE + "datas/top/");
		assertNull(App.dialog(subscriber, 0));
		assertEquals("DATA", title(subscriber));
	}

	@Test
	public void linksOffTheSiteOpenABrowser() {
		CommonActivity page = open("team");
		WebViewClient client = shadowOf(web(page)).getWebViewClient();
		// false lets the WebView load an on-site link itself, so no activity starts.
		assertFalse(client.shouldOverrideUrlLoading(web(page), SITE + "teams/view/3/"));
		assertNull(shadowOf(page).getNextStartedActivity());

		client.shouldOverrideUrlLoading(web(page), "http://other.example/page");
		Intent browser = App.started(page);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/page", browser.getDataString());
	}

	@Test
	public void loadErrorShowsTheErrorPageUntilAPageLoads() {
		CommonActivity page = open("rank");
		WebView web = web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		View error = page.findViewById(R.id.err_page);
		assertEquals(View.GONE, error.getVisibility());
		// An error followed by the finished callback shows the error page. A fresh start of the
		// same URL and its finish hide it again.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", SITE + "rankings_2/");
		client.onPageFinished(web, SITE + "rankings_2/");
		assertEquals(View.VISIBLE, error.getVisibility());

		client.onPageStarted(web, SITE + "rankings_2/", null);
		client.onPageFinished(web, SITE + "rankings_2/");
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void backWalksTheHistoryThenCloses() {
		CommonActivity page = open("schedule");
		ShadowWebView web = shadowOf(web(page));
		// From a game progress page, the back button goes past the stats page to the list. From a
		// detail page, the back key goes back one step only.
		for (String url : new String[] { "schedules/scheduleList/", "lives/gameStats/1/", "lives/gameProgress/1/" }) {
			web.pushEntryToHistory(SITE + url);
		}
		page.findViewById(R.id.back_btn).performClick(); // 試合情報からは一覧まで戻る
		assertEquals(SITE + "schedules/scheduleList/", web(page).getUrl());

		for (String url : new String[] { "lives/gameStats/1/", "lives/gameStats/detail/2/" }) {
			web.pushEntryToHistory(SITE + url);
		}
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(SITE + "lives/gameStats/1/", web(page).getUrl()); // 詳細からは一つ戻る
		page.findViewById(R.id.back_btn).performClick();
		assertEquals(SITE + "schedules/scheduleList/", web(page).getUrl());

		assertFalse(page.isFinishing());
		// At the list page, back finishes the activity instead of walking the history.
		page.findViewById(R.id.back_btn).performClick();
		assertTrue(page.isFinishing());
	}
}
