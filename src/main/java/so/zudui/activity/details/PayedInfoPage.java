/*
 * Screen that fetches and lists the check-in records of one activity, whose id comes from the
 * launching Intent. GetPayedInfoTask calls WebServiceUtil.getPayedInfo in the background. onCreate
 * starts it once, and each pull-to-refresh starts it again. On the first success a
 * PayedInfoAdapter is attached, and later successes only notify it. Until an adapter exists, the
 * "no info" text acts as the list's empty view.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import so.zudui.base.BaseActivity;
import so.zudui.launch.activity.R;
import so.zudui.webservice.WebServiceUtil;

public class PayedInfoPage extends BaseActivity {

	private Context context = null;
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private int currentActivityId = 0;

	private PullToRefreshListView payedInfoPTRListView = null;
	private PayedInfoAdapter payedInfoAdapter = null;
	private ProgressBar progressbar = null;
	private TextView noInfoTextView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_payed_info_page);

		// The action bar is built before initVariable, and it reads resources directly from the
		// activity, so it does not need the context field yet.
		initActionBar();
		initVariable();
		getInfo();
		initPayedInfoPageView();
		// This call must come after getInfo and initPayedInfoPageView: onPreExecute uses the views
		// they find, and doInBackground uses the activity id.
		new GetPayedInfoTask().execute();
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_textbtn, null);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setCustomView(actionBarView);

		abBackImageView = (ImageView) actionBarView
				.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView
				.findViewById(R.id.actionbar_title);

		abTitleTextView.setText(getResources().getString(
				R.string.title_payed_info));

		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initVariable() {
		context = this;
	}

	private void getInfo() {
		// When the Intent carries no "activityId" extra, the id defaults to 0 and is still sent to
		// the web service.
		currentActivityId = getIntent().getIntExtra("activityId", 0);
	}

	private void initPayedInfoPageView() {

		progressbar = (ProgressBar) findViewById(R.id.payed_info_page_progressbar);
		noInfoTextView = (TextView) findViewById(R.id.payed_info_page_textview_no_info);
		payedInfoPTRListView = (PullToRefreshListView) findViewById(R.id.payed_info_page_listview);
		// The list can still scroll while a refresh is running.
		payedInfoPTRListView.setScrollingWhileRefreshingEnabled(true);
		payedInfoPTRListView.setEmptyView(noInfoTextView);

		payedInfoPTRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull starts a separate task; nothing stops two requests from
						// running at once.
						new GetPayedInfoTask().execute();
					}
				});
	}

	private class GetPayedInfoTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The empty text is hidden while loading, so only the progress bar shows.
			noInfoTextView.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.getPayedInfo(currentActivityId);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The pull indicator is closed first, whatever the result.
			payedInfoPTRListView.onRefreshComplete();
			progressbar.setVisibility(View.GONE);
			// The Integer result is unboxed to compare with the int status codes.
			if (result == WebServiceUtil.SUCCESS) {
				// The adapter reads the list that the web call has just filled, so it is only
				// created after a SUCCESS result.
				if (payedInfoAdapter == null) {
					payedInfoAdapter = new PayedInfoAdapter(context);
					payedInfoPTRListView.setAdapter(payedInfoAdapter);
				} else {
					payedInfoAdapter.notifyDataSetChanged();
				}
			} else if (result == WebServiceUtil.EMPTY) {
				// For both EMPTY and failure results the current list is left as it is; only a
				// toast is shown.
				Toast.makeText(context, "暂无验票信息", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(context, "查看验票信息失败", Toast.LENGTH_SHORT).show();
			}
			// With no list yet the empty view is not updated, so the text hidden above shows again.
			if (payedInfoAdapter == null) {
				noInfoTextView.setVisibility(View.VISIBLE);
			}
		}
	}
}
