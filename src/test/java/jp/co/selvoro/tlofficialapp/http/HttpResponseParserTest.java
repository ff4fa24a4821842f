/*
 * Checks the XML parsers for the info page and the ticker under Robolectric, which supplies the
 * Context the ticker parser reads. The info test expects the title and each item in document
 * order, and input that is not XML to give an empty result instead of an exception. The ticker
 * tests expect the first item that is on for the current device type, where "ON" also counts as
 * on, and the ausmartpass flag chooses that attribute in place of android.
 */
package jp.co.selvoro.tlofficialapp.http;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Arrays;

import jp.co.selvoro.tlofficialapp.ui.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseParserTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The three items are ordered so each mode picks a different one: the first is on only for
	 * ausmartpass, the second only for android, the third for both, which shows that later matches
	 * are skipped.
	 */
	private static final String TICKER = "<info>"
			+ "<item android=\"off\" ausmartpass=\"on\" text=\"au only\" link=\"http://au/\"/>"
			+ "<item android=\"ON\" ausmartpass=\"off\" text=\"android first\" link=\"http://android/\"/>"
			+ "<item android=\"on\" ausmartpass=\"on\" text=\"both\" link=\"http://both/\"/>"
			+ "</info>";

	@Test
	public void infoPageTakesTheTitleAndEveryItemInOrder() {
		HttpResponseAppInfo info = HttpResponseParser.parseAppInfo(
				"<information><title>T</title><item>one</item><item>two</item></information>");
		assertEquals("T", info.getTitle());
		assertEquals(Arrays.asList("one", "two"), info.getDescriptionList());

		HttpResponseAppInfo broken = HttpResponseParser.parseAppInfo("not xml");
		assertNull(broken.getTitle());
		assertTrue(broken.getDescriptionList().isEmpty());
	}

	@Test
	public void tickerTakesTheFirstItemOnForTheDeviceType() {
		HttpResponseTickerInfo android = HttpResponseParser.parseTickerInfo(TICKER, context);
		assertEquals("android first", android.getTicker());
		assertEquals("http://android/", android.getLink());

		// Turns the manifest flag on, so the same XML is read for the ausmartpass type and the
		// first item wins.
		App.au(true);
		HttpResponseTickerInfo au = HttpResponseParser.parseTickerInfo(TICKER, context);
		assertEquals("au only", au.getTicker());
	}

	@Test
	public void tickerWithNoItemOnOrAnEmptyTextHasNoText() {
		HttpResponseTickerInfo none = HttpResponseParser.parseTickerInfo(
				"<info><item android=\"off\" text=\"off\" link=\"http://off/\"/><item text=\"unflagged\"/></info>", context);
		// Neither item counts as on: one is off, and the other has no android attribute at all, so
		// both fields stay null.
		assertNull(none.getTicker());
		assertNull(none.getLink());

		HttpResponseTickerInfo linkOnly = HttpResponseParser.parseTickerInfo(
				"<info><item android=\"on\" text=\"\" link=\"http://link/\"/><item android=\"on\" text=\"later\"/></info>", context);
		// The first matching item is taken even when its text is empty. Its link is kept, its
		// empty text comes back as null, and the later item is not used.
		assertNull(linkOnly.getTicker());
		assertEquals("http://link/", linkOnly.getLink());
	}
}
