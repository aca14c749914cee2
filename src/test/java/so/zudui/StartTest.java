/*
 * Checks under Robolectric that Start.launch lands on LaunchActivity, that Start.describe of that
 * screen contains the sign-in page title, and that all three sign-in areas are shown.
 */
package so.zudui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.zudui.launch.LaunchActivity;
import so.zudui.launch.activity.R;
import so.zudui.start.Start;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOnToTheSignInScreen() {
		Activity screen = Start.launch();
		assertEquals(LaunchActivity.class, screen.getClass());
		assertTrue(Start.describe(screen).contains(screen.getString(R.string.title_signin_page)));
		// isShown is true only when the view and all of its ancestors are visible.
		assertTrue(screen.findViewById(R.id.signin_page_button_sina_sign_in_area).isShown());
		assertTrue(screen.findViewById(R.id.signin_page_button_tencent_sign_in_area).isShown());
		assertTrue(screen.findViewById(R.id.signin_page_button_phone_sign_in_area).isShown());
	}
}
