/*
 * Helpers that drive the account screens under Robolectric the way a user would. They type into
 * fields and click views, then poll through TestEnv.waitUntil until the screen has started another
 * activity or shown a toast. started takes the started intent out of the shadow's queue, so each
 * later wait only sees starts that come after it. newTel and newId give each run fresh random
 * values, so tests rarely reuse an account. storedName and deviceToken read what sign-in left in
 * the content provider and in SharedPreferences, so tests can compare that with the server.
 */
package so.zudui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import so.zudui.TestEnv;
import so.zudui.database.Users;
import so.zudui.launch.activity.R;

/** What a user does on the account screens: type, click, wait for the next screen or a toast. */
class Screens {

	/**
	 * A single shared, unseeded Random, so values differ between runs; tests only rely on them
	 * being fresh.
	 */
	private static final Random random = new Random();

	/** A new 11-digit phone number. */
	static String newTel() {
		// nextInt(90000000) yields 0..89999999, so the suffix is 10000000..99999999 and always has
		// 8 digits; after "139" the number has 11 digits, e.g. 0 gives "13910000000".
		return "139" + (10000000 + random.nextInt(90000000));
	}

	/** A new numeric account id (Weibo uid, QQ openid). */
	static long newId() {
		// The mask keeps the low 36 bits, so the added part is 0..68719476735 and non-negative
		// even when nextLong is negative; results fall in 1000000000..69719476735.
		return 1000000000L + (random.nextLong() & 0xfffffffffL);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Clicks the action bar's text button (next / confirm). */
	static void confirm(Activity screen) {
		click(screen, R.id.actionbar_textview_function);
	}

	/** Waits for the screen to start the next one, checks its class and opens it as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// The intent from started is passed on so the new screen gets the extras the old one set;
		// setup runs it through its start-up lifecycle.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Waits for the screen to start the next one and checks its class (HomePage, which is not opened here). */
	static Intent started(final Activity from, Class<? extends Activity> cls) {
		// peek leaves the intent queued; only after the wait does getNextStartedActivity remove
		// it.
		TestEnv.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits until the screen starts no further screen but shows the toast text (given as a string resource). */
	static void waitToast(Activity screen, int stringId) {
		waitToast(screen.getString(stringId));
	}

	static void waitToast(final String text) {
		// Only the latest toast is compared, so a match followed by another toast is missed. The
		// reset makes later waits and null checks see only new toasts.
		TestEnv.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Waits until every AsyncTask started so far has run, including its onPostExecute. */
	static void settle() {
		// A one-element array, because the anonymous class and the lambda can only capture
		// effectively final locals but the flag has to change.
		final boolean[] done = { false };
		// The empty task is queued behind the tasks already started; its onPostExecute setting the
		// flag means those queued before it have run.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		TestEnv.waitUntil(() -> done[0]);
	}

	/** The name stored for uid in UserTbl (InsertUserInfoUtil), or null when no row. */
	static String storedName(String uid) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Users.CONTENT_URI, new String[] { "uname" }, "uid=?", new String[] { uid }, null);
		// No row gives null; if several rows share the uid, only the first is read.
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}

	/** The device token the sign-in code builds from the push binding ("PushInfo"). */
	static String deviceToken() {
		SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
		// Fails when no channel id was saved, so a missing binding is not mistaken for an empty
		// token part.
		assertEquals(false, push.getString("channel_id", "").isEmpty());
		// E.g. channel "c1" and user "u1" give "android_c1_u1"; with no user_id the token ends in
		// "_".
		return "android_" + push.getString("channel_id", "") + "_" + push.getString("user_id", "");
	}
}
