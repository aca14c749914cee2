package so.zudui;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import so.zudui.entity.User;
import so.zudui.start.Start;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.GsonUtil;
import so.zudui.webservice.WebServiceUtil;
import so.zudui.weibo.entity.ProfileInfo;

/** Test set-up shared by the tests: the app pointed at this machine, and signed-in users. */
public class TestEnv {

	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	/** Starts the replacement backend (once per JVM) and points the app's settings at this machine. */
	public static void init() {
		Start.pointAtThisMachine();
	}

	/** Starts the chat server (stubs/chat/start.sh) unless 127.0.0.1:5222 already answers. */
	public static void ensureChat() {
		init();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 5222), 1000);
			return;
		} catch (IOException closed) {
			// not running: start it below
		}
		try {
			Process start = new ProcessBuilder(new File("stubs/chat/start.sh").getAbsolutePath()).inheritIO().start();
			if (start.waitFor() != 0) {
				throw new AssertionError("chat server did not start");
			}
		} catch (IOException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A new Weibo user signed in on the backend through the app's own userLogin; it becomes the main user. */
	public static User signIn(String name) {
		init();
		ProfileInfo info = GsonUtil.parseJsonToObject("{\"id\":" + nextId.incrementAndGet() + ",\"name\":\"" + name
				+ "\",\"gender\":\"m\"}", ProfileInfo.class);
		new WebServiceUtil(info, RuntimeEnvironment.getApplication()).sinaUserLogin();
		return EntityTableUtil.getMainUser();
	}

	/** Runs the main looper until the condition holds (AsyncTasks run on real threads), at most 15 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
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
}
