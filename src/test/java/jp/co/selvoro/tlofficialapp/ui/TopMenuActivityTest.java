/*
 * Tests the launcher's top menu, a ViewFlipper whose child 1 is the server's info page and child 0
 * the button menu with its ticker. Each test serves the default data folder or a temporary one,
 * and lets connections settle afterwards. Preferences carry the state that decides the subscriber
 * checks. The tests cover the first start against later starts, the section buttons, the purchase
 * dialog for non-subscribers, the ausmartpass layout, expiry of a saved auth code, the billing
 * inventory and the quit prompt on back.
 */
package jp.co.selvoro.tlofficialapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.com.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopMenuActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception {
		App.serve(App.DATA);
	}

	@After
	public void settle() throws Exception {
		App.settle();
	}

	/**
	 * Index of the flipper child on show: 1 for the info page, 0 for the menu.
	 */
	private static int page(TopMenuActivity top) {
		return ((ViewFlipper) top.findViewById(R.id.top_menu_vf)).getDisplayedChild();
	}

	@Test
	public void launcherStartsTheTopMenu() {
		TopMenuActivity top = App.launch().get();
		assertNotNull(top.findViewById(R.id.top_menu_vf));
		assertNotNull(top.findViewById(R.id.ticket_btn));
	}

	@Test
	public void firstStartOfTheDayShowsTheServersInfoPageThenTheMenuWithItsTicker() {
		TopMenuActivity top = App.launch().get();
		View screen = top.getWindow().getDecorView();
		// The info text arrives from another thread, so the test runs the main looper until it
		// appears. Each item is followed by a newline.
		assertEquals(1, page(top));
		App.waitUntil(() -> App.text(screen, R.id.info_title).length() > 0);
		assertEquals("本日のお知らせ", App.text(screen, R.id.info_title));
		assertEquals("今週末の試合日程を掲載しました。\n選手名鑑を更新しました。\n", App.text(screen, R.id.info_item));

		// The info button flips to the menu, and the test then waits for the ticker text.
		top.findViewById(R.id.info_btn).performClick();
		assertEquals(0, page(top));
		App.waitUntil(() -> App.text(screen, R.id.ticker_view).length() > 0);
		assertEquals("今週末は全8試合を開催", App.text(screen, R.id.ticker_view));
		assertEquals(View.VISIBLE, top.findViewById(R.id.ticker_Layout).getVisibility());
	}

	@Test
	public void laterStartsShowTheMenuWhoseTickerOpensItsLinkAndHidesWhenThereIsNone() throws Exception {
		// A first launch uses up the info page, so the next launch opens straight on the menu.
		App.launch();
		// The temporary folder holds only a copy of the ticker XML, so the test can rewrite it
		// later.
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "xml").mkdir();
		File ticker = new File(data, "xml/info.xml");
		Files.copy(new File(App.DATA, "xml/info.xml").toPath(), ticker.toPath());
		App.serve(data.getPath());

		ActivityController<TopMenuActivity> controller = App.launch();
		TopMenuActivity top = controller.get();
		assertEquals(0, page(top));
		App.waitUntil(() -> top.findViewById(R.id.ticker_Layout).getVisibility() == View.VISIBLE);
		top.findViewById(R.id.ticker_view).performClick();
		Intent browser = App.started(top);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.app.example/schedules/scheduleList/", browser.getDataString());

		// The new ticker has no item that is on for android. After a pause and resume, the bar
		// turns invisible with empty text.
		Files.write(ticker.toPath(), "<info><item android=\"off\" ausmartpass=\"on\" text=\"au\"/></info>".getBytes("UTF-8"));
		controller.pause().resume();
		App.waitUntil(() -> top.findViewById(R.id.ticker_Layout).getVisibility() == View.INVISIBLE);
		assertEquals("", App.text(top.getWindow().getDecorView(), R.id.ticker_view));
	}

	@Test
	public void menuButtonsOpenTheirSections() {
		TopMenuActivity top = App.launch().get();
		App.opensSections(top, new int[] { R.id.schedule_btn, R.id.player_btn, R.id.rank_btn, R.id.news_btn, R.id.team_btn, R.id.notice_btn },
				"schedule", "player", "rank", "news", "team", "notice");
		top.findViewById(R.id.ticket_btn).performClick();
		// The ticket button opens an outside page through its data URI, not a screen of the app.
		assertEquals("http://md.pia.jp/ticket-rugby/top.jsp", App.started(top).getDataString());
		top.findViewById(R.id.other_btn).performClick();
		assertEquals(OtherActivity.class.getName(), App.started(top).getComponent().getClassName());
	}

	@Test
	public void nonSubscriberGetsThePurchaseDialogWhosePurchaseRunsTheUnpaidBillingFlow() {
		// The flag is preset to true, so the wait can tell when startup has fetched the key and
		// billing has cleared the flag for a non-subscriber.
		Preferences.saveUnLockFlag(context, true);
		TopMenuActivity top = App.launch().get();
		App.waitUntil(() -> !Preferences.loadUnLockFlag(context)); // 公開鍵を取得し、課金情報を確認した

		// For the data and movie buttons, confirming the purchase dialog starts billing without
		// error dialog 2, and no screen opens.
		for (int button : new int[] { R.id.data_btn, R.id.movie_btn }) {
			top.findViewById(button).performClick();
			AlertDialog purchase = App.dialog(top, 1);
			assertNotNull(purchase);
			App.click(purchase, AlertDialog.BUTTON_POSITIVE);
			assertNull(App.dialog(top, 2));
			assertFalse(Preferences.loadUnLockFlag(context));
		}
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void purchaseWithoutAPublicKeyShowsTheCommunicationErrorWhoseOkFetchesTheKeyAgain() throws Exception {
		// Without a key, the purchase ends in dialog 2. Once the data is back, its OK fetches the
		// key again and the billing check clears the preset flag.
		App.serve(Files.createTempDirectory("empty").toString());
		TopMenuActivity top = App.launch().get();
		top.findViewById(R.id.data_btn).performClick();
		App.click(App.dialog(top, 1), AlertDialog.BUTTON_POSITIVE);
		AlertDialog error = App.dialog(top, 2);
		assertNotNull(error);

		App.serve(App.DATA);
		Preferences.saveUnLockFlag(context, true);
		App.click(error, AlertDialog.BUTTON_POSITIVE);
		App.waitUntil(() -> !Preferences.loadUnLockFlag(context));
	}

	@Test
	public void auIsASubscriberWithItsOwnLayoutInfoAndTicker() {
		// The ausmartpass flag gives a layout without the ticket button, sets the unlock flag and
		// shows unlocked artwork, with its own info page and ticker.
		App.au(true);
		TopMenuActivity top = App.launch().get();
		View screen = top.getWindow().getDecorView();
		assertNull(top.findViewById(R.id.ticket_btn));
		assertTrue(Preferences.loadUnLockFlag(context));
		assertEquals(R.drawable.player_selector, App.art(top, R.id.player_btn));
		App.waitUntil(() -> App.text(screen, R.id.info_title).length() > 0);
		assertEquals("auスマートパス会員の皆さまへ", App.text(screen, R.id.info_title));

		top.findViewById(R.id.info_btn).performClick();
		App.waitUntil(() -> App.text(screen, R.id.ticker_view).length() > 0);
		assertEquals("auスマートパス限定の動画を公開中", App.text(screen, R.id.ticker_view));
		top.findViewById(R.id.movie_btn).performClick();
		assertEquals("movie", App.started(top).getStringExtra("select"));
	}

	@Test
	public void savedAuthCodeMakesASubscriberUntilItsExpiryDate() {
		// A saved code with a future expiry unlocks the data button. Relaunching after the expiry
		// is moved into the past wipes the code, the date and the flag, and brings back the
		// billing artwork.
		Preferences.saveAuthCode(context, "CODE1234");
		Preferences.saveExpiresDate(context, "2099-12-31 23:59:59");
		TopMenuActivity top = App.launch().get();
		assertEquals(R.drawable.data_selector, App.art(top, R.id.data_btn));
		top.findViewById(R.id.data_btn).performClick();
		assertEquals("data", App.started(top).getStringExtra("select"));

		Preferences.saveExpiresDate(context, "2000-01-01 00:00:00");
		top = App.launch().get();
		assertEquals("", Preferences.loadAuthCode(context));
		assertEquals("", Preferences.loadExpiresDate(context));
		assertFalse(Preferences.loadUnLockFlag(context));
		assertEquals(R.drawable.billing_data_selector, App.art(top, R.id.data_btn));
	}

	@Test
	public void withoutACodeTheBillingInventoryDecidesTheLock() {
		// Without a code, the billing answer clears the flag set here, and the buttons switch to
		// their billing artwork.
		Preferences.saveUnLockFlag(context, true);
		TopMenuActivity top = App.launch().get();
		App.waitUntil(() -> !Preferences.loadUnLockFlag(context));
		assertEquals(R.drawable.billing_player_selector, App.art(top, R.id.player_btn));
		assertEquals(R.drawable.billing_movie_selector, App.art(top, R.id.movie_btn));
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		TopMenuActivity top = App.launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key is consumed and asks through dialog 0. The negative button keeps the menu
		// open and the positive one finishes it.
		assertTrue(top.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		App.click(App.dialog(top, 0), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(top.isFinishing());
		top.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		App.click(App.dialog(top, 0), AlertDialog.BUTTON_POSITIVE);
		assertTrue(top.isFinishing());
	}
}
