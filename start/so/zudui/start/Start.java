/*
 * Runs the app in one JVM for a look at its first real screen. launch calls pointAtThisMachine
 * first, so the system properties are set before FlashPage is built. It then builds whatever
 * activity FlashPage asked to start. describe and save both work on the decor view of the activity
 * that launch returns.
 */
package so.zudui.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import so.zudui.launch.FlashPage;
import zudui.backend.BackendServer;

/**
 * The program's start (not a test): starts the replacement backend in this process, points the
 * app's settings at this machine, launches FlashPage under Robolectric as Android would, waits out
 * the splash, then prints the screen it lands on and saves a PNG of it (target/start-screen.png).
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		Activity screen = launch();
		System.out.println(describe(screen));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws FileNotFoundException.
		File png = new File("target/start-screen.png");
		save(screen, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** Settings that point the app at this machine: the backend, the chat server and its presence endpoint. */
	public static void pointAtThisMachine() {
		BackendServer.ensureStarted();
		// A value already given with -D is kept; only an unset property falls back to the loopback
		// address.
		System.setProperty("zudui.chat.host", System.getProperty("zudui.chat.host", "127.0.0.1"));
		System.setProperty("zudui.presence", System.getProperty("zudui.presence", "http://127.0.0.1:5280"));
	}

	/** Launches FlashPage as the launcher does and returns the screen it hands on to after the splash. */
	@SuppressWarnings("unchecked")
	public static Activity launch() {
		pointAtThisMachine();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity flash = Robolectric.buildActivity(FlashPage.class, launcher).setup().get();
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(flash).getNextStartedActivity();
		try {
			// The cast is unchecked, which is why the method suppresses the warning.
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// The same intent is passed on so its extras reach the next screen.
			return Robolectric.buildActivity(screen, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen's activity and the texts a user sees on it, one per line. */
	public static String describe(Activity screen) {
		StringBuilder text = new StringBuilder("screen: " + screen.getClass().getName() + "\n");
		collectTexts(screen.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collectTexts(View view, StringBuilder text) {
		// isShown is false if this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields extend TextView, so their texts are listed too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static void save(Activity screen, File png) throws IOException {
		View root = screen.getWindow().getDecorView();
		// The size comes from the layout done by setup(); a zero width or height makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
