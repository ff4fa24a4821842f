/*
 * Tests the movie player screen, which plays the URL it is given in a VideoView and shows a
 * loading dialog until the movie is ready. One test reaches it the way a page does, through the
 * JavaScript interface of the movie section's WebView. The others start it with a hand-built
 * intent that carries the movieUrl extra. The shadow VideoView's listeners are fired by hand to
 * stand for preparation, completion and errors, and the tests check the dialogs that follow.
 */
package jp.co.selvoro.tlofficialapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Method;

import jp.co.selvoro.tlofficialapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
	private static final String MOVIE = "http://www.app.example/movies/play/1.mp4";

	@Before
	public void serve() throws Exception {
		App.serve(App.DATA);
	}

	@After
	public void settle() throws Exception {
		App.settle();
	}

	/** The movie library's page asks for a movie through the app's JavaScript interface. */
	private static Intent requestFromTheMovieLibrary() throws Exception {
		// The ausmartpass flag counts as a subscription, so the movie button opens the library
		// instead of the purchase dialog.
		App.au(true);
		TopMenuActivity top = App.launch().get();
		top.findViewById(R.id.movie_btn).performClick();
		CommonActivity library = (CommonActivity) App.open(App.started(top));
		// The bridge is looked up by its registered name, and its method is called by reflection
		// with setAccessible, the way a page's script would call it.
		Object bridge = shadowOf((WebView) library.findViewById(R.id.icon_list)).getJavascriptInterface("JavaScriptInterface");
		Method request = bridge.getClass().getMethod("requestMovieStart", String.class);
		request.setAccessible(true);
		request.invoke(bridge, MOVIE);
		// Returns the intent the bridge started without opening it, so the caller starts
		// MovieActivity itself.
		return App.started(library);
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<MovieActivity> play(Intent intent) {
		return (ActivityController<MovieActivity>) App.start(intent);
	}

	@Test
	public void pageRequestPlaysTheMovieAndOffersAReplayAtItsEnd() throws Exception {
		MovieActivity movie = play(requestFromTheMovieLibrary()).get();
		assertEquals("動画", ((TextView) movie.findViewById(R.id.title)).getText().toString());
		VideoView video = movie.findViewById(R.id.movie_vv);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(MOVIE, shadow.getVideoURIString());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Preparation closes the loading dialog and starts playback.
		shadow.getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		assertTrue(video.isPlaying());

		// Seeking and pausing move the playhead away from zero, so the later check for position 0
		// proves that the replay rewound.
		video.seekTo(5000); // 最後まで再生した
		video.pause();
		shadow.getOnCompletionListener().onCompletion(null);
		AlertDialog replay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("もう一度再生しますか？", shadowOf(replay).getMessage().toString());
		App.click(replay, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, video.getCurrentPosition());
		assertTrue(video.isPlaying());

		// A second completion offers the replay again, and declining it finishes the screen.
		shadow.getOnCompletionListener().onCompletion(null);
		App.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void unplayableMovieShowsTheErrorAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("movieUrl", MOVIE);
		MovieActivity movie = play(intent).get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The error listener returns true, marking the error as handled. It also closes the
		// loading dialog and shows the unplayable message, whose OK finishes the screen.
		assertTrue(shadowOf((VideoView) movie.findViewById(R.id.movie_vv)).getOnErrorListener().onError(null, 1, 0));
		assertFalse(loading.isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("この動画は再生できません。", shadowOf(error).getMessage().toString());
		App.click(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void videoFollowsTheOrientationAndTheHeaderButtonsLeave() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class).putExtra("movieUrl", MOVIE);
		ActivityController<MovieActivity> controller = play(intent);
		MovieActivity movie = controller.get();
		VideoView video = movie.findViewById(R.id.movie_vv);
		// In portrait the video fills the width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);

		// After the switch to landscape, the controller keeps the same activity, so the screen
		// handles the rotation itself and resizes the video to its content's width and the full
		// height.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(movie.getResources().getConfiguration()));
		assertSame(movie, controller.get());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, video.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);

		movie.findViewById(R.id.top_btn).performClick();
		Intent menu = App.started(movie);
		assertEquals(TopMenuActivity.class.getName(), menu.getComponent().getClassName());
		movie.findViewById(R.id.back_btn).performClick();
		assertTrue(movie.isFinishing());
	}
}
