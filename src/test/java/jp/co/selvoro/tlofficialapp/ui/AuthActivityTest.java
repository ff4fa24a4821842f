/*
 * Drives the subscription-restore screen against the app server's replacement and checks the
 * dialogs it raises and the values it saves in Preferences. The @Before points the proxy at the
 * default data folder. The @After waits for outstanding connections, so a late answer cannot reach
 * the next test. Some tests reach the screen through the top and other menus. Others open it
 * directly or hand its listener a server answer.
 */
package jp.co.selvoro.tlofficialapp.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.com.Preferences;
import jp.co.selvoro.tlofficialapp.http.HttpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception {
		App.serve(App.DATA);
	}

	@After
	public void settle() throws Exception {
		App.settle();
	}

	private AuthActivity open() {
		return (AuthActivity) App.open(new Intent(context, AuthActivity.class));
	}

	/** Restores from another receipt until the public key has come and billing answers (dialog 5). */
	private static void restoreFromBilling(AuthActivity auth) {
		// The click is retried on each pass of the wait, because an earlier click does not raise
		// dialog 5. The wait fails after ten seconds.
		App.waitUntil(() -> {
			auth.findViewById(R.id.other_restore_btn).performClick();
			return App.dialog(auth, 5) != null;
		});
	}

	/**
	 * Skips the network by handing a JSON body straight to the screen's result listener as a
	 * successful answer, tagged with a fresh random UUID.
	 */
	private static void answer(AuthActivity auth, String json) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(json.getBytes(StandardCharsets.UTF_8));
		auth.listener.onResult(UUID.randomUUID(), HttpConnection.ExecuteResult.OK, body);
	}

	@Test
	public void restoreScreenFromTheOtherMenuChecksBillingAndTheAuthCode() {
		TopMenuActivity top = App.launch().get();
		top.findViewById(R.id.other_btn).performClick();
		OtherActivity other = (OtherActivity) App.open(App.started(top));
		other.findViewById(R.id.auth_btn).performClick();
		AuthActivity auth = (AuthActivity) App.open(App.started(other));
		assertEquals("月額会員について", ((TextView) auth.findViewById(R.id.title)).getText().toString());
		restoreFromBilling(auth);

		auth.findViewById(R.id.auth_restore_btn).performClick();
		assertEquals(View.GONE, auth.findViewById(R.id.auth_btn_layout).getVisibility());
		assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_input_layout).getVisibility());
		auth.findViewById(R.id.restore_btn).performClick();
		assertNotNull(App.dialog(auth, 2)); // 空白

		((EditText) auth.findViewById(R.id.edit_code)).setText("ABCD1234");
		// A non-empty code goes to the server, which rejects it with the default data. No code is
		// saved and the unlock flag stays false.
		auth.findViewById(R.id.restore_btn).performClick();
		App.waitUntil(() -> App.dialog(auth, 1) != null); // サーバーは拒否する
		assertEquals("", Preferences.loadAuthCode(context));
		assertFalse(Preferences.loadUnLockFlag(context));
	}

	@Test
	public void alreadyUnlockedNeedsNoRestore() {
		// With the unlock flag already stored, the restore button shows dialog 4 without waiting
		// for the server, and its OK leaves the button layout showing.
		Preferences.saveUnLockFlag(context, true);
		AuthActivity auth = open();
		auth.findViewById(R.id.other_restore_btn).performClick();
		AlertDialog noNeed = App.dialog(auth, 4);
		assertNotNull(noNeed);
		App.click(noNeed, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_btn_layout).getVisibility());
	}

	@Test
	public void communicationFailureOffersToFetchTheKeyAgain() throws Exception {
		// An empty temporary folder gives the server nothing to serve, so fetching the key fails
		// with dialog 6. Its OK retries, which fails again while the folder is still empty.
		App.serve(Files.createTempDirectory("empty").toString());
		AuthActivity auth = open();
		App.waitUntil(() -> App.dialog(auth, 6) != null);
		App.click(App.dialog(auth, 6), AlertDialog.BUTTON_POSITIVE); // 失敗した接続も解放される
		App.waitUntil(() -> App.dialog(auth, 6) != null);

		// Once the default data is served again, the next OK fetches the key and restoring reaches
		// billing.
		App.serve(App.DATA);
		App.click(App.dialog(auth, 6), AlertDialog.BUTTON_POSITIVE);
		restoreFromBilling(auth);
	}

	@Test
	public void serverAnswersSaveTheRestoredCodeOrClearTheLock() {
		AuthActivity auth = open();
		restoreFromBilling(auth);
		auth.findViewById(R.id.auth_restore_btn).performClick();

		// Status "0" saves the returned user id as the auth code, together with its expiry, and
		// sets the unlock flag. The OK of dialog 3 brings the button layout back and hides the
		// input.
		answer(auth, "{\"status\":\"0\",\"userId\":\"ABCD1234\",\"expiresDate\":\"2099-12-31 23:59:59\"}");
		assertEquals("ABCD1234", Preferences.loadAuthCode(context));
		assertEquals("2099-12-31 23:59:59", Preferences.loadExpiresDate(context));
		assertTrue(Preferences.loadUnLockFlag(context));
		App.click(App.dialog(auth, 3), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_btn_layout).getVisibility());
		assertEquals(View.GONE, auth.findViewById(R.id.auth_input_layout).getVisibility());

		// Status "1" with an error leaves the unlock flag false once dialog 0 is confirmed.
		answer(auth, "{\"status\":\"1\",\"ERROR\":\"Over the Expire Date\"}");
		App.click(App.dialog(auth, 0), AlertDialog.BUTTON_POSITIVE);
		assertFalse(Preferences.loadUnLockFlag(context));
	}
}
