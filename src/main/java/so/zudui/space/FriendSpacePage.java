/*
 * Shows another user's profile page: avatar, gender, city or distance, a photo wall, and that
 * user's activities under ongoing, upcoming and finished tabs, plus buttons to follow or unfollow
 * and to open a chat. onCreate picks the friend out of a shared EntityTableUtil list using the
 * bundle's condition and position, starts a background photo query, builds the action bar and
 * views, then loads the ongoing tab. SetFriendActivitiesTask calls the web service, reads the
 * matching shared list from EntityTableUtil, copies it into one of this page's three lists and
 * points the adapter at it. Follow state lives in the main user's comma-delimited friend id
 * string, which is edited before the add or delete task runs and put back if the task fails.
 */
package so.zudui.space;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.base.BaseActivity;
import so.zudui.constants.ActivitCheckCondition;
import so.zudui.constants.DetailConditions;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.InsertNewUserInfoUtil;
import so.zudui.database.UpdateAvatarUtil;
import so.zudui.entity.Activities.Activity;
import so.zudui.entity.Friends.Friend;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.ChatPage;
import so.zudui.promptbox.PromptBoxCreater;
import so.zudui.util.ActivityInfoUtil;
import so.zudui.util.ConvertFriendAndUserUtil;
import so.zudui.util.DistanceUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.ListAndArrayConversionUtil;
import so.zudui.util.PushAndSendMsgUtil;
import so.zudui.webservice.WebServiceUtil;

public class FriendSpacePage extends BaseActivity {
	/**
	 * 过往的最大值加载
	 */
	private static final int FINISHED_ACTIVITIES_NUM_MAX = 9;

	private Context context = null;
	private Friend friend = null;
	/**
	 * Read once when the page is built; setNewFriendIds and deleteFriendId edit this object's
	 * friend id string in place.
	 */
	private User user = EntityTableUtil.getMainUser();
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private ImageView abFunctionImageView = null;
	
	private ImageView friendAvatarImageView = null;  //头像
	private ImageView friendGenderImageView = null;  //性别
	private TextView friendDistanceTextView = null;        //距离
	private TextView nameTextView = null;                 //名字
	private GridView photosGridView = null;               //照片墙
	private FriendPhotosAdatper friendPhotosAdapter = null;  //适配器
	
	private View footerView = null;
	private TextView nonActivityInfoTextView = null;
	private RadioGroup chooseStatusGroup = null;
	private RadioButton ongoingBtn = null;
	private RadioButton upcomingBtn = null;
	private RadioButton finishedBtn = null;
	private ProgressBar activitiesProgressBar = null;
	private ListView activitiesListView = null;                          

	/**
	 * These three list objects are never replaced; tasks clear and refill them, and the adapter is
	 * pointed at one of them with updateList.
	 */
	private List<Activity> friendOnGoingActivitiesList = new ArrayList<Activity>();
	private List<Activity> friendUpcomingActivitiesList = new ArrayList<Activity>();
	private List<Activity> friendFinishedActivitiesList = new ArrayList<Activity>();  //活动列表
	
	private FriendActivitiesAdatper friendActivitiesAdatper = null;  //活动list的适配器
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * Holds the friend's uid plus a trailing comma; set by setNewFriendIds and sent by
	 * AddFriendTask.
	 */
	private String newFriendIds;
	/**
	 * Holds the uid that deleteFriendId took out of the id string; sent by DeleteFriendTask.
	 */
	private String deprecatedFriendId;
	/**
	 * Stays null until GetFriendPhotosTask finishes with non-empty showImages; holds the photo
	 * URLs with the leading empty entry dropped.
	 */
	private String[] photoUrls;

	private LinearLayout sendMsgBtn;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend_space);

		context = this;

		getInfo();          // 获取加该友用户信息
		initActionBar();
		
		checkNewAvatar();  
		initFriendSpaceView();

		// Must come after initFriendSpaceView, because onPreExecute and onPostExecute use the
		// list, progress bar, footer and adapter that it creates.
		new SetFriendActivitiesTask().execute(ActivitCheckCondition.ONGOING_FLAG, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// ActivityDetailsPage drops a deleted activity from the list shown here.
		friendActivitiesAdatper.notifyDataSetChanged();
		MobclickAgent.onPageStart("FriendSpacePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendSpacePage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Params are {tab flag, start offset}; only the finished tab uses the offset. The result is a
	 * WebServiceUtil code, or 0 after a successful ongoing or upcoming load.
	 */
	private class SetFriendActivitiesTask extends AsyncTask<Integer, Void, Integer>{

		private int checkCondition = 0;

		@Override
		protected void onPreExecute() {
			activitiesListView.setVisibility(View.GONE);
			activitiesProgressBar.setVisibility(View.VISIBLE);
			nonActivityInfoTextView.setVisibility(View.GONE);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// Kept in a field so onPostExecute knows which list to show and whether the footer
			// applies.
			checkCondition = params[0];
			int result = 0;
			String uid = friend.getUid();
			WebServiceUtil webServiceUtil = new WebServiceUtil();

			if (checkCondition == ActivitCheckCondition.ONGOING_FLAG) {
				// 查询进行中的活动
				result = webServiceUtil.queryActivitiesOnGoing(uid);
				// Any code other than EMPTY or FAILED counts as data. It is reset to 0 so that
				// onPostExecute shows no toast, because it only toasts on FAILED and NO_MORE.
				if (result != WebServiceUtil.EMPTY 
						&& result != WebServiceUtil.FAILED) {
					List<Activity> myOnGoingActivitiesListTemp = EntityTableUtil.getMyOngoingActivitiesList();
					ActivityInfoUtil.getActivityIconAndStatus(
							myOnGoingActivitiesListTemp, 
							HandlerConditions.GET_MY_ONGOING_ACTIVITIES);
					
					// Copies the entries into this page's own list instead of keeping a reference
					// to the shared table list.
					friendOnGoingActivitiesList.clear();
					friendOnGoingActivitiesList.addAll(myOnGoingActivitiesListTemp);

					result = 0;
				}

			} else if(checkCondition == ActivitCheckCondition.UPCOMING_FLAG) {
				// 查询未来的活动
				result = webServiceUtil.queryActivitiesUpComing(uid);
				if (result != WebServiceUtil.EMPTY 
						&& result != WebServiceUtil.FAILED) {
					List<Activity> myUpcomingActivitiesListTemp = EntityTableUtil.getMyUpcomingActivitiesList();
					ActivityInfoUtil.getActivityIconAndStatus(
							myUpcomingActivitiesListTemp, 
							HandlerConditions.GET_MY_UPCOMING_ACTIVITIES);
					
					friendUpcomingActivitiesList.clear();
					friendUpcomingActivitiesList.addAll(myUpcomingActivitiesListTemp);
					
					result = 0;
				}

			} else if(checkCondition == ActivitCheckCondition.FINISHED_FLAG) {
				// 查询已完成的活动
				int starttag = params[1];
				// starttag is the number of finished activities already loaded. It is 0 for a tab
				// switch and a multiple of FINISHED_ACTIVITIES_NUM_MAX for "more".
				result = webServiceUtil.queryActivitiesFinished(uid, starttag);

				if (result != WebServiceUtil.EMPTY 
						&& result != WebServiceUtil.FAILED
						&& result != WebServiceUtil.NO_MORE) {
					List<Activity> myFinishedActivitiesListTemp = EntityTableUtil.getMyFinishedActivitiesList();
					ActivityInfoUtil.getActivityIconAndStatus(
							myFinishedActivitiesListTemp, 
							HandlerConditions.GET_MY_FINISHED_ACTIVITIES);
					
					// An offset of 0 starts over, so the old entries are cleared. Later pages are
					// appended: 9 loaded, then a footer click fetches from 9 and the list grows to
					// 18.
					if (starttag == 0) {
						friendFinishedActivitiesList.clear();
					}
					friendFinishedActivitiesList.addAll(myFinishedActivitiesListTemp);  //更新list
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Re-enables the footer that its click handler disabled, so the next page can be asked
			// for once this one is done.
			footerView.setEnabled(true);
			activitiesListView.setVisibility(View.VISIBLE);
			nonActivityInfoTextView.setVisibility(View.VISIBLE);
			activitiesProgressBar.setVisibility(View.GONE);

			// The adapter is built in initFriendSpaceView before any task starts; the check only
			// keeps a null adapter from being touched.
			if(friendActivitiesAdatper != null) {
				
				if (checkCondition == ActivitCheckCondition.ONGOING_FLAG) {
					friendActivitiesAdatper.updateList(friendOnGoingActivitiesList);
					// The footer only shows on the finished tab, because that is the only tab
					// loaded in pages.
					footerView.setVisibility(View.GONE);

				} else if(checkCondition == ActivitCheckCondition.UPCOMING_FLAG) {
					friendActivitiesAdatper.updateList(friendUpcomingActivitiesList);
					footerView.setVisibility(View.GONE);

				} else if(checkCondition == ActivitCheckCondition.FINISHED_FLAG) {
					friendActivitiesAdatper.updateList(friendFinishedActivitiesList);
					footerView.setVisibility(View.VISIBLE);
				}

				friendActivitiesAdatper.notifyDataSetChanged();
			}

			if (result == WebServiceUtil.FAILED) {
				Toast.makeText(context, "查找活动失败", Toast.LENGTH_SHORT).show();
			} else if (result == WebServiceUtil.NO_MORE) {
				Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The condition says which shared list the calling page filled, and position indexes into it.
	 * The friend must be set here, since the action bar, views and tasks that follow all read it.
	 */
	private void getInfo() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		int position = bundle.getInt("position");
		int condition = bundle.getInt("condition");

		if (condition == DetailConditions.ADD_FRIEND_PAGE) {  //周围
			friend = EntityTableUtil.getSurroundingsListForSpace().get(position);

		} else if (condition == DetailConditions.FRIEND_PAGE) {  //朋友
			friend = EntityTableUtil.getCheckedFriendsList().get(position);

		} else if(condition == DetailConditions.CHAT_PAGE_INVITE) { //消息页
			friend = EntityTableUtil.getChatFriend();

		} else if(condition == DetailConditions.MESSAGE_BOARD_PAGE) {  //留言页
			friend = EntityTableUtil.getMsgBoardFriend();

		} else if(condition == DetailConditions.ACTIVITY_DETAILS_PAGE) {  //内容页
			friend = EntityTableUtil.getParticipantsList().get(position);

		}

		// Started before the views exist. That works because onPostExecute is posted to the main
		// thread and cannot run until onCreate has returned and photosGridView is assigned.
		new GetFriendPhotosTask().execute();
	}

	private class GetFriendPhotosTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// The friend object itself is passed in, and onPostExecute then reads its showImages
			// to build the photo wall.
			webServiceUtil.queryFriendUser(friend.getUid(), friend);

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			getPhotoUrlsArray();
			// If showImages was null or just ",", photoUrls is still null when the adapter is
			// built.
			friendPhotosAdapter = new FriendPhotosAdatper(context, photoUrls);  //显示照片墙
			photosGridView.setAdapter(friendPhotosAdapter);
		}
	}
	
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_imgbtn, null);
		// Alpha 245 of 255 gives a nearly opaque white bar.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255,
				255, 255)));
		// 只显示自定义视图
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(context.getResources().getString(R.string.title_friend_space));
		
		abBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		abFunctionImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_imageview_function);
		//设置初始图片
		judgeFriendVerification(abFunctionImageView);
		abFunctionImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checked means already followed, so a confirm dialog is shown before removing.
				// Otherwise the uid is added to the string and the icon flipped right away, and
				// AddFriendTask undoes both if the server call fails.
				if (friend.isChecked()) {
					//出现对话框
					PromptBoxCreater promptBoxCreater = new PromptBoxCreater(context);
					dialog = promptBoxCreater.getUnfoDialog();
					// Must run after dialog is assigned, because initUnfoDialog reads the field to
					// find the dialog's buttons.
					initUnfoDialog(abFunctionImageView);
					//显示对话框
					if (dialog != null && !dialog.isShowing()) {
						dialog.show(); 
					}
					
				} else {
					setNewFriendIds();
					new AddFriendTask().execute();
					abFunctionImageView.setImageResource(R.drawable.pic_minus);
				}
			}
		});
	}
	
	private class AddFriendTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			int result = webServiceUtil.addFriend(newFriendIds, user.getUid());
			
			// The notification to the other user is only pushed after the add succeeded; failure
			// codes are returned unchanged.
			if (result != WebServiceUtil.SUCCESS) {
				return result;
			} else {
				//推送并发送消息
				String msg = getString(R.string.text_add_new_friend);
				PushAndSendMsgUtil pushAndSendMsgUtil = new PushAndSendMsgUtil(context);
				pushAndSendMsgUtil.pushAndSendMsg(friend.getUid(), msg);
				
				return result;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if (result == WebServiceUtil.SUCCESS) {
				friend.setChecked(true);
				Toast.makeText(context, "添加好友成功", Toast.LENGTH_SHORT).show();
			} else {
				// Undoes setNewFriendIds by taking the uid back out of the user's id string; this
				// also sets deprecatedFriendId.
				deleteFriendId();
				abFunctionImageView.setImageResource(R.drawable.pic_plus);
				Toast.makeText(context, "添加好友失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class DeleteFriendTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.deleteFriend(deprecatedFriendId, user.getUid());
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == WebServiceUtil.SUCCESS) {
				friend.setChecked(false);
				Toast.makeText(context, "删除好友成功", Toast.LENGTH_SHORT).show();
			} else {
				// Undoes the removal done in the confirm handler by adding "uid," back to the id
				// string.
				setNewFriendIds();
				abFunctionImageView.setImageResource(R.drawable.pic_minus);
				Toast.makeText(context, "删除好友失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	private void checkNewAvatar() {
		// Converts the friend into a User and writes it into the local database, then runs the
		// avatar update for that user.
		User user = ConvertFriendAndUserUtil.convertFriendToUser(friend);
		//更新数据库,以便更换新头像。
		InsertNewUserInfoUtil insertNewUserInfoUtil = new InsertNewUserInfoUtil(context);
		insertNewUserInfoUtil.insertUserInfo(user);
		UpdateAvatarUtil updateAvatarUtil = new UpdateAvatarUtil(context);
		updateAvatarUtil.updateAvatar(user);
	}

	private void getPhotoUrlsArray() {
		String urls = friend.getShowImages();  //取出照片字符串
		// A lone "," means no photos. ",".split(",") gives an empty array, so remove(0) would
		// throw. For ",a.jpg,b.jpg" the split gives ["", "a.jpg", "b.jpg"], and removing index 0
		// leaves the two URLs.
		if (urls != null && !urls.equals(",")) {
			photoUrls = friend.getShowImages().split(",");  //分割成String数组
			List<String> photoUrlsList = new ArrayList<String>();
			photoUrlsList.addAll(ListAndArrayConversionUtil.arrayToList(photoUrls));
			photoUrlsList.remove(0);  //去除第一位
			//最后转为Array，用于显示
			photoUrls = ListAndArrayConversionUtil.listToArray(photoUrlsList);
		}
	}

	private void initFriendSpaceView() {
		nameTextView = (TextView) findViewById(R.id.friend_space_textview_name);
		friendAvatarImageView = (ImageView) findViewById(R.id.friend_space_imageview_avatar);
		friendAvatarImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendAvatarPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("avatarUrl", friend.getUpicUrl());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		
		friendGenderImageView = (ImageView) findViewById(R.id.friend_space_imageview_gender);
		friendDistanceTextView = (TextView) findViewById(R.id.friend_space_textview_distance);
		photosGridView = (GridView) findViewById(R.id.friend_space_gridview_photos);
		photosGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startPhotosPagerActivity(position);
			}
		});

		chooseStatusGroup = (RadioGroup) findViewById(R.id.friend_space_choose_status_group);
		ongoingBtn = (RadioButton) findViewById(R.id.choose_status_ongoing);
		ongoingBtn.setChecked(true);
		upcomingBtn = (RadioButton) findViewById(R.id.choose_status_upcoming);
		finishedBtn = (RadioButton) findViewById(R.id.choose_status_finished);
		activitiesProgressBar = (ProgressBar) findViewById(R.id.friend_space_progressbar);
		activitiesListView = (ListView) findViewById(R.id.friend_space_listview_activities);
		nonActivityInfoTextView = (TextView) findViewById(R.id.friend_space_textview_none);
		// The ListView shows this text view in its place whenever the adapter has no rows.
		activitiesListView.setEmptyView(nonActivityInfoTextView);

		footerView = LayoutInflater.from(this).inflate(R.layout.item_more_area, null);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until SetFriendActivitiesTask's onPostExecute turns it back on, or
				// until checkFinishedActivitiesNum decides there is nothing more, so repeated taps
				// do not start several page loads.
				footerView.setEnabled(false);
				checkFinishedActivitiesNum();  //显示更多
			}
		});
		
		// The footer is added before setAdapter, as older ListView versions require.
		activitiesListView.addFooterView(footerView);
		// The adapter starts on the ongoing list to match the radio button checked above.
		friendActivitiesAdatper = new FriendActivitiesAdatper(context, friendOnGoingActivitiesList);
		activitiesListView.setAdapter(friendActivitiesAdatper);
		activitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Publishes the list for the current tab so the details page can index it. The
				// footer sits after the rows, so a row's position equals its index in that list.
				if (ongoingBtn.isChecked()) {
					EntityTableUtil.setMyShowingActivitiesList(friendOnGoingActivitiesList);
				} else if (upcomingBtn.isChecked()) {
					EntityTableUtil.setMyShowingActivitiesList(friendUpcomingActivitiesList);
				} else if (finishedBtn.isChecked()) {
					EntityTableUtil.setMyShowingActivitiesList(friendFinishedActivitiesList);
				}
				Intent intent = new Intent(context, ActivityDetailsPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("condition", DetailConditions.MY_SPACE);
				bundle.putInt("position", position);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
		
		// Registered after ongoingBtn.setChecked(true), so that initial check starts no load;
		// onCreate loads the ongoing tab explicitly. Every tab switch reloads from offset 0.
		chooseStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ongoingBtn.getId()) {
					new SetFriendActivitiesTask().execute(ActivitCheckCondition.ONGOING_FLAG, 0);

				} else if (checkedId == upcomingBtn.getId()) {
					new SetFriendActivitiesTask().execute(ActivitCheckCondition.UPCOMING_FLAG, 0);

				} else if (checkedId == finishedBtn.getId()) {
					new SetFriendActivitiesTask().execute(ActivitCheckCondition.FINISHED_FLAG, 0);
				}
			}
		});
		
		String name = friend.getUname();      //朋友名字
		String distance = getDistance();      //朋友距离
		String city = friend.getCity();
		
		nameTextView.setText(name);
		setFriendAvatar();
		// The city is shown when there is one; otherwise the distance computed from the friend's
		// coordinates is shown.
		if (city != null && !city.equals("")) {
			friendDistanceTextView.setText(city);
		} else {
			friendDistanceTextView.setText(distance);
		}
		
		sendMsgBtn = (LinearLayout) findViewById(R.id.friend_space_btn_send_msg);
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("talkUid", friend.getUid());
				bundle.putString("talkuname", friend.getUname());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}
	
	private void setFriendAvatar() {
		imageLoaderUtil = new ImageLoaderUtil(this);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		imageLoader.displayImage(friend.getUpicUrl(), friendAvatarImageView, options);
		setFriendGender();
	}
	
	private void setFriendGender() {
		// A sex value of 1 shows the male icon; any other value shows the female icon.
		if (friend.getSex() == 1) {
			friendGenderImageView.setImageResource(R.drawable.pic_male);
		} else {
			friendGenderImageView.setImageResource(R.drawable.pic_female);
		}
	}

	private String getDistance() {
		DistanceUtil distanceUtil = new DistanceUtil();
		//设置距离
		String distance = distanceUtil.getDistance(
				friend.getLatitude(), friend.getLongitude());
		return distance;
	}

	private void startPhotosPagerActivity(int position) {
		Intent intent = new Intent(this,FriendImagePagerActivity.class);
		// photoUrls may still be null here if the photo query has not finished or found no photos.
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", photoUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		intent.putExtra("FRIEND_NAME", friend.getUname());
		startActivity(intent);	
	}

	/**
	 * Decides whether to ask for another page of finished activities from how many are loaded.
	 */
	private void checkFinishedActivitiesNum() {
		if (friendFinishedActivitiesList == null) {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			footerView.setEnabled(true);
		} else {
			// A full page always adds exactly 9, so a remainder means the last page was short.
			// Size 13 gives a remainder of 4, which means there are no more. Size 18 gives
			// remainder 0 and pageNum 2.
			int checkNum = friendFinishedActivitiesList.size() % FINISHED_ACTIVITIES_NUM_MAX;
			int pageNum = friendFinishedActivitiesList.size() / FINISHED_ACTIVITIES_NUM_MAX;
			if (checkNum != 0) {
				Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
				footerView.setEnabled(true);
			} else {
				// With a zero remainder this equals the list size, e.g. 2 * 9 = 18. An empty list
				// gives 0, which reloads from the start and clears the list.
				int startTag = pageNum * FINISHED_ACTIVITIES_NUM_MAX;
				new SetFriendActivitiesTask().execute(ActivitCheckCondition.FINISHED_FLAG, startTag);
			}
		}
	}
	
	private void judgeFriendVerification(ImageView imageView) {
		String friendIds = user.getFriendIds();
		String otherId = friend.getUid();
		// The id string starts and ends with a comma, e.g. ",12,34,". Wrapping the uid in commas
		// keeps uid "3" from matching "34".
		if (friendIds.contains("," + otherId + ",")) {
			imageView.setImageResource(R.drawable.pic_minus);
			friend.setChecked(true);
		} else {
			imageView.setImageResource(R.drawable.pic_plus);
			friend.setChecked(false);
		}
	}
	
	private void initUnfoDialog(final ImageView imageView) {
		// 关注按钮的onclick行为，当操作为已关注的时候，对应弹出Dialog显示，提示用户是否确定取消关注。
		ImageButton confirmBtn = (ImageButton) dialog.getWindow().findViewById(R.id.confirmBtn);
		ImageButton cancelBtn = (ImageButton) dialog.getWindow().findViewById(R.id.cancelBtn);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id string and icon change before DeleteFriendTask runs; its onPostExecute
				// adds the id back on failure.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					deleteFriendId();
					new DeleteFriendTask().execute();
					imageView.setImageResource(R.drawable.pic_plus);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	private void setNewFriendIds() {
		// Appending "34," to ",12," gives ",12,34,", which relies on the stored string already
		// ending with a comma.
		newFriendIds = friend.getUid() + ",";
		user.addFriendIds(newFriendIds);
	}
	
	private void deleteFriendId() {
		deprecatedFriendId = friend.getUid();
		List<String> friendIds = new ArrayList<String>();
		// ",12,34," splits to ["", "12", "34"]. remove(0) drops the empty first entry, and
		// remove(deprecatedFriendId) is the remove(Object) overload, which removes the first
		// matching "34".
		friendIds.addAll(ListAndArrayConversionUtil.arrayToList(user.getFriendIds().split(",")));
		friendIds.remove(0);
		friendIds.remove(deprecatedFriendId);
		// This local shadows the newFriendIds field, which is left unchanged. Rebuilding from a
		// leading comma brings back the ",id," form, e.g. ",12,".
		StringBuffer newFriendIds = new StringBuffer(",");
		for (String friendId : friendIds) {
			newFriendIds.append(friendId + ",");
		}
		user.setFriendIds(newFriendIds.toString());
	}

}
