/*
 * Shows the home list of nearby activities. On creation it gets a location fix, sends it to the
 * web service, then queries activities (all of them, or one city's) and looks up each activity's
 * participants before binding the list. The tasks chain through onPostExecute: UpdateLocationTask,
 * then QueryActivitiesTask, then GetParticipantsAvatarTask. The footer button runs
 * QueryMoreActivitiesTask, which starts GetParticipantsAvatarTask at the first appended item. All
 * tasks share homePageActivitiesList, the static location data and the main user id, and the
 * adapter reads the same list. So every change to the list is followed by notifyDataSetChanged.
 */
package so.zudui.home.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.baidumap.entity.Poi;
import so.zudui.baidumap.listener.MyLocationListener;
import so.zudui.constants.DetailConditions;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.UpdateMyLocationUtil;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxListener;
import so.zudui.util.ActivityInfoUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.SoundUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * Work begins in onCreate, before any view exists, while the list and the adapter are bound later
 * from task callbacks. Pull-to-refresh, a click on the empty-list text and both handlers restart
 * the whole chain through setRefreshing(true).
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ActivitiesFragment extends Fragment {
	// 首页消息中心句柄
	public static MessageBoxListener msgBoxListener = null;
	// Cached from the main user in initVariable and sent with every location update and activity
	// query made by the tasks below.
	private static String mainUserId = null;

	// 我的位置数据
	public static GeoPoint myGeoPoint = null;
	// Replaced by the listener's data while UpdateLocationTask waits for a fix. Both query tasks
	// read its longitude and latitude, so they always search around the most recent fix.
	private static LocationData mylocationData = new LocationData();

	// 首页活动列表
	private List<Activities.Activity> homePageActivitiesList;
	// 城市过滤句柄
	private CityFilterHandler cityFilterHandler = null;
	// Stays null until the first GetParticipantsAvatarTask finishes, which is why every other
	// notifyDataSetChanged call first checks it.
	private ActivitiesFragmentAdatper homePageActivitiesAdatper = null;

	private View homeActivitiesView = null;
	private View footerView = null;
	// Fragment上下文
	private Context context = null;
	private PullToRefreshListView activitiesPtrListView = null;
	private ProgressBar nonActivityProgressBar = null;
	private TextView nonActivityInfoTextView = null;
	// List size recorded after each query. After a load-more it is the index where the avatar
	// lookup starts.
	private int noMainUserListSize = 0;
	// 位置监听
	public MyLocationListener myLocationListener = new MyLocationListener();
	// 百度地图定位对象
	private LocationClient locationClient = null;
	// 最近一次更新位置的任务
	private AsyncTask<Void, Void, Integer> updateLocationTask = null;

	// 参与者Uid
	private List<String> allParticipantsUid = new ArrayList<String>();
	// Set by getParticipantsUid to the activity whose participants are being queried, and passed
	// with each participant query.
	private Activities.Activity homePageActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before initLocationService, because the LocationClient is built from the
		// context set here.
		initVariable();
		initLocationService();
		// 查询游戏
		new QueryGameTask().execute();
		// 更新用户位置
		updateLocationTask = new UpdateLocationTask().execute();
		super.onCreate(savedInstanceState);
	}

	// 初始化成员变量
	private void initVariable() {
		context = getActivity();
		homePageActivitiesList = new ArrayList<Activities.Activity>();
		// Read once per creation. The tasks below use this static copy rather than asking for the
		// main user again.
		mainUserId = EntityTableUtil.getMainUser().getUid();
		cityFilterHandler = new CityFilterHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeActivitiesView = inflater.inflate(
				R.layout.layout_fragment_home_activities, container, false);
		nonActivityInfoTextView = (TextView) homeActivitiesView
				.findViewById(R.id.home_page_textview_no_activities);
		nonActivityProgressBar = (ProgressBar) homeActivitiesView
				.findViewById(R.id.home_page_progressbar);
		activitiesPtrListView = (PullToRefreshListView) homeActivitiesView
				.findViewById(R.id.home_activity_listview_activities);
		// 设置下拉刷新文本
		activitiesPtrListView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在更新您的位置..");
		// 设置空视图
		activitiesPtrListView.setEmptyView(nonActivityProgressBar);
		// The footer has to go on the inner ListView that the pull-to-refresh wrapper holds.
		ListView activitiesListView = activitiesPtrListView.getRefreshableView();
		// 底部加载更多按钮
		footerView = LayoutInflater.from(context).inflate(
				R.layout.item_more_area, null);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Disabled so a second load-more cannot start while one is running. It is enabled
				// again when the avatar task ends, or when the query comes back empty or fails.
				footerView.setEnabled(false);
				checkActivitiesNum();

			}
		});
		// 添加到ListView
		activitiesListView.addFooterView(footerView);

		// 点击活动进入详情页面
		activitiesPtrListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 跳转到活动详情
						DeleteActivityHandler deleteActivityHandler = new DeleteActivityHandler(
								ActivitiesFragment.this);
						ActivityDetailsPage
								.setDeleteActivityHandler(deleteActivityHandler);
						// 把本地活动列表保存到缓存类中
						EntityTableUtil.setHomeActivitiesList(homePageActivitiesList);
						Intent intent = new Intent(context,
								ActivityDetailsPage.class);
						Bundle bundleTemp = new Bundle();
						bundleTemp.putInt("condition", DetailConditions.HOME_PAGE);
						// Click positions count one row above the first activity, so position 1
						// maps to list index 0.
						bundleTemp.putInt("position",
								position - 1);
						intent.putExtra("bundle", bundleTemp);
						context.startActivity(intent);

					}
				});

		activitiesPtrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The current time is formatted with date, time and abbreviated names. The
						// label appears on the next pull as the last update time.
						String label = "上次刷新: "
								+ DateUtils.formatDateTime(
										context.getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Reassigned on each refresh so that onDestroy cancels the most recent
						// location task.
						updateLocationTask = new UpdateLocationTask().execute();
					}

				});

		nonActivityInfoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Putting the view into the refreshing state calls onRefresh, which starts a new
				// location update and query.
				activitiesPtrListView.setRefreshing(true);
			}
		});
		return homeActivitiesView;
	}

	// 记录当前列表大小，作为加载更多后获取头像的起始位置
	private void getAjustedListSize() {
		// 获取活动数量
		int listSize = homePageActivitiesList.size();
		noMainUserListSize = listSize;
	}

	// 检查是否还有更多的活动
	private void checkActivitiesNum() {
		// The comma-joined ids of the loaded activities become the query parameter for the next
		// page.
		String regUserAreaId = getHasId();
		new QueryMoreActivitiesTask().execute(regUserAreaId);
	}

	// 获取所有活动Id，以逗号分隔
	private String getHasId() {
		// 活动Id
		StringBuffer hasIdBuffer = new StringBuffer();

		// 获取活动总数
		int areaIdNum = homePageActivitiesList.size();
		// For loaded ids 3, 7 and 9 this builds "3,7,9". An empty list builds "", the same value
		// the first-page query sends.
		for (int i = 0; i < areaIdNum; i++) {
			// 获取活动
			Activities.Activity activityTemp = homePageActivitiesList.get(i);

			// Only the last id is written without a trailing comma.
			if (i != (homePageActivitiesList.size() - 1)) {
				hasIdBuffer.append(activityTemp.getId() + ",");
			} else {
				hasIdBuffer.append(activityTemp.getId() + "");
			}
		}

		return hasIdBuffer.toString();

	}

	// 初始化定位SDK
	private void initLocationService() {
		// Guards against a second client and a second listener registration if this method is
		// called again.
		if (locationClient == null) {
			// 初始化定位服务，只初始化一次
			locationClient = new LocationClient(context);
			// 注册定位回调监听
			locationClient.registerLocationListener(myLocationListener);
			LocationClientOption option = new LocationClientOption();
			// 打开Gps
			option.setOpenGps(true);
			// 指定定位的结果的类型定位
			option.setAddrType("all");
			// 设置百度经纬度坐标系bd09ll
			option.setCoorType("bd09ll");
			// 设置扫描时间间隔为5秒
			option.setScanSpan(5000);
			// With a 5-second span, the client keeps producing fixes while it is started. Each
			// UpdateLocationTask starts it, and its onPostExecute or onDestroy stops it.
			locationClient.setLocOption(option);
		}
	}

	private class UpdateLocationTask extends AsyncTask<Void, Void, Integer> {
		// 获取当前用户对象
		private User user = EntityTableUtil.getMainUser();

		@Override
		protected Integer doInBackground(Void... params) {
			// 更新我的位置
			locationClient.start();
			// 等待定位成功
			while (true) {
				// Loops until the listener reports a fix with a non-zero latitude or longitude, or
				// onDestroy cancels the task; a (0, 0) reading counts as no fix yet.
				if (isCancelled()) {
					// A cancelled task skips onPostExecute, so neither the upload nor the
					// follow-up query runs.
					return 0;
				}
				// The listener's latest data is fetched again on every pass, so a fix that arrives
				// during the wait ends the loop on the next check.
				mylocationData = myLocationListener.getMyLocationData();
				if (0.0 != mylocationData.latitude
						|| 0.0 != mylocationData.longitude) {
					break;
				}
			}
			// 设置用户经纬度
			user.setLatitude(mylocationData.latitude);
			user.setLongitude(mylocationData.longitude);
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// 更新用户经纬度
			int updateLocationCondition = webServiceUtil.updateUserLocation(
					mylocationData.longitude, mylocationData.latitude,
					mainUserId);
			UpdateMyLocationUtil updateMyLocationUtil = new UpdateMyLocationUtil(
					context);
			// Runs after the upload whatever its status. Only the returned status decides what
			// happens next.
			updateMyLocationUtil.updateMyLocation();
			return updateLocationCondition;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Locating stops once a fix has been used, whether or not the upload succeeded.
			locationClient.stop();
			if (result == WebServiceUtil.SUCCESS) {
				// 获取Poi对象
				Poi poiTemp = myLocationListener.getMyPoi();
				// 设置用户城市
				user.setCity(poiTemp.getPoiCity() + "");
				// An empty id string asks for the first page. QueryActivitiesTask then replaces
				// the whole list.
				new QueryActivitiesTask().execute("");

			} else {
				Toast.makeText(context, "位置更新失败", Toast.LENGTH_SHORT).show();
				// 结束刷新
				activitiesPtrListView.onRefreshComplete();
			}

		}

	}

	// 显示活动
	private void showHomePageActivities(int condition) {
		// 获取活动数量
		int listSize = homePageActivitiesList.size();

		// With no activities there are no participants to look up, and no adapter is created or
		// notified here.
		if (listSize == 0) {
			// 结束刷新
			activitiesPtrListView.onRefreshComplete();
		} else {
			// Avatar tasks run on the serial executor like the location and query tasks, so one
			// at a time reads the list and the shared participant fields, and a refresh refills
			// the list only after it.
			if (condition == 1) {
				// 获取参与者头像
				new GetParticipantsAvatarTask().execute(0);
			} else {
				// The argument is read before getAjustedListSize updates the field. With 10 items
				// loaded and 5 appended, the lookup starts at index 10, and only afterwards is 15
				// recorded.
				new GetParticipantsAvatarTask().execute(noMainUserListSize);
			}

		}

	}

	private class GetParticipantsAvatarTask extends
			AsyncTask<Integer, Void, Integer> {
		/**
		 * The first list index whose participants are queried: 0 after a full query, the old list
		 * size after a load-more.
		 */
		int index = 0;

		@Override
		protected Integer doInBackground(Integer... params) {
			index = params[0];
			int getParticipantsUserCondition = 0;
			// The size is read on every pass and the lookup runs to the end of the list, so it
			// covers items appended before the task started.
			for (int i = index; i < homePageActivitiesList.size(); i++) {
				// 获取参与者uid
				getParticipantsUid(i);
				WebServiceUtil webServiceUtil = new WebServiceUtil();

				// getParticipantsUid has just refilled the shared uid list and homePageActivity
				// for activity i.
				int allParticipantsUidNum = allParticipantsUid.size();
				for (int j = 0; j < allParticipantsUidNum; j++) {
					// 查询参与者
					getParticipantsUserCondition = webServiceUtil
							.queryHomeParticipantUser(context,
									allParticipantsUid.get(j),
									homePageActivity);
					// Only the inner loop ends. The next activity is still queried, and a later
					// success overwrites this failure in the returned status.
					if (getParticipantsUserCondition == WebServiceUtil.FAILED) {
						break;
					}
				}
			}

			// Returns the status of the last participant query made, or 0 when the start index is
			// already at the end of the list. Only 1000 plays the sound.
			return getParticipantsUserCondition;
		}

		/**
		 * Both outcomes show the list and end the refresh. Only success plays the sound; a failure
		 * shows a toast instead.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// 查询成功
			if (result.intValue() == WebServiceUtil.SUCCESS) {
				// 第一次加载
				if (homePageActivitiesAdatper == null) {
					// The adapter is built once on the first load and shares
					// homePageActivitiesList, so later changes need only notifyDataSetChanged().
					homePageActivitiesAdatper = new ActivitiesFragmentAdatper(
							context, homePageActivitiesList);
					activitiesPtrListView
							.setAdapter(homePageActivitiesAdatper);

				} else {
					homePageActivitiesAdatper.notifyDataSetChanged();
				}
				// 结束刷新
				activitiesPtrListView.onRefreshComplete();
				SoundUtil.playPopSound(context);

			} else {
				Toast.makeText(context, "获取参与者头像失败", Toast.LENGTH_SHORT)
						.show();
				// 列表已变,通知后结束刷新;第一次加载时建立适配器
				if (homePageActivitiesAdatper != null) {
					homePageActivitiesAdatper.notifyDataSetChanged();
				} else {
					homePageActivitiesAdatper = new ActivitiesFragmentAdatper(
							context, homePageActivitiesList);
					activitiesPtrListView
							.setAdapter(homePageActivitiesAdatper);
				}
				activitiesPtrListView.onRefreshComplete();
			}
			// Enabled again after both the first load and a load-more, because both paths pass
			// through this task.
			footerView.setEnabled(true);
		}

	}

	// 获取参与者uid
	private void getParticipantsUid(int listItemNum) {
		// 获取活动对象
		homePageActivity = homePageActivitiesList.get(listItemNum);
		// 发起者uid
		String sponsorUid = homePageActivity.getCreateUserUid();
		// 参与者uid
		String[] participantsUid = homePageActivity.getTelJoinUserId().split(
				",");

		// Cleared for every activity so the shared list holds only this activity's sponsor, in
		// first place, and its joined users.
		allParticipantsUid.clear();
		allParticipantsUid.add(sponsorUid);
		// 获取参与者Uid
		for (String temp : participantsUid) {
			if (!temp.equals("") && temp != null) {
				allParticipantsUid.add(temp);
			}
		}
	}

	private class QueryMoreActivitiesTask extends
			AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			int queryCondition = 0;
			String cityFilterString = EntityTableUtil.getCityFilter();

			// "全部" means no city filter. Any other value is passed to the server as the city to
			// match.
			if (cityFilterString.equals("全部")) {
				queryCondition = webServiceUtil
						.queryAllActivityOrderByLocation(
								mylocationData.longitude,
								mylocationData.latitude, params[0], mainUserId);
			} else {
				queryCondition = webServiceUtil.queryActivitiesByCity(
						mylocationData.longitude, mylocationData.latitude,
						params[0], mainUserId, cityFilterString);

			}

			// Read in onPostExecute as SUCCESS, EMPTY or failure. The fetched activities are held
			// by EntityTableUtil, not returned.
			return queryCondition;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 查找活动成功
			if (result.intValue() == WebServiceUtil.SUCCESS) {
				// 获取查找到的活动
				Activities activitiesObj = EntityTableUtil
						.getHomePageActivities();
				// New items are appended after the existing ones. That way the old size from
				// noMainUserListSize points at the first new item.
				List<Activities.Activity> activitiesList = activitiesObj
						.getActivities();
				// 获取活动图标
				ActivityInfoUtil.getActivityIcon(activitiesList);
				// 获取发起者类型
				ActivityInfoUtil.getSponsorType(activitiesList);
				// 添加到活动列表
				homePageActivitiesList.addAll(activitiesList);
				// 列表已变,通知适配器
				if (homePageActivitiesAdatper != null) {
					homePageActivitiesAdatper.notifyDataSetChanged();
				}
				// 显示活动
				showHomePageActivities(2);
				// 获取活动数量
				getAjustedListSize();
			} else if (result.intValue() == WebServiceUtil.EMPTY) {
				// EMPTY leaves the list as it was, and only the footer is enabled again.
				Toast.makeText(context, "没有更多活动了", Toast.LENGTH_SHORT).show();
				// 设置可以点击
				footerView.setEnabled(true);
			} else {
				Toast.makeText(context, "查找活动失败", Toast.LENGTH_SHORT).show();
				// 设置可以点击
				footerView.setEnabled(true);
			}
		}

	}

	private class QueryActivitiesTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int queryCondition = 0;
			// 获取城市过滤字段
			String cityFilterString = EntityTableUtil.getCityFilter();

			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// Uses the same filter rules as QueryMoreActivitiesTask, but with the parameter ""
			// from UpdateLocationTask.
			if (cityFilterString.equals("全部")) {
				queryCondition = webServiceUtil
						.queryAllActivityOrderByLocation(
								mylocationData.longitude,
								mylocationData.latitude, params[0], mainUserId);
			} else {
				queryCondition = webServiceUtil.queryActivitiesByCity(
						mylocationData.longitude, mylocationData.latitude,
						params[0], mainUserId, cityFilterString);
			}
			return queryCondition;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 先清空列表
			homePageActivitiesList.clear();
			// 查找活动成功
			if (result.intValue() == WebServiceUtil.SUCCESS) {
				// 设置进度条可见
				nonActivityInfoTextView.setVisibility(View.GONE);
				// While avatars load, the empty view is the progress bar. The EMPTY and failure
				// branches swap in the clickable info text, whose click starts a refresh.
				nonActivityProgressBar.setVisibility(View.VISIBLE);
				activitiesPtrListView.setEmptyView(nonActivityProgressBar);
				// 获取查找到的活动
				Activities activitiesObj = EntityTableUtil
						.getHomePageActivities();
				List<Activities.Activity> activitiesList = activitiesObj
						.getActivities();
				// 获取活动图标
				ActivityInfoUtil.getActivityIcon(activitiesList);
				// 获取发起者类型
				ActivityInfoUtil.getSponsorType(activitiesList);
				// 添加到活动列表
				homePageActivitiesList.addAll(activitiesList);
				// 获取活动数量
				getAjustedListSize();
				// 显示活动
				showHomePageActivities(1);
			} else if (result.intValue() == WebServiceUtil.EMPTY) {
				// 设置提示文本可见
				nonActivityProgressBar.setVisibility(View.GONE);
				nonActivityInfoTextView.setVisibility(View.VISIBLE);
				activitiesPtrListView.setEmptyView(nonActivityInfoTextView);
				// 结束刷新
				activitiesPtrListView.onRefreshComplete();

			} else {
				// 设置提示文本可见
				nonActivityProgressBar.setVisibility(View.GONE);
				nonActivityInfoTextView.setVisibility(View.VISIBLE);
				activitiesPtrListView.setEmptyView(nonActivityInfoTextView);
				Toast.makeText(context, "查找活动失败", Toast.LENGTH_SHORT).show();
				// 结束刷新
				activitiesPtrListView.onRefreshComplete();
			}
			// 列表已变,通知适配器
			if (homePageActivitiesAdatper != null) {
				// Without this, the adapter from an earlier load would go on showing items that
				// were just cleared.
				homePageActivitiesAdatper.notifyDataSetChanged();
			}

		}

	}

	private class QueryGameTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// The result is not used, and the task has no onPostExecute.
			webServiceUtil.queryGame();
			return null;
		}

	}

	public static class CityFilterHandler extends Handler {
		/**
		 * A weak reference lets the handler outlive the fragment without holding it in memory.
		 */
		WeakReference<ActivitiesFragment> weakReference = null;

		CityFilterHandler(ActivitiesFragment activitiesFragment) {
			weakReference = new WeakReference<ActivitiesFragment>(
					activitiesFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivitiesFragment activitiesFragment = weakReference.get();
			switch (msg.what) {
			// The refresh starts a new location fix, and QueryActivitiesTask then reads the
			// current city filter again.
			case HandlerConditions.GET_CITY_FILTER:
				// 触发刷新，重新定位并查询活动
				activitiesFragment.activitiesPtrListView.setRefreshing(true);
				break;

			default:
				break;
			}
		}

	}

	private static class DeleteActivityHandler extends Handler {

		WeakReference<ActivitiesFragment> weakReference = null;

		DeleteActivityHandler(ActivitiesFragment activitiesFragment) {
			weakReference = new WeakReference<ActivitiesFragment>(
					activitiesFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivitiesFragment activitiesFragment = weakReference.get();
			switch (msg.what) {
			case HandlerConditions.DELETE_ACTIVITY:
				// The index comes from msg.obj. Like the "position" extra, it must be an index
				// into homePageActivitiesList.
				int itemIndex = (Integer) msg.obj;
				// 把这条活动从本地列表中删除
				activitiesFragment.homePageActivitiesList.remove(itemIndex);
				// 更新列表
				activitiesFragment.homePageActivitiesAdatper
						.notifyDataSetChanged();
				break;
			// Refreshes the same way as the pull gesture: a new location fix followed by a full
			// query.
			case HandlerConditions.REFRESH_ACTIVITY:
				activitiesFragment.activitiesPtrListView.setRefreshing(true);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onDestroy() {
		// A page left before a fix ends the wait, which would hold up every later task.
		updateLocationTask.cancel(false);
		// Stopped here as well, because a cancelled location task never reaches the stop in its
		// onPostExecute.
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking in analytics opens here and closes in onPause, so each visible period of
		// the page is counted once.
		MobclickAgent.onPageStart("ActivitiesFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivitiesFragment");
	}
}
