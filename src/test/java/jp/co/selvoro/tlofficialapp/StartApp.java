package jp.co.selvoro.tlofficialapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import jp.co.selvoro.tlofficialapp.ui.App;
import jp.co.selvoro.tlofficialapp.ui.TopMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the default test run): starts the app as the launcher does, with
 * Robolectric as its host and the app server's replacement on loopback, prints what the
 * screen shows and saves screenshots under target/. mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The system property lets a run serve another data folder; without it the bundled data is
		// used.
		App.serve(System.getProperty("appserver.data", App.DATA));
		TopMenuActivity top = App.launch().get();
		View screen = top.getWindow().getDecorView();
		// The info page is filled from a server answer that arrives on another thread, so wait
		// until the title is there before printing.
		App.waitUntil(() -> App.text(screen, R.id.info_title).length() > 0);
		System.out.println("info title: " + App.text(screen, R.id.info_title));
		System.out.println("info items:\n" + App.text(screen, R.id.info_item));
		shot(screen, "target/start-info.png");

		screen.findViewById(R.id.info_btn).performClick();
		// The ticker text also arrives later, after the info page is closed.
		App.waitUntil(() -> App.text(screen, R.id.ticker_view).length() > 0);
		System.out.println("ticker: " + App.text(screen, R.id.ticker_view));
		StringBuilder menu = new StringBuilder("menu:");
		for (int id : new int[] { R.id.player_btn, R.id.team_btn, R.id.data_btn, R.id.schedule_btn, R.id.rank_btn,
				R.id.news_btn, R.id.movie_btn, R.id.ticket_btn, R.id.notice_btn, R.id.other_btn }) {
			// Prints each button's drawable resource name, which differs for subscribers and
			// non-subscribers (billing_ prefix).
			menu.append(' ').append(top.getResources().getResourceEntryName(App.art(top, id)));
		}
		System.out.println(menu);
		shot(screen, "target/start-menu.png");
	}

	private static void shot(View screen, String file) throws Exception {
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
