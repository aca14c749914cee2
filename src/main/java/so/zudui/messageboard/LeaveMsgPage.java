/*
 * Shows one message-board post with its photos, author, distance, time and comment count, and lets
 * the user page through its comments and add new ones. The post is read from shared lists in
 * EntityTableUtil, picked by the intent's bundle, so onCreate must run getInfo before
 * initLeaveMsgPageView, which reads it. Comments load in batches: GetCommentTask fetches one
 * batch, GetTreatedCommentTask looks up each commenter and appends the results to
 * allTreatedComments, and that list backs the adapter. SendCommentTask posts a comment, sends
 * notifications and puts a local copy at the top of the same list, and checkCommentsNum decides
 * whether the footer click requests another batch.
 */
package so.zudui.messageboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import so.zudui.base.BaseActivity;
import so.zudui.constants.DetailConditions;
import so.zudui.entity.Friends.Friend;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.LeaveMsgComments.LeaveMsgComment;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.DistanceUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.util.PushAndSendMsgUtil;
import so.zudui.util.TimeUtil;
import so.zudui.view.CustomListView;
import so.zudui.view.ExpandableHeightGridView;
import so.zudui.webservice.WebServiceUtil;

public class LeaveMsgPage extends BaseActivity {
	
	/**
	 * Batch size for comment fetches: a batch shorter than this is taken as the last one, because
	 * checkCommentsNum fetches again only when the loaded count is a whole multiple of it.
	 */
	private static final int COMMENTS_NUM_MAX = 20;
	
	private Context context = null;
	
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	
	private TextView distanceTextView = null;
	private TextView timeTextView = null;
	private TextView contentTextView = null;
	private TextView nameTextView = null;
	private TextView commentNumTextView = null;
	private ImageView avatarImageView = null;
	private ExpandableHeightGridView photosGridView = null;
	private LeaveMsgPhotoAdapter leaveMsgPhotoAdapter = null;
	private CustomListView commentListView = null;
	private LinearLayout contentArea = null;
	private LinearLayout commentArea = null;
	private TextView loadingTextView = null;
	private ProgressBar progressBar = null;
	private View moreCommentArea = null;
	private EditText commentEditText = null;
	private RelativeLayout sendCommentButton = null;
	
	private ImageLoaderUtil imageLoaderUtil = null;
	/**
	 * Replaced in initVariable by the loader that ImageLoaderUtil provides, before any image is
	 * displayed.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private LeaveMessage leaveMsg = null;
	/**
	 * The most recent raw batch, read from EntityTableUtil after each successful fetch.
	 */
	private List<LeaveMsgComment> comments = new ArrayList<LeaveMsgComment>();
	/**
	 * The current batch after the commenter lookup, with failed lookups dropped; it is cleared at
	 * the start of each lookup run.
	 */
	private List<LeaveMsgComment> treatedComments = new ArrayList<LeaveMsgComment>();
	/**
	 * Every comment shown, in display order, with sent comments at the front and later batches at
	 * the end. The adapter is built on this same list, so each change to it must be followed by
	 * refreshListView.
	 */
	private List<LeaveMsgComment> allTreatedComments = new ArrayList<LeaveMsgComment>();
	// Comments the server has returned, and comments sent from this page: each sent one sits on the
	// server before those already loaded, so the next page starts after both.
	private int loadedCommentsNum = 0;
	private int sentCommentsNum = 0;
	private CommentListAdapter commentListAdapter = null;
	
	/**
	 * Uid of the commenter being replied to, where an empty string means a plain comment on the
	 * post. Tapping another user's comment sets it, and tapping the content area clears it.
	 */
	private String commenterUid = "";
	/**
	 * Shared by the grid adapter and the click handler that opens the photo pager.
	 */
	private String [] photoUrls = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_leave_message_page);
		initActionBar();
		getInfo();
		initVariable();
		initLeaveMsgPageView();
		// The first batch is requested from offset 0, and later batches are requested through
		// checkCommentsNum.
		new GetCommentTask().execute(0);
	}
	
	//###################################初始化###################################
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_textbtn, null);
		// Nearly opaque white, with alpha 0xf5 out of 0xff.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.argb(0xf5, 0xff, 0xff, 0xff)));
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		
		abBackImageView = (ImageView)actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(getResources().getString(R.string.title_leave_msg));
		abBackImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LeaveMsgPage.this.finish();
			}
			
		});
	}
	
	/**
	 * The bundle carries only a list position and a condition, and the post itself comes from
	 * EntityTableUtil. A position of -1, or any other condition, leaves leaveMsg unassigned.
	 */
	private void getInfo() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		int position = bundle.getInt("position"); 
		int condition = bundle.getInt("condition");//有两种情况，从留言板进来condition=69，从通知进来condition=67
		
		if (condition == DetailConditions.MESSAGE_BOARD_PAGE) {
			if (position != -1) {
				leaveMsg = EntityTableUtil.getAllLeaveMessagesList().get(position);
			}
		} else if (condition == DetailConditions.CHAT_PAGE_INVITE){
			leaveMsg = EntityTableUtil.getNotifiedLeaveMsg();
		}
		
	}
	
	private void initVariable() {
		context = this;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	
	private void initLeaveMsgPageView() {
		distanceTextView = (TextView) findViewById(R.id.leave_msg_page_textview_distance);
		timeTextView = (TextView) findViewById(R.id.leave_msg_page_textview_time);
		contentTextView = (TextView) findViewById(R.id.leave_msg_page_textview_content);
		nameTextView = (TextView) findViewById(R.id.leave_msg_page_textview_name);
		commentNumTextView = (TextView) findViewById(R.id.leave_msg_page_textview_comment_num);
		photosGridView = (ExpandableHeightGridView) findViewById(R.id.leave_msg_page_gridview_photos);
		avatarImageView = (ImageView) findViewById(R.id.leave_msg_page_imageview_avatar);
		contentArea = (LinearLayout) findViewById(R.id.leave_msg_page_content_area);
		commentArea = (LinearLayout) findViewById(R.id.leave_msg_page_comment_area);
		commentListView  = (CustomListView) findViewById(R.id.leave_msg_page_listview_comment);
		loadingTextView = (TextView) findViewById(R.id.leave_msg_page_textview_loading);
		progressBar = (ProgressBar) findViewById(R.id.leave_msg_page_progressbar);
		commentEditText = (EditText) findViewById(R.id.leave_msg_page_edittext);
		sendCommentButton = (RelativeLayout) findViewById(R.id.leave_msg_page_btn_send);
		
		// Footer added below the comments, and clicking it asks for the next batch.
		moreCommentArea = LayoutInflater.from(context).inflate(R.layout.item_more_comment_area, null);
		commentListView.addFooterView(moreCommentArea);
		
		String picUrl = leaveMsg.getPicUrl();
		String photoUrlsStringTemp = leaveMsg.getPhotos();
		// Drops the first character of the stored photo string before the rest is split on commas.
		String photoUrlsString = photoUrlsStringTemp.substring(1);
		
		photoUrls = getPhotoUrlsArray(photoUrlsString);
		
		// The grid is shown only when picUrl is non-empty. If the split gives no entries, picUrl
		// becomes the only photo, so the grid never gets an empty array.
		if (picUrl != null && !picUrl.equals("")) {
			photosGridView.setVisibility(View.VISIBLE);
			if (photoUrls.length == 0) {
				photoUrls = new String[1];
				photoUrls[0] = picUrl;
			}
			leaveMsgPhotoAdapter = new LeaveMsgPhotoAdapter(context, photoUrls);
			photosGridView.setAdapter(leaveMsgPhotoAdapter);
			photosGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context, LeaveMsgPhotosPager.class);
					// The pager gets the whole URL array and the tapped index under these extra
					// keys.
					intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", photoUrls);
					intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
					startActivity(intent);
				}
			});
		} else {
			photosGridView.setVisibility(View.GONE);
		}
		
		String distance = getDistance(leaveMsg.getLatitude(), leaveMsg.getLongitude());
		String time = TimeUtil.getFormatMsgBoardTime(leaveMsg.getDate());
		String content = leaveMsg.getContent();
		String avatarUrl = leaveMsg.getUpicurl();
		String name = leaveMsg.getUname();
		String commentNum = String.valueOf(leaveMsg.getCommentNum());
		
		distanceTextView.setText(distance);
		timeTextView.setText(time);
		contentTextView.setText(content);
		nameTextView.setText(name);
		commentNumTextView.setText(commentNum);
		
		// The avatar is loaded with the display options from ImageLoaderUtil, and tapping it looks
		// up the author (see GetMsgBoardTask).
		imageLoader.displayImage(avatarUrl, avatarImageView, options);

		moreCommentArea.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Disabling the footer stops repeated taps from starting overlapping fetches.
				// Every path, whether no fetch, empty result, failure or finished lookup, turns it
				// back on.
				moreCommentArea.setEnabled(false);
				checkCommentsNum();
			}
		});
		
		sendCommentButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Text that is blank after trimming is refused with a toast and nothing is sent.
				if ("".equals(commentEditText.getText().toString().trim())) {
					Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					InputMethodManager inputMethodManager = (InputMethodManager) LeaveMsgPage.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					//输入法收起
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The text and hint are read later, in SendCommentTask.onPreExecute.
					new SendCommentTask().execute();
				}
			}
			
		});
		
		avatarImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				new GetMsgBoardTask().execute(leaveMsg.getUid());
			}
			
		});
		
		commentListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (commentListAdapter != null) {
					LeaveMsgComment comment = (LeaveMsgComment)commentListAdapter.getItem(position);
					// Tapping your own comment does nothing. For anyone else, the target uid is
					// stored, the edit box takes focus and the keyboard is shown.
					if (!comment.getUid().equals(EntityTableUtil.getMainUser().getUid())) {
						commenterUid = comment.getUid();
						commentEditText.setFocusable(true);
						commentEditText.setFocusableInTouchMode(true);
						commentEditText.requestFocus();
						// This hint is later put in front of the typed text as the body of a
						// reply.
						String hint = "回复 " + comment.getName() + ": ";
						commentEditText.setHint(hint);
						InputMethodManager inputMethodManager = (InputMethodManager) LeaveMsgPage.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						//弹出输入法
						inputMethodManager.toggleSoftInput(0, 0);
					}
				}
			}
			
		});
		
		contentArea.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Restores the default hint, so the next send is a plain comment again.
				commentEditText.setHint(R.string.edittext_comment_hint);
				commenterUid = "";
			}
			
		});
	}
	
	private String [] getPhotoUrlsArray(String photoUrlsString) {
		// No limit is passed to split, so trailing empty entries are dropped and only commas leave
		// zero entries.
		return photoUrlsString.split(",");
	}
	
	private String getDistance(double latitude, double longitude) {
		DistanceUtil distanceUtil = new DistanceUtil();
		return distanceUtil.getDistance(latitude, longitude);
	}
	
	//在点击查询评论更多时检查
	private void checkCommentsNum() {
		// Reports no more comments without fetching, and turns the footer back on.
		if (comments == null) {
			Toast.makeText(context, "没有更多评论", Toast.LENGTH_SHORT).show();
			moreCommentArea.setEnabled(true);
		} else {
			// Example: 40 loaded and 1 sent gives remainder 0, so the fetch starts at offset 41.
			// With 35 loaded the remainder is 5, meaning the last page was short, so no fetch is
			// made.
			int checkNum = loadedCommentsNum % COMMENTS_NUM_MAX;
			if (checkNum != 0) {
				Toast.makeText(context, "没有更多评论", Toast.LENGTH_SHORT).show();
				moreCommentArea.setEnabled(true);
			} else {
				int startTag = loadedCommentsNum + sentCommentsNum;
				new GetCommentTask().execute(startTag);
			}
		}
	}
	
	private void refreshListView() {
		// The adapter is created once around allTreatedComments, and later calls only notify it of
		// changes.
		if (commentListAdapter == null) {
			commentListAdapter = new CommentListAdapter(context, allTreatedComments);
			commentListView.setAdapter(commentListAdapter);
		} else {
			commentListAdapter.notifyDataSetChanged();
		}
	}
	
	//为回到顶部
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("LeaveMsgPage");
		MobclickAgent.onResume(this);
		
		// Each resume moves focus to the top of the page.
		setTopFocus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("LeaveMsgPage");
		MobclickAgent.onPause(this);
	}
	
	private void setTopFocus() {
		// A TextView cannot take focus unless it is made focusable first. Moving focus here takes
		// it away from the edit box.
		distanceTextView.setFocusable(true);
		distanceTextView.setFocusableInTouchMode(true);
		distanceTextView.requestFocus();
	}

	//##################################触发事件#######################################
	//点击输入框以外的区域时收起输入法
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the start of a touch is checked, and the event is always passed on afterwards, so
		// other touch handling still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (view != null && shouldBeHiden(view, event)) {
				InputMethodManager inputMethodManager = (InputMethodManager) LeaveMsgPage.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				//输入法收起
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	private boolean shouldBeHiden(View view, MotionEvent event) {
		// Returns false only when the focused view is an EditText and the touch lands below that
		// view's top edge in window coordinates. A touch above it, or any other focused view,
		// hides the keyboard.
		if (view != null && view instanceof EditText) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			int top = location[1];
			if (event.getY() > top) {
				return false;
			}
		}
		return true;
	}
	
	
	//#########################################与服务器通信############################################
	//查询留言评论
	private class GetCommentTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int parameter = params[0];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// Returns only a status code, and a successful fetch leaves the batch in
			// EntityTableUtil for onPostExecute to read.
			return webServiceUtil.queryLeaveMsgComments(leaveMsg.getId(), parameter);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == WebServiceUtil.SUCCESS) {
				comments = EntityTableUtil.getCommentsList();
				// Counts the raw batch, including comments that the lookup may drop later, so the
				// offset follows positions on the server.
				loadedCommentsNum += comments.size();
				new GetTreatedCommentTask().execute();
			} else if (result == WebServiceUtil.EMPTY) {
				// An empty result with comments already shown means the end was reached. With
				// nothing shown, the loading spinner is swapped for the no-comments text.
				if (allTreatedComments.size() != 0) {
					Toast.makeText(context, "没有更多评论", Toast.LENGTH_SHORT).show();
					moreCommentArea.setEnabled(true);
				} else {
					progressBar.setVisibility(View.GONE);
					loadingTextView.setText(R.string.text_leave_msg_no_comment);
					moreCommentArea.setEnabled(true);
				}
			} else {
				Toast.makeText(context, "获取评论失败", Toast.LENGTH_SHORT).show();
				// On failure the toast is shown and commentArea is hidden.
				commentArea.setVisibility(View.GONE);
				moreCommentArea.setEnabled(true);
			}
		}
	}
	
	//查询用户信息任务
	private class GetTreatedCommentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// Cleared first so that only this batch is appended in onPostExecute.
			treatedComments.clear();
			for (int i = 0; i < comments.size(); i++) {
				LeaveMsgComment comment = comments.get(i);
				// Each comment's user info is fetched one request at a time on the background
				// thread, and a null result leaves that comment out.
				LeaveMsgComment newComment = (LeaveMsgComment) webServiceUtil.queryCommentUserInfo(context, comment, 0);
				if (newComment != null) {
					treatedComments.add(newComment);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The lookup results are merged on the UI thread, so the adapter's list changes only
			// there. New batches go to the end of the list.
			allTreatedComments.addAll(treatedComments);
			refreshListView();
			moreCommentArea.setEnabled(true);
			commentArea.setVisibility(View.GONE);
		}
	}
	
	//发送评论留言
	private class SendCommentTask extends AsyncTask<Void, Void, Integer> {
		
		ProgressDialog progressDialog = null;

		User mainUser = null;
		String content = null;
		String replyUid = null;
		int time = 0;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialogUtil(context).getProgressDialog("正在更新评论...");
			progressDialog.show();
			mainUser = EntityTableUtil.getMainUser();
			// Reply target, text and time are copied on the UI thread before the background work,
			// so later edits to the page do not change what is sent.
			replyUid = commenterUid;
			
			if (!commenterUid.equals("")) {
				// A reply is sent as the hint followed by the text. For example, hint "回复 Ann: "
				// and text "hi" give "回复 Ann: hi".
				content = commentEditText.getHint() + commentEditText.getText().toString();
			} else {
				content = commentEditText.getText().toString();
			}
			
			// Unix time in seconds, which is also given to the local copy's setDate.
			time = (int)(System.currentTimeMillis() / 1000);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			String uid = mainUser.getUid();
			String msgUid = leaveMsg.getUid();
			int messageId = leaveMsg.getId();
			int result = webServiceUtil.sendLeaveMsgComment(uid, messageId, content);
			//发送推送
			if (result == WebServiceUtil.SUCCESS) {
				//推送给盖楼对象
				if (!uid.equals(msgUid)) {
					// The parameter takes the form "[-messagereplay-" plus the sender uid, then
					// "-]-" and the message id.
					String param = "[-messagereplay-" + uid + "-]-" + messageId;
					int notifyResult = webServiceUtil.sendLeaveMsgCommentNotify(msgUid, param);
					if (notifyResult == WebServiceUtil.SUCCESS) {
						String msg = getResources().getString(R.string.text_notify_comment);
						PushAndSendMsgUtil pushAndSendMsgUtil = new PushAndSendMsgUtil(context);
						pushAndSendMsgUtil.pushMsg(msgUid, msg);
					}
				}
				//推送被回复人
				if (!replyUid.equals("") && !uid.equals(replyUid)) {
					String param = "[-messagereplay-" + uid + "-]-" + messageId;
					int notifyResult = webServiceUtil.sendLeaveMsgCommentNotify(replyUid, param);
					if (notifyResult == WebServiceUtil.SUCCESS) {
						String msg = getResources().getString(R.string.text_notify_comment);
						PushAndSendMsgUtil pushAndSendMsgUtil = new PushAndSendMsgUtil(context);
						pushAndSendMsgUtil.pushMsg(replyUid, msg);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == WebServiceUtil.SUCCESS) {
				// The comment is shown from a local copy rather than fetched again, and it is
				// placed at index 0.
				LeaveMsgComment comment = new LeaveMsgComment();
				comment.setUid(mainUser.getUid());
				comment.setAvatarUrl(mainUser.getUpicUrl());
				comment.setContent(content);
				comment.setDate(time);
				comment.setName(mainUser.getUname());
				allTreatedComments.add(0, comment);
				// Each sent comment shifts the server's list by one, so later fetch offsets add
				// this count.
				sentCommentsNum++;
				// The cached count on the shared post object is raised to match, and the header is
				// updated.
				leaveMsg.setCommentNum(leaveMsg.getCommentNum() + 1); //评论数自增1，做缓存处理
				String num = String.valueOf(leaveMsg.getCommentNum());
				commentNumTextView.setText(num);
				refreshListView();
				commentEditText.setText("");
				commentArea.setVisibility(View.GONE);
				setTopFocus();
			} else {
				Toast.makeText(context, "更新评论失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//查询用户信息
	private class GetMsgBoardTask extends AsyncTask<String, Void, Void> {
		
		Friend friend = null;

		@Override
		protected Void doInBackground(String... params) {
			String uid = params[0];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// The user is looked up on the background thread, and a null result means the lookup
			// failed.
			friend = webServiceUtil.queryFriend(uid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (friend != null) {
				// The friend reaches FriendSpacePage through EntityTableUtil. The bundle only
				// carries position -1 and the message-board condition.
				EntityTableUtil.setMsgBoardFriend(friend);
				Intent intent = new Intent(context, FriendSpacePage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", -1);
				bundle.putInt("condition", DetailConditions.MESSAGE_BOARD_PAGE);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "查找用户失败", Toast.LENGTH_SHORT).show();
			}
		}	
	}
}
