/*
 * Starts NoticeWebPage with a notice URL nested in a bundle. It checks that the page loads that
 * URL in its WebView with JavaScript on, shows its title in the custom action bar, and finishes
 * when the action bar's back view is clicked.
 */
package so.zudui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import so.zudui.TestEnv;
import so.zudui.launch.activity.R;
import so.zudui.notice.NoticeWebPage;

/** The notice page, started with the Intent its starter (the notice board's web ad) builds. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWebPageTest {

	@Test
	public void showsTheNoticeUrl() {
		TestEnv.init();
		// The address comes from the zudui.server system property, so it follows whichever server
		// the test environment names.
		String url = System.getProperty("zudui.server") + "/files/game0.png";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeWebPage.class);
		Bundle bundle = new Bundle();
		// The page is handed the URL inside a Bundle stored under the "bundle" extra, not as a
		// top-level extra, so both keys must match what the page reads.
		bundle.putString("noticeUrl", url);
		intent.putExtra("bundle", bundle);
		NoticeWebPage page = Robolectric.buildActivity(NoticeWebPage.class, intent).setup().get();

		WebView webView = (WebView) page.findViewById(R.id.notice_web_page_webview);
		// getLastLoadedUrl keeps only the last loadUrl call, so a later load after the notice
		// would fail this check.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		TextView title = (TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
		assertEquals(page.getString(R.string.title_notice_web), title.getText().toString());
		// The back view lives in the action bar's custom view, not in the page layout, hence the
		// lookup through getCustomView.
		page.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_back).performClick();
		assertTrue(page.isFinishing());
	}
}
