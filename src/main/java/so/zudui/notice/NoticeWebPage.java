/*
 * An activity that shows one web page in a WebView, under a custom action bar whose back image
 * closes the activity. onCreate sets the layout and builds the action bar. It then reads the page
 * URL from the launching intent and configures and loads the WebView. getInfo must run before
 * initNoticeWebPageView, because the load uses the URL that getInfo stores.
 */
package so.zudui.notice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import so.zudui.base.BaseActivity;
import so.zudui.launch.activity.R;

public class NoticeWebPage extends BaseActivity {
	// data
	private Context context = null;
	// views
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private WebView noticeWebView = null;
	// input
	String noticeUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_web_page);
		initActionBar();
		getInfo();
		initVariable();
		initNoticeWebPageView();
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
		// Alpha 245 of 255 gives a nearly opaque white bar.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// Only the custom view is shown, so the inflated layout replaces the default title and
		// home elements.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(getResources().getString(R.string.title_notice_web));
		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getInfo() {
		// The intent must carry a "bundle" extra, or getString is called on null and throws; a
		// bundle without "noticeUrl" leaves the URL null.
		noticeUrl = getIntent().getBundleExtra("bundle").getString("noticeUrl");
	}

	private void initVariable() {
		context = this;
	}

	private void initNoticeWebPageView() {
		noticeWebView = (WebView) findViewById(R.id.notice_web_page_webview);
		WebSettings webSettings = noticeWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Low density gets CLOSE, medium gets MEDIUM and high gets FAR. Any other density, such as
		// xhdpi (320), matches no case and keeps the MEDIUM default.
		final int densityDpi = displayMetrics.densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setBuiltInZoomControls(true);
		// A plain WebViewClient makes links open inside this WebView instead of being passed to
		// another app.
		noticeWebView.setWebViewClient(new WebViewClient() {
		});
		noticeWebView.loadUrl(noticeUrl);
	}

}
