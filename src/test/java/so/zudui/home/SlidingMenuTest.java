/*
 * Drives HomePage's sliding menu through its rows: going home, clearing the cache, checking for a
 * new version and logging out. Each test signs a user in through TestEnv, opens the menu with
 * openMenu and taps a row by its shown title with tap. Results are checked through toasts, files,
 * started activities, stored preferences and the chat connection. The version test goes on into
 * CheckNewVersionPage, and the logout test into LaunchActivity, each built from the intent the
 * page started.
 */
package so.zudui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.entity.User;
import so.zudui.launch.LaunchActivity;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.option.CheckNewVersionPage;
import so.zudui.util.GetFileUtil;
import so.zudui.util.XmppTool;
import so.zudui.webservice.WebServiceUtil;
import so.zudui.weibo.oauth.AccessTokenKeeper;

/** The sliding menu behind HomePage. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/**
	 * The application context, used for preferences, the token store and the package manager's
	 * shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds HomePage through its whole start-up and opens the menu, because tap reads the menu's
	 * laid-out rows.
	 */
	private static HomePage openMenu() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.getSlidingMenu().showMenu();
		return home;
	}

	private static void tap(HomePage home, String item) {
		ListView menu = (ListView) home.findViewById(R.id.list1);
		// Only rows laid out as children are searched, so an item scrolled out of view is not
		// found; position and id are both passed as the child index.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (item.equals(((TextView) menu.getChildAt(i).findViewById(R.id.row_title)).getText().toString())) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				return;
			}
		}
		// A title that isn't there fails the test at once rather than clicking nothing.
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void homeAndClearCache() throws IOException {
		TestEnv.signIn("清理的人");
		HomePage home = openMenu();
		tap(home, "首页");
		assertFalse(home.getSlidingMenu().isMenuShowing());

		// An empty file in the zudui folder gives the first clear something to delete, so both its
		// toast and the file's removal can be checked.
		File cached = new File(GetFileUtil.getZuduiFile(), "cached.jpg");
		new FileOutputStream(cached).close();
		tap(home, "清理缓存");
		assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// A second clear finds nothing left and answers with a different toast.
		tap(home, "清理缓存");
		assertEquals("缓存已经清空了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkNewVersionDownloadsAndKeepsTheSignatureCheck() {
		TestEnv.signIn("更新的人");
		// External storage is reported as mounted, so the download path is the one under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePage home = openMenu();
		tap(home, "检查更新");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CheckNewVersionPage.class.getName(), next.getComponent().getClassName());
		final CheckNewVersionPage page = Robolectric.buildActivity(CheckNewVersionPage.class, next).setup().get();
		// Before the package info is changed, the installed version reads "1.0".
		assertEquals("1.0", ((TextView) page.findViewById(R.id.check_version_page_textview_old_num)).getText().toString());
		// Polled because the download button only shows once the server's answer is in.
		TestEnv.waitUntil(() -> page.findViewById(R.id.check_version_page_button_download).isShown());
		TextView newNum = (TextView) page.findViewById(R.id.check_version_page_textview_new_num);
		assertTrue(newNum.isShown());
		// The new version shown must equal what the web service answers when asked directly.
		assertEquals(new WebServiceUtil().queryNewVersionNum(), newNum.getText().toString());

		// the backend at zudui.download serves an unsigned placeholder: fetched, then refused
		page.findViewById(R.id.check_version_page_button_download).performClick();
		// Taken right after the click, before the download ends, so this is the download's
		// progress dialog.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestEnv.waitUntil(() -> "下载安装包失败,请尝试重新下载".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast, the dialog is closed, no APK is left on disk and no install
		// screen was started.
		assertEquals(22, progress.getMax());
		assertFalse(progress.isShowing());
		assertFalse(GetFileUtil.getApkFile().exists());
		assertNull(shadowOf(page).getNextStartedActivity());

		// an installed 1.10.1 is newer than the server's 1.2
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.1";
		// The same intent builds a fresh page, which reads the patched versionName. 1.10.1 counts
		// as newer only when the parts are compared as numbers (10 against 2), since text order
		// puts "1.10" before "1.2".
		final CheckNewVersionPage newer = Robolectric.buildActivity(CheckNewVersionPage.class, next).setup().get();
		TestEnv.waitUntil(() -> "当前已是最新版本".equals(((TextView) newer.findViewById(R.id.check_version_page_textview_new_info)).getText().toString()));
		assertFalse(newer.findViewById(R.id.check_version_page_button_download).isShown());
	}

	@Test
	public void logOutReturnsToTheSignInScreen() {
		// The signed-in user, a Weibo token valid for an hour (3600000 ms) and a stored sinauid
		// give the logout something to clear.
		User me = TestEnv.signIn("退出的人");
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid("1");
		token.setToken("token");
		token.setExpiresTime(System.currentTimeMillis() + 3600000L);
		AccessTokenKeeper.keepAccessToken(app, token);
		app.getSharedPreferences("Uid", Context.MODE_PRIVATE).edit().putLong("sinauid", 1L).commit();
		LaunchActivity.loginConditions = 1;
		// Any chat login left by an earlier test is dropped first, so the login HomePage makes can
		// be checked by its user name.
		new MessageBoxUtil(app).logoutOpenFire();
		final HomePage home = openMenu();
		// The connection's user is read only after isActive turns true.
		TestEnv.waitUntil(() -> BaseHomePage.isActive);
		assertTrue(XmppTool.getConnection().getUser().startsWith(me.getUid() + "@"));

		tap(home, "退出登录");
		// Logout asks for confirmation, and the dialog's confirm button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		TestEnv.waitUntil(() -> home.isFinishing());
		// After logout the token is no longer valid, the Uid preferences are empty, the chat
		// connection is gone and isActive is false.
		assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertTrue(app.getSharedPreferences("Uid", Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(XmppTool.getConnection());
		assertFalse(BaseHomePage.isActive);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
		assertTrue(launch.findViewById(R.id.signin_page_button_sina_sign_in_area).isShown());
		// isOnScreen is static, so it is reset here; otherwise the next test would see this
		// LaunchActivity as shown.
		LaunchActivity.isOnScreen = false;
	}
}
