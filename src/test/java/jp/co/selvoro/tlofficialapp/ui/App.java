package jp.co.selvoro.tlofficialapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.selvoro.tlofficialapp.http.HttpConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as the launcher and the app itself join it, against the app server's replacement. */
public final class App {
	public static final String DATA = "stubs/appserver/data";

	/** Starts the app server's replacement once, points the app's proxy at it and serves this data folder. */
	public static void serve(String dataFolder) throws IOException {
		// The proxy port also marks that the server is already running. The server therefore
		// starts once per JVM, and later calls only switch the data folder.
		if (System.getProperty("http.proxyPort") == null) {
			System.setProperty("http.proxyPort", String.valueOf(appserver.AppServer.start()));
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
		// This is set on every call, so a test can switch the served folder between requests, as
		// the failure tests do.
		System.setProperty("appserver.data", dataFolder);
	}

	/** Sets the manifest's meta-data "ausmartpass". */
	public static void au(boolean on) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The installed package info is changed in place, so the app sees the new value the next
		// time it reads its meta-data.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
				.applicationInfo.metaData.putString("ausmartpass", on ? "on" : "off");
	}

	/** Starts the app through the launcher intent of the manifest. */
	@SuppressWarnings("unchecked")
	public static ActivityController<TopMenuActivity> launch() {
		return (ActivityController<TopMenuActivity>) start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Starts the activity that an intent names. */
	static ActivityController<? extends Activity> start(Intent intent) {
		try {
			// The launcher intent names the activity by class. setup() takes it through create,
			// start and resume and makes it visible.
			Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(activity, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Activity open(Intent intent) {
		return start(intent).get();
	}

	/** The activity that was started last from this one. */
	static Intent started(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// returned only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity was started");
		}
		return intent;
	}

	/** Each button opens the section screen with its select. */
	static void opensSections(Activity from, int[] buttons, String... selects) {
		// buttons and selects must have the same length and be in the same order.
		for (int i = 0; i < buttons.length; i++) {
			from.findViewById(buttons[i]).performClick();
			Intent section = started(from);
			assertEquals(CommonActivity.class.getName(), section.getComponent().getClassName());
			assertEquals(selects[i], section.getStringExtra("select"));
		}
	}

	/** Runs the main looper until the condition holds (the server's answers come from other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// Checks every 20 ms and fails after ten seconds. Idling the main looper lets answers
		// posted from other threads run.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the connections that a test started have answered on the main looper, so that no answer reaches the next test. */
	public static void settle() throws ReflectiveOperationException {
		// The list is reached by reflection, so renaming the field breaks the teardown of every
		// test that settles.
		Field actives = HttpConnection.ConnectionManager.class.getDeclaredField("actives");
		actives.setAccessible(true);
		List<?> running = (List<?>) actives.get(HttpConnection.ConnectionManager.getInstance());
		waitUntil(running::isEmpty);
		// A last idle delivers callbacks that were posted just as the list emptied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog that the activity made under this id, if it is showing. */
	static AlertDialog dialog(Activity activity, int id) {
		AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(id);
		// A dialog that was made but has since been dismissed counts as absent.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so that any work the click posted has run before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text that a text view of the screen shows. */
	public static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The drawable resource that an image view shows. */
	public static int art(Activity activity, int id) {
		// The resource id tells the billing art apart from the plain art.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
