/*
 * Shared setup for the Robolectric tests. init points the app at this machine through Start.
 * ensureChat also makes sure something answers on port 5222 and starts a server with a script
 * otherwise. signIn creates and signs in a new Weibo-style user. waitUntil pumps the main looper
 * while background tasks finish. resetChatSession clears static state that outlives a test's
 * application. The rest build a page intent, a small PNG and a content provider for the media
 * authority.
 */
package so.zudui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import so.zudui.database.DatabaseOpenHelper;
import so.zudui.database.MessageUtil;
import so.zudui.entity.User;
import so.zudui.home.BaseHomePage;
import so.zudui.home.fragments.ActivitiesFragment;
import so.zudui.start.Start;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.GsonUtil;
import so.zudui.webservice.WebServiceUtil;
import so.zudui.weibo.entity.ProfileInfo;

/** Test set-up shared by the tests: the app pointed at this machine, and signed-in users. */
public class TestEnv {

	/**
	 * Seeded with the current time so that user ids from separate runs are unlikely to repeat.
	 * incrementAndGet gives every call in a run a distinct id, even across threads.
	 */
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	/** Starts the replacement backend (once per JVM) and points the app's settings at this machine. */
	public static void init() {
		Start.pointAtThisMachine();
	}

	/** Starts the chat server (stubs/chat/start.sh) unless 127.0.0.1:5222 already answers. */
	public static void ensureChat() {
		// init runs first so that the app's settings already point at this machine before any chat
		// connection is attempted.
		init();
		try (Socket socket = new Socket()) {
			// A connect within one second means something is already listening, so the method
			// returns without starting anything. try-with-resources closes the probe socket.
			socket.connect(new InetSocketAddress("127.0.0.1", 5222), 1000);
			return;
		} catch (IOException closed) {
			// not running: start it below
		}
		try {
			Process start = new ProcessBuilder(new File("stubs/chat/start.sh").getAbsolutePath()).inheritIO().start();
			// waitFor blocks until the script exits. A nonzero exit status fails the calling test.
			if (start.waitFor() != 0) {
				throw new AssertionError("chat server did not start");
			}
		} catch (IOException | InterruptedException e) {
			// Checked exceptions are rethrown as AssertionError so that tests fail without having
			// to declare throws.
			throw new AssertionError(e);
		}
	}

	/** A new Weibo user signed in on the backend through the app's own userLogin; it becomes the main user. */
	public static User signIn(String name) {
		init();
		// The JSON is built by hand with only id, name and gender "m", so the user's gender maps
		// to 1. The name is inserted raw, so it must not contain quotes or backslashes.
		ProfileInfo info = GsonUtil.parseJsonToObject("{\"id\":" + nextId.incrementAndGet() + ",\"name\":\"" + name
				+ "\",\"gender\":\"m\"}", ProfileInfo.class);
		new WebServiceUtil(info, RuntimeEnvironment.getApplication()).sinaUserLogin();
		// The main user is read immediately after sinaUserLogin returns.
		return EntityTableUtil.getMainUser();
	}

	/** Runs the main looper until the condition holds (AsyncTasks run on real threads), at most 15 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 15 seconds from the first call. Only the condition check stops the loop
		// before then.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling the main looper first runs work posted to the main thread, such as AsyncTask
			// completions, before the condition is checked. The 20 ms sleep gives the real
			// background threads time to progress.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The chat session and the local store live in statics kept from an earlier test's (since reset)
	 * context: drop them.
	 */
	public static void resetChatSession() {
		try {
			// Reflection nulls these private static fields of MessageUtil so that they no longer
			// refer to objects built from an earlier test's context. Renaming any of these fields
			// makes this reflection fail.
			for (String name : new String[] { "databaseOpenHelper", "resolver", "db" }) {
				Field field = MessageUtil.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
			// DatabaseOpenHelper's static singleton is dropped for the same reason.
			Field helper = DatabaseOpenHelper.class.getDeclaredField("helperInstance");
			helper.setAccessible(true);
			helper.set(null, null);
			ActivitiesFragment.msgBoxListener = null;  // holds an earlier test's context
			BaseHomePage.isActive = false;  // an earlier test may have dropped its connection without logging out
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent the app's pages build for another: a "bundle" extra with condition and position. */
	public static Intent pageIntent(Class<? extends Activity> page, int condition, int position) {
		// The extras are laid out as the pages read them: a Bundle under "bundle" holding the ints
		// "condition" and "position".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
		Bundle bundle = new Bundle();
		bundle.putInt("condition", condition);
		bundle.putInt("position", position);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	/** A small real PNG picture, as a gallery or camera gives it. */
	public static byte[] png() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// An 8x8 RGB image with its default pixels, encoded as PNG in memory.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The device's media provider (set up with Robolectric.setupContentProvider for MediaStore.AUTHORITY).
	 * Android asks it to index the file uri an app of this target hands to the camera and passes the
	 * camera the content uri it returns, which stands for the file.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * A static map from each issued content uri to its file, which tests consult to find the
		 * file behind a uri. Because it is static, its entries persist across tests in the same
		 * JVM until a test clears the map.
		 */
		public static final Map<Uri, File> files = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The uri number is the map's size plus one: the first call gives .../file/1 and the
			// second .../file/2. arg is the file path being indexed.
			Uri item = Uri.parse("content://media/external/file/" + (files.size() + 1));
			files.put(item, new File(arg));
			Bundle out = new Bundle();
			// The issued uri is returned under Intent.EXTRA_STREAM in the result Bundle.
			out.putParcelable(Intent.EXTRA_STREAM, item);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call does any work. Queries return no cursor, and inserts, deletes and updates
		 * change nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
