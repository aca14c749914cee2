/*
 * Runs sign-in end to end: a system property names the account the sign-in gets, a LaunchActivity
 * button or an automatic start leads to HomePage, and the test then checks the main user against
 * the local user table and the server. Each test first resets TestEnv and the in-memory main user,
 * and afterwards clears the account properties, because system properties are JVM-wide and would
 * carry over into the next test. The returning-user cases depend on what the first sign-in saved,
 * since startAgain only clears the in-memory main user.
 */
package so.zudui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static so.zudui.account.Screens.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.LaunchActivity;
import so.zudui.launch.activity.R;
import so.zudui.start.Start;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/** Weibo and QQ sign-in from the sign-in screen, and the automatic sign-in of a returning user. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	@Before
	public void setUp() {
		TestEnv.init();
		// A main user left over from another test could otherwise make the start look already
		// signed in.
		EntityTableUtil.setMainUser(null);
	}

	@After
	public void tearDown() {
		System.clearProperty("zudui.weibo.account");
		System.clearProperty("zudui.qq.account");
	}

	/** Signs in with the button of the sign-in screen and returns the main user once HomePage starts. */
	private User signInWith(int button) {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		click(launch, button);
		// The main user is read only after HomePage has started, which is when these tests expect
		// sign-in to have set it.
		started(launch, HomePage.class);
		return EntityTableUtil.getMainUser();
	}

	/** The app starts again (a new process: no main user) and goes from the splash to home by itself. */
	private User startAgain() {
		// Saved preferences and table rows stay, and they are what let the next start find the
		// returning user.
		EntityTableUtil.setMainUser(null);
		started(Start.launch(), HomePage.class);
		return EntityTableUtil.getMainUser();
	}

	/** Weibo sign-in stores the user, sends the device token and goes home; the next start goes home at once. */
	@Test
	public void weiboSignInGoesHomeAndReturns() {
		long id = newId();
		// The property holds id, name, avatar URL and sex, separated by commas.
		System.setProperty("zudui.weibo.account", id + ",微博用户,http://127.0.0.1/a.png,f");
		User user = signInWith(R.id.signin_page_button_sina_sign_in_area);
		assertEquals("s_" + id, user.getUid());
		// Here "f" comes out as 2, and in the QQ test "男" comes out as 1.
		assertEquals(2, user.getSex());
		assertEquals("微博用户", storedName("s_" + id));
		// The server's stored token must equal the one built from PushInfo, so sign-in must have
		// sent it.
		assertEquals(deviceToken(), new WebServiceUtil().queryUser("s_" + id).getDevtoken());

		assertEquals("s_" + id, startAgain().getUid());
		// The returning Weibo start leaves loginConditions at 1; the QQ one leaves 2.
		assertEquals(1, LaunchActivity.loginConditions);
	}

	/** QQ sign-in (openid lower-cased) goes home; the next start signs in again with the saved uid. */
	@Test
	public void qqSignInGoesHomeAndReturns() {
		long id = newId();
		// The mixed-case "AbC" prefix checks the lower-casing: "AbC123" gives the uid "qq_abc123".
		System.setProperty("zudui.qq.account", "AbC" + id + ",QQ用户,http://127.0.0.1/q.png,男");
		User user = signInWith(R.id.signin_page_button_tencent_sign_in_area);
		assertEquals("qq_abc" + id, user.getUid());
		assertEquals(1, user.getSex());
		assertEquals("QQ用户", storedName("qq_abc" + id));
		assertEquals(deviceToken(), new WebServiceUtil().queryUser("qq_abc" + id).getDevtoken());

		User again = startAgain();
		assertEquals("qq_abc" + id, again.getUid());
		// Besides the uid, the name is restored on the repeat sign-in.
		assertEquals("QQ用户", again.getUname());
		assertEquals(2, LaunchActivity.loginConditions);
	}

	/** Offline, the automatic sign-in stops with a toast; back online the QQ button signs in with the still valid session. */
	@Test
	public void offlineStartThenQqButtonWithValidSession() {
		long id = newId();
		// The openid is all digits, so the uid is just "qq_" followed by the id.
		System.setProperty("zudui.qq.account", id + ",离线用户,http://127.0.0.1/q.png,女");
		signInWith(R.id.signin_page_button_tencent_sign_in_area);
		// With no main user, the next LaunchActivity behaves as a returning start.
		EntityTableUtil.setMainUser(null);

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept for restoring later; null makes the device report no active
		// network.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		LaunchActivity launch = controller.get();
		waitToast("您没有网络连接,请检查网络");
		assertNull(shadowOf(launch).peekNextStartedActivity());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Replays pause and resume with the network back, as when the user returns to the screen,
		// before tapping.
		controller.pause().resume();
		click(launch, R.id.signin_page_button_tencent_sign_in_area);
		started(launch, HomePage.class);
		// The uid matches the first sign-in of this test.
		assertEquals("qq_" + id, EntityTableUtil.getMainUser().getUid());
	}

	/** A sign-in the server does not answer shows the failure toast and stays on the sign-in screen. */
	@Test
	public void failedSignInStays() {
		// Saved so the finally block can restore it for later tests.
		String server = System.getProperty("zudui.server");
		System.setProperty("zudui.weibo.account", newId() + ",无服务器,http://127.0.0.1/a.png,m");
		// Every server call in this block now fails.
		System.setProperty("zudui.server", "http://127.0.0.1:1");
		try {
			// a returning QQ user's automatic sign-in stops there: no device token update follows
			RuntimeEnvironment.getApplication().getSharedPreferences("Uid", Context.MODE_PRIVATE).edit()
					.putString("tencentuid", "" + newId()).commit();
			LaunchActivity returning = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			waitToast("登陆失败");
			// waitToast has already reset the toasts. Waiting for pending AsyncTasks here means
			// any further toast or dialog would already be shown when the checks run.
			settle();
			assertNull(ShadowToast.getTextOfLatestToast());
			// A dialog must have been shown, or getLatestDialog returns null; it has to be
			// dismissed by now.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(returning).peekNextStartedActivity());
			// Cleared so the next LaunchActivity is a plain start rather than another returning
			// one.
			RuntimeEnvironment.getApplication().getSharedPreferences("Uid", Context.MODE_PRIVATE).edit().clear().commit();

			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			click(launch, R.id.signin_page_button_sina_sign_in_area);
			waitToast("登录失败,请再试一次吧");
			assertNull(shadowOf(launch).peekNextStartedActivity());
			assertNull(EntityTableUtil.getMainUser());
		} finally {
			// In finally, so a failed assertion cannot leave the unreachable server in place for
			// other tests.
			System.setProperty("zudui.server", server);
		}
	}
}
