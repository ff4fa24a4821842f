/*
 * Walks from the launcher's top menu into the other menu and checks every way out of it: the
 * title, the four section buttons with their select values, the restore button, the top button
 * with CLEAR_TOP, and the back button, which finishes the screen. The server replacement is set up
 * inside the test, and the @After waits for its connections to finish.
 */
package jp.co.selvoro.tlofficialapp.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import jp.co.selvoro.tlofficialapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
	@After
	public void settle() throws Exception {
		App.settle();
	}

	@Test
	public void otherMenuOpensItsPagesAndGoesBack() throws Exception {
		App.serve(App.DATA);
		TopMenuActivity top = App.launch().get();
		top.findViewById(R.id.other_btn).performClick();
		OtherActivity other = (OtherActivity) App.open(App.started(top));
		assertEquals("その他", ((TextView) other.findViewById(R.id.title)).getText().toString());
		// isShown also needs every parent to be visible, so this holds whether the button itself
		// or its container is hidden.
		assertFalse(other.findViewById(R.id.search_btn).isShown());

		App.opensSections(other, new int[] { R.id.terms_btn, R.id.privacy_btn, R.id.system_btn, R.id.tokutei_btn },
				"terms", "privacy", "system", "tokutei");
		other.findViewById(R.id.auth_btn).performClick();
		assertEquals(AuthActivity.class.getName(), App.started(other).getComponent().getClassName());

		other.findViewById(R.id.top_btn).performClick();
		Intent menu = App.started(other);
		assertEquals(TopMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		other.findViewById(R.id.back_btn).performClick();
		assertTrue(other.isFinishing());
	}
}
