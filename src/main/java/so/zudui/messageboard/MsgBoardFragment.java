/*
 * Shows the message board as a pull-to-refresh list that loads messages from the web service in
 * pages of twenty. Every fetch runs in RefreshMsgBoardTask with a start offset. Pulling down,
 * tapping the empty-board hint or resuming after a publish clears the accumulated list and fetches
 * from 0, while tapping the footer asks checkMsgsNum for the next offset. Each successful page is
 * appended to allLeaveMsgsList, which the adapter displays and which is also stored in
 * EntityTableUtil. The footer stays disabled while a load it started is pending.
 */
package so.zudui.messageboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import so.zudui.constants.DetailConditions;
import so.zudui.entity.LeaveMessages;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

@SuppressLint({ "NewApi", "ValidFragment" })
public class MsgBoardFragment extends Fragment {
	// When true, the next onResume clears it and starts a full refresh.
	public static boolean isAfterPublish = false;
	// Page size; a last page shorter than this means there is nothing more to load.
	private static final int LEAVE_MSGS_NUM_MAX = 20;
	private Context context = null;
	private View msgBoardView = null;

	private View footerView = null;

	private TextView noMsgInfoTextView = null;
	private PullToRefreshListView leaveMsgsPtrListView = null;
	private MsgBoardAdapter msgBoardAdapter = null;

	// leaveMsgsList holds only the most recently fetched page, and allLeaveMsgsList every page
	// since the last refresh; the adapter reads the latter directly.
	private List<LeaveMessages.LeaveMessage> leaveMsgsList = new ArrayList<LeaveMessages.LeaveMessage>();
	private List<LeaveMessages.LeaveMessage> allLeaveMsgsList = new ArrayList<LeaveMessages.LeaveMessage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();

		// 首次进行查询
		new RefreshMsgBoardTask().execute(0);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		msgBoardView = inflater.inflate(R.layout.layout_message_board,
				container, false);

		noMsgInfoTextView = (TextView) msgBoardView
				.findViewById(R.id.message_board_page_textview_no_msg);

		leaveMsgsPtrListView = (PullToRefreshListView) msgBoardView
				.findViewById(R.id.message_board_page_listview_msgs);
		leaveMsgsPtrListView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在更新留言板...");
		leaveMsgsPtrListView.setEmptyView(noMsgInfoTextView);

		ListView leaveMsgsListView = leaveMsgsPtrListView.getRefreshableView();
		footerView = LayoutInflater.from(context).inflate(
				R.layout.item_more_area, null);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until a fetch finishes or checkMsgsNum finds nothing more, so
				// repeated taps cannot request the same page twice.
				footerView.setEnabled(false);

				checkMsgsNum();
			}
		});
		leaveMsgsListView.addFooterView(footerView);

		// 绑定单条listview监听器
		leaveMsgsPtrListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row positions include the list's header, so the first message, at
						// position 1, is sent as index 0.
						Intent intent = new Intent(context, LeaveMsgPage.class);
						Bundle bundle = new Bundle();
						// 重新设定position
						bundle.putInt("position", position - 1);
						bundle.putInt("condition", DetailConditions.MESSAGE_BOARD_PAGE);
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);
					}
				});

		// 下拉刷新
		leaveMsgsPtrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = "上次刷新: "
								+ DateUtils.formatDateTime(context
										.getApplicationContext(), System
										.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 清空所有的内容，作一次全新的查询
						allLeaveMsgsList.clear();
						// The adapter is notified right away so the list empties before new data
						// arrives; it is still null if no fetch has succeeded yet.
						if (null != msgBoardAdapter) {
							msgBoardAdapter.notifyDataSetChanged();
						}
						new RefreshMsgBoardTask().execute(0);
					}

				});
		noMsgInfoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering the refreshing state calls the refresh listener above, so an empty
				// board can be reloaded by tapping its hint.
				leaveMsgsPtrListView.setRefreshing(true);
			}
		});

		return msgBoardView;
	}

	// Decides from the size of the last page whether another page may exist. Example: a last page
	// of 20 with 40 messages loaded gives checkNum 0 and pageNum 2, so the fetch starts at offset
	// 40; a last page of 13 gives checkNum 13 and only a toast.
	private void checkMsgsNum() {
		if (null == leaveMsgsList) {
			Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
			footerView.setEnabled(true);
		} else {
			int checkNum = leaveMsgsList.size() % LEAVE_MSGS_NUM_MAX;
			int pageNum = allLeaveMsgsList.size() / LEAVE_MSGS_NUM_MAX;

			if (0 != checkNum) {
				Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
				footerView.setEnabled(true);
			} else {
				int startTag = pageNum * LEAVE_MSGS_NUM_MAX;
				new RefreshMsgBoardTask().execute(startTag);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same name.
		MobclickAgent.onPageStart("MessageBoardFragment");
		if (isAfterPublish) {
			isAfterPublish = false;
			// A pending publish triggers a full reload through the refresh listener.
			leaveMsgsPtrListView.setRefreshing(true);
		}
		// Rebinds the visible rows on every resume.
		if (null != msgBoardAdapter) {
			msgBoardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageBoardFragment");
	}

	// Fetches the page starting at the given offset and returns the web service status code.
	private class RefreshMsgBoardTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int param = params[0];

			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.queryLeaveMsgs(param);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The refresh spinner is stopped for every outcome, success or not.
			leaveMsgsPtrListView.onRefreshComplete();

			if (WebServiceUtil.SUCCESS == result) {
				// Reads the fetched page from EntityTableUtil and appends it; the combined list is
				// then stored back there.
				leaveMsgsList = EntityTableUtil.getLeaveMessagesList();
				allLeaveMsgsList.addAll(leaveMsgsList);
				EntityTableUtil.setAllLeaveMessagesList(allLeaveMsgsList);

				// The adapter is created on the first successful fetch and bound to
				// allLeaveMsgsList, so later pages only need a notify.
				if (null == msgBoardAdapter) {
					msgBoardAdapter = new MsgBoardAdapter(context,
							allLeaveMsgsList);
					leaveMsgsPtrListView.setAdapter(msgBoardAdapter);
				} else {
					msgBoardAdapter.notifyDataSetChanged();
				}
			} else if (WebServiceUtil.EMPTY == result) {
				Toast.makeText(context, "当前没有留言", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "更新留言失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
			}

			// Re-enabled for every result, including failures, so the footer can be tapped again.
			footerView.setEnabled(true);
		}

	}

}
