/*
 * Lists nearby users in a pull-to-refresh list so some can be picked as invitees. Each time the
 * page resumes, it clears the shown rows and any picks held by the adapter, then loads from offset
 * 0. Pulling up loads the next page, starting at the number of rows already shown. A background
 * task sends the user's friend ids and coordinates to the web service, and on success appends the
 * rows read from EntityTableUtil to the list the adapter wraps. Tapping a row hands a copy of that
 * list to the friend space page, and inviteFriendConfirm passes the adapter's picked ids and
 * avatars to EntityTableUtil.
 */
package so.zudui.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import so.zudui.base.InviteFriendBaseFragment;
import so.zudui.constants.DetailConditions;
import so.zudui.entity.Friends;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * 代表附近邀请人的界面
 */
@SuppressLint("ValidFragment")
public class SurroundingParticipantFragment extends InviteFriendBaseFragment {

	/** 我的附近的人的界面布局View对象 */
	private View surroundingFriendView = null;
	/** 附近的人界面下的上下文环境 */
	private Context context = null;
	/** 附近人数据适配器 */
	private SurroundingParticipantAdapter adapter = null;
	/** 自定义对ListView的封装PullToRefreshListView 对象 */
	private PullToRefreshListView ptrListView = null;
	/** 提示用户当前没有可显示的数据 */
	private TextView noInfoTextView = null;
	/** 进度条，提示正在获取数据 */
	private ProgressBar progressBar = null;

	/** 附近人的条目List 用来初始化Adapter对象 */
	private List<Friends.Friend> surroundingsList = new ArrayList<Friends.Friend>();
	/** 当前用断的User对象 */
	private User user = EntityTableUtil.getMainUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context is read here rather than in a field initialiser because getActivity()
		// returns null until the fragment is attached; it is later used by the adapter, the row
		// click and the toast.
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		/* 清除原有数据 页面重新可见时 重新刷新数据 */
		surroundingsList.clear();
		/** 如果适配器不为空 重载数据 */
		if (adapter != null) {
			// The reloaded people come unchecked, so the picks made before go too.
			adapter.getSurroundingParticipantIdBufferList().clear();
			// Avatars are cleared along with ids so the two pick lists stay the same length and in
			// step.
			adapter.getSurroundingParticipantAvatarBufferList().clear();
			// Redraws the emptied list at once, so rows are not left on screen while the reload
			// runs.
			adapter.notifyDataSetChanged();
		}

		/** 重新获取附近的人数据 偏移量为0 以确定从第一条数据获取 */
		new GetSurroundingFriendTask().execute(0);
		// Paired with onPageEnd in onPause under the same page name, so the analytics page time
		// covers only when this page is visible.
		MobclickAgent.onPageStart("SurroundingParticipantFragment");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SurroundingParticipantFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the view is handed back to the framework at the end of
		// this method.
		surroundingFriendView = inflater.inflate(
				R.layout.layout_fragment_surrounding_participant, container,
				false);

		/** 提示用户当前没有可显示的数据(没网络 没手机没有联系人 没附近的人) */
		noInfoTextView = (TextView) surroundingFriendView
				.findViewById(R.id.surrounding_participant_textview_no_friend);
		/** 进度条，提示正在获取数据 */
		progressBar = (ProgressBar) surroundingFriendView
				.findViewById(R.id.surrounding_participant_progressbar);
		/** 自定义对ListView的封装PullToRefreshListView 对象 */
		ptrListView = (PullToRefreshListView) surroundingFriendView
				.findViewById(R.id.surrounding_participant_listview);

		/*对上拉刷新下的一些文字进行提示 */
		ptrListView.getLoadingLayoutProxy().setPullLabel("上拉查看更多");
		ptrListView.getLoadingLayoutProxy().setReleaseLabel("放开以查看更多");
		ptrListView.getLoadingLayoutProxy().setRefreshingLabel("正在查找附近的人..");

		/**如果当前的附近的人的条目为空的时候提示用户没有数据*/
		ptrListView.setEmptyView(noInfoTextView);

		/**给列表条目设置点击事件监听*/
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				/** 将最新查询到获的附件的条目列表传递给好友空间页以进行左右滑动的切换*/
				EntityTableUtil.setSurroundingsListForSpace(new ArrayList<Friends.Friend>(
						surroundingsList));
				/** Intent对象用来切到好友空间页 */
				Intent intent = new Intent(context, FriendSpacePage.class);
				/** Bundel对象用来存放查看的下标 先要减去1 */
				Bundle bundle = new Bundle();
				// The list's header takes position 0, so the first person arrives as position 1
				// and is stored as index 0 of the copied list.
				bundle.putInt("position", position - 1);
				// Tells the space page which kind of page opened it.
				bundle.putInt("condition", DetailConditions.ADD_FRIEND_PAGE);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});

		// Each pull-up adds a page after the rows already loaded rather than replacing them.
		ptrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						/** 当用户在界面上拉刷新时 重新获取附近的人的数据 */
						checkSurroundingsNum();
					}
				});

		return surroundingFriendView;
	}

	/**
	 * 上下文拉刷新时刷新附近人数据
	 */
	private void checkSurroundingsNum() {
		/*从当前显示的列表中获取起始下标*/
		int offSet = surroundingsList.size();
		// Example: with 20 rows shown, the task asks for rows starting at offset 20. After
		// onResume the list is empty, so that load uses offset 0.
		new GetSurroundingFriendTask().execute(offSet);
	}

	/**用来获取附近的人的异步线程*/
	private class GetSurroundingFriendTask extends
			AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Hides the empty hint while loading so it does not show alongside the progress bar.
			noInfoTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// params[0] is the offset passed to execute.
			int offSet = params[0];
			WebServiceUtil util = new WebServiceUtil();
			/*获取当前已有的好友的UID 用于查询附近的人之外自己的好友的信息*/
			String formatUid = getFormatFriendsUid();
			// Returns only a status code; on SUCCESS, onPostExecute reads the new rows from
			// EntityTableUtil on the main thread.
			return util.querySurroundings(formatUid, user.getLongitude(),
					user.getLatitude(), offSet, user.getUid());
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Stops the pull animation whatever the outcome, so the list does not stay in its
			// refreshing state.
			ptrListView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
			// The list itself shows the empty hint again only when its rows change.
			if (surroundingsList.isEmpty())
				noInfoTextView.setVisibility(View.VISIBLE);
			// Three outcomes: SUCCESS appends rows, EMPTY leaves the list as it is, and any other
			// code shows a toast.
			if (result == WebServiceUtil.SUCCESS) {
				List<Friends.Friend> newSurroundingsList = EntityTableUtil
						.getSurroundingsList();
				// Appends rather than replaces, so paging grows the list; only onResume empties
				// it.
				surroundingsList.addAll(newSurroundingsList);
				// The adapter is built on the first success and wraps this same list object, so
				// later loads only need notifyDataSetChanged.
				if (adapter == null) {
					adapter = new SurroundingParticipantAdapter(context,
							surroundingsList);
					ptrListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (result == WebServiceUtil.EMPTY) {
				/*附近的人没有新的数据*/
			} else {
				// Rows already shown stay as they are when a load fails.
				Toast.makeText(context, "查找附近用户失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 该方法用于返回查找附近的人SOAP里需要的字符串<br/>
	 *   所以格式为：<br/>
	 * 'uid1','uid2','uid3' <br/>
	 * 规则为：每个UID需要用单引号框着 多个UID之间用逗号分割 <br/>
	 * 
	 * @return 这是一个用单引号框着 多个UID之间用逗号分割 字符串对象
	 */
	private String getFormatFriendsUid() {
		// The friend ids ",a,b," give 'a','b'.
		StringBuffer buffer = new StringBuffer();
		/** 我的好友的Uid列表，第一个为空字符串 */
		String[] friendsList = user.getFriendIds().split(",");
		/* 格式化参数 格式为：'uid1','uid2','uid3' */
		for (int i = 1; i < friendsList.length; i++) {

			// Index 0 is skipped because the leading comma in the id string makes the first split
			// entry empty.
			String friendUid = friendsList[i];

			// Only the last id is written without a trailing comma.
			if (i != friendsList.length - 1) {
				buffer.append("'" + friendUid + "',");
			} else {
				buffer.append("'" + friendUid + "'");
			}
		}
		// With no friends the result is ',' rather than an empty string.
		if (buffer.length() == 0)
			buffer.append("','");
		// For an empty id string, split gives one empty entry, the loop never runs, and the
		// fallback value is returned.
		return buffer.toString();
	}

	/**
	 * If no load has ever succeeded the adapter is still null, and nothing is passed to
	 * EntityTableUtil.
	 */
	@Override
	/** 当用户点击邀请好友按钮后回调方法 需要重写该方法 */
	public void inviteFriendConfirm() {
		/**
		 * 将选中的参与人的Uid 与 参与人头像地址分别用全局变量记录下来
		 * 分别将两个全局变量的值保存到EntityTableUtil中
		 */
		if (adapter != null) {
			/*获取ID 头像地址数据列表 并保存到EntityTableUtil*/
			surroundingParticipantIdBufferList = adapter
					.getSurroundingParticipantIdBufferList();
			// These are the adapter's own pick lists, the same ones onResume clears.
			surroundingParticipantAvatarBufferList = adapter
					.getSurroundingParticipantAvatarBufferList();
			/*设置附近参与人数据*/
			EntityTableUtil
					.setSurroundingParticipantIdsList(surroundingParticipantIdBufferList);
			EntityTableUtil
					.setSurroundingParticipantsAvatarsList(surroundingParticipantAvatarBufferList);
		}
	}

	/**分别用于记录当前点亮条目的用户的Uid列表*/
	private List<String> surroundingParticipantIdBufferList;
	/**分别用于记录当前点亮条目的用户的头像地址列表*/
	private List<String> surroundingParticipantAvatarBufferList;

}
