/*
 * Shows one activity's details and lets the viewer join it, share it, comment on it and add
 * photos, or, as its creator, edit or delete it. onCreate picks the activity from a shared
 * EntityTableUtil source chosen by the "condition" and "position" extras, then wires every view.
 * onResume reloads the participant grid and the first page of comments each time the page comes
 * back to the front. Network calls run in AsyncTask inner classes whose onPostExecute update the
 * views. Joining runs CheckConflictTask, then the apply dialog, then ApproveToJoinTask, which
 * messages and pushes to the creator. The dialog and progressDialog fields are shared, so each new
 * dialog replaces the last reference.
 */
package so.zudui.activity.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.zudui.application.ZuduiApplication;
import so.zudui.base.BaseActivity;
import so.zudui.constants.DetailConditions;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.AppliedActivitiesUtil;
import so.zudui.database.HistoryTelUtil;
import so.zudui.entity.Activities;
import so.zudui.entity.ActivityComments;
import so.zudui.entity.Friends;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.promptbox.PromptBoxCreater;
import so.zudui.publish.ChangeActivityInfoPage;
import so.zudui.publish.RoutePickerPage;
import so.zudui.space.FriendSpacePage;
import so.zudui.tencent.ShareToTencentUtil;
import so.zudui.util.ActivityInfoUtil;
import so.zudui.util.ConvertFriendAndUserUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.PhoneCallDialogUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.util.PushMessageUtil;
import so.zudui.util.RegexUtil;
import so.zudui.util.SerializePicturesUtil;
import so.zudui.util.TimeUtil;
import so.zudui.view.CustomListView;
import so.zudui.webservice.WebServiceUtil;
import so.zudui.weibo.util.ShareToWeiboUtil;
import so.zudui.weixin.ShareToWeixinUtil;

@SuppressLint("NewApi")
public class ActivityDetailsPage extends BaseActivity {
	/**
	 * Set to this activity in initVariable, which must run before initActionBar and the other
	 * setup methods that read it.
	 */
	private Context context = null;

	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private ImageView abFunctionImageView = null;

	private TextView titleTextView = null;
	private ImageView categoryImageView = null;
	private TextView startTimeTextView = null;
	private TextView shopAddressTextView = null;
	private ImageView shopAddressMapImageView = null;
	private TextView telTextView = null;
	private TextView introTextView = null;

	private LinearLayout applyBtn = null;
	private LinearLayout deleteBtn = null;
	private LinearLayout commentBtn = null;
	private TextView applyBtnTextView = null;
	private ImageView applyBtnImageView = null;

	private PicFromMediaUtil picFromMediaUtil = null;
	private GridView photosGridView = null;
	private ActivityDetailPhotosAdapter photosAdapter = null;
	private RelativeLayout addPhotoArea = null;

	private View moreCommentArea = null;
	private ProgressDialog progressDialog = null;
	private GridView participantsGridView = null;
	private ProgressBar participantsProgressBar = null;
	private DetailsParticipantsAdapter detailsParticipantsAdapter = null;
	/**
	 * Looked up by participant uid when a grid cell is tapped. A non-empty entry, when the creator
	 * is viewing, opens the participant dialog instead of the friend space page.
	 */
	private Map<String, String> participantTelsMap = new HashMap<String, String>();

	private AppliedActivitiesUtil appliedActivitiesUtil;
	/**
	 * The activity on screen, chosen once by getInfo and read by almost every method.
	 * fillActivityInfo may change its execute status, and SetActivityPhotosTask rewrites its
	 * photos string.
	 */
	private Activities.Activity activityContainsDetails = null;
	/**
	 * Main user taken at construction. Comparing its uid with the creator uid decides the
	 * creator-only controls: add photo, update info and delete.
	 */
	private User user = EntityTableUtil.getMainUser();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Rebuilt by getParticipantsUid before each participant load, with the creator always at index
	 * 0.
	 */
	private List<String> allParticipantsUid = new ArrayList<String>();

	/**
	 * Page size for comment loading. A total that is not a multiple of this is treated as having
	 * reached the last page.
	 */
	private static final int COMMENTS_NUM_MAX = 20;
	/**
	 * Raw comments of the most recently fetched page, read from EntityTableUtil after a successful
	 * query.
	 */
	private List<ActivityComments.ActivityComment> comments = new ArrayList<ActivityComments.ActivityComment>();
	/**
	 * The latest page after each comment's user info is looked up. Comments whose lookup returns
	 * null are left out.
	 */
	private List<ActivityComments.ActivityComment> treatedComments = new ArrayList<ActivityComments.ActivityComment>();
	/**
	 * Every loaded page in order. It backs the list adapter, so it is cleared in onResume before
	 * page 0 is fetched again.
	 */
	private List<ActivityComments.ActivityComment> allTreatedComments = new ArrayList<ActivityComments.ActivityComment>();
	private ActivityCommentListAdapter activityCommentListAdapter = null;
	private CustomListView commentListView;
	private LinearLayout commentArea;
	private ProgressBar commentProgresssBar;
	private TextView loadingCommentTextView;

	/**
	 * Holds whichever prompt box is current: share, publish share, apply, has-applied or apply
	 * success. initShareDialog and initApplyDialog look up their buttons in this dialog.
	 */
	private Dialog dialog = null;
	/**
	 * Set when a valid number is confirmed in the apply dialog, and read later by sendApplyMsg.
	 */
	private String applyTel = "";
	/**
	 * Static, so the last choice is shared by every instance of this page.
	 */
	private static int shareTo = 1; // 1表示分享到微信好友;2表示分享到微信朋友圈;3表示分享到QQ;4表示分享到新浪微博

	/**
	 * From the intent bundle. It selects the activity source in getInfo and decides the extra
	 * steps in popShareWindow, backToHome and DeleteActivityTask.
	 */
	private int condition;
	/**
	 * Index into the list that condition selects. On delete it is used again to remove that row.
	 */
	private int position;
	/**
	 * Static, so it must be set through setDeleteActivityHandler before a delete from the home
	 * list. backToHome checks it for null, but DeleteActivityTask does not.
	 */
	private static Handler deleteActivityHandler = null;
	/**
	 * Gallery result Uri, stored in onActivityResult and read in the background by
	 * SetActivityPhotosTask for request 1000.
	 */
	private Uri photoUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_details);
		initVariable();
		initActionBar();
		initImageLoader();
		getInfo();
		initActivityDetailsView();
		popShareWindow();
	}

	private void initVariable() {
		context = this;
		picFromMediaUtil = new PicFromMediaUtil(context, null);
	}

	/**
	 * Replaces the action bar with a custom layout: a back arrow that goes home and a share icon
	 * that opens the share prompt.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_imgbtn, null);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		abBackImageView = (ImageView) actionBarView
				.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView
				.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(context.getResources().getString(
				R.string.text_activity_detail_title));
		abFunctionImageView = (ImageView) actionBarView
				.findViewById(R.id.actionbar_imageview_function);
		abFunctionImageView.setImageResource(R.drawable.pic_share);

		abBackImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backToHome();
			}
		});

		// A new share dialog is built on every tap, and initShareDialog then binds its buttons to
		// the fresh dialog field.
		abFunctionImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PromptBoxCreater promptBoxCreater = new PromptBoxCreater(context);
				dialog = promptBoxCreater.getShareDialog();
				initShareDialog();
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void initImageLoader() {
		ImageLoaderUtil imageLoaderUtils = new ImageLoaderUtil(this);
		imageLoader = imageLoaderUtils.getInstance();
		options = imageLoaderUtils.getOptions();
	}

	/**
	 * Reads "position" and "condition" from the "bundle" extra. MY_SPACE and HOME_PAGE index into
	 * a cached list. The two chat conditions and 68 take a single stored activity and fill in its
	 * icon with ActivityInfoUtil. The chosen activity is then stored back through
	 * EntityTableUtil.setActivityContainsDetails.
	 */
	private void getInfo() {
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		position = (Integer) bundle.get("position");
		condition = (Integer) bundle.get("condition");
		if (condition == DetailConditions.MY_SPACE) {
			activityContainsDetails = EntityTableUtil
					.getMyShowingActivitiesList().get(position);
		} else if (condition == DetailConditions.HOME_PAGE) {
			activityContainsDetails = EntityTableUtil
					.getHomeActivitiesList().get(position);
		} else if (condition == DetailConditions.CHAT_PAGE_INVITE) {
			activityContainsDetails = EntityTableUtil.getInvitingActivity();
			ActivityInfoUtil.getActivityIcon(activityContainsDetails);
		} else if (condition == DetailConditions.CHAT_PAGE_ACTIVITY_COMMENT) {
			activityContainsDetails = EntityTableUtil.getCommentActivity();
			ActivityInfoUtil.getActivityIcon(activityContainsDetails);
		} else if (condition == 68) {
			activityContainsDetails = EntityTableUtil.getJustActivity();
			ActivityInfoUtil.getActivityIcon(activityContainsDetails);
		}
		EntityTableUtil.setActivityContainsDetails(activityContainsDetails);
	}

	/**
	 * Binds the detail views and installs every click handler. Visibility of the creator-only
	 * controls is decided here from the creator uid and the start time. fillActivityInfo fills the
	 * text fields.
	 */
	private void initActivityDetailsView() {
		categoryImageView = (ImageView) findViewById(R.id.activity_details_imageview_category);
		startTimeTextView = (TextView) findViewById(R.id.activity_detail_textview_start_time);
		shopAddressTextView = (TextView) findViewById(R.id.activity_detail_textview_shop_address);
		shopAddressMapImageView = (ImageView) findViewById(R.id.activity_detail_imageview_map);
		telTextView = (TextView) findViewById(R.id.activity_detail_textview_tel);
		introTextView = (TextView) findViewById(R.id.activity_detail_textview_intro);
		applyBtn = (LinearLayout) findViewById(R.id.activity_details_button_apply);
		applyBtnImageView = (ImageView) applyBtn
				.findViewById(R.id.activity_details_button_apply_img);
		applyBtnTextView = (TextView) applyBtn
				.findViewById(R.id.activity_details_button_apply_text);
		deleteBtn = (LinearLayout) findViewById(R.id.activity_details_button_delete);
		commentBtn = (LinearLayout) findViewById(R.id.activity_details_button_comment);
		titleTextView = (TextView) findViewById(R.id.activity_details_textview_title);

		// 活动详情照片
		photosGridView = (GridView) findViewById(R.id.activity_details_gridview_photos);
		// The photo grid starts from the URLs parsed from the activity's photos string.
		// SetActivityPhotosTask appends to this adapter later.
		photosAdapter = new ActivityDetailPhotosAdapter(context,
				getPhotoUrlsArray());
		photosGridView.setAdapter(photosAdapter);
		photosGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The viewer gets the full URL array again, plus the tapped index, the creator
				// uid, the activity id and the activity name.
				Intent intent = new Intent(context, ActivityImagePager.class);
				intent.putExtra("com.nostra13.example.universalimageloader.IMAGES",
						getPhotoUrlsArray());
				intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION",
						position);
				intent.putExtra("createrUid",
						activityContainsDetails.getCreateUserUid());
				intent.putExtra("activityId", activityContainsDetails.getId());
				intent.putExtra("ACTIVITY_NAME",
						activityContainsDetails.getName());
				startActivity(intent);
			}
		});

		// 添加照片
		addPhotoArea = (RelativeLayout) findViewById(R.id.activity_details_add_photo_area);
		// Only the creator gets the add-photo area made visible. The photo picker's result comes
		// back through onActivityResult as request 1000 or 1001.
		if (activityContainsDetails.getCreateUserUid().equals(user.getUid())) {
			addPhotoArea.setVisibility(View.VISIBLE);
		}
		addPhotoArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				picFromMediaUtil.getPhotosDialog();
			}
		});

		// 活动评论处理
		commentArea = (LinearLayout) findViewById(R.id.activity_details_comment_area);
		commentListView = (CustomListView) findViewById(R.id.activity_details_listview_comment);
		loadingCommentTextView = (TextView) findViewById(R.id.activity_details_comment_textview_loading);
		commentProgresssBar = (ProgressBar) findViewById(R.id.activity_details_comment_progressbar);
		moreCommentArea = LayoutInflater.from(context).inflate(
				R.layout.item_more_comment_area_dark, null);
		// The "more comments" footer is added before any adapter is set.
		commentListView.addFooterView(moreCommentArea);
		commentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping someone else's comment opens the comment page as a reply, with replyId
				// and replyName set. Tapping one's own comment does nothing.
				if (activityCommentListAdapter != null) {
					ActivityComments.ActivityComment comment = (ActivityComments.ActivityComment) activityCommentListAdapter
							.getItem(position);
					if (!comment.getUid().equals(
							EntityTableUtil.getMainUser().getUid())) {
						Intent intent = new Intent(ActivityDetailsPage.this,
								PublishActivityCommentPage.class);
						Bundle bundle = new Bundle();
						bundle.putString("sponsorId",
								activityContainsDetails.getCreateUserUid());
						bundle.putString("replyId", comment.getUid());
						bundle.putInt("activityId",
								activityContainsDetails.getId());
						bundle.putString("replyName", comment.getName());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}

		});
		// Disabled until the load finishes so repeated taps do not start overlapping page
		// requests. Every completion path in checkCommentsNum and the two comment tasks enables it
		// again.
		moreCommentArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				moreCommentArea.setEnabled(false);
				checkCommentsNum();
			}
		});

		shopAddressMapImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RoutePickerPage.class);
				startActivity(intent);
			}
		});
		telTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The placeholder text set by fillActivityInfo for a missing number is excluded
				// here, so only a real number opens the call dialog.
				String tel = telTextView.getText().toString();
				if (!tel.equals(getResources().getString(R.string.text_no_tel))
						&& !tel.equals("")) {
					PhoneCallDialogUtil phoneCallDialogUtil = new PhoneCallDialogUtil(
							context);
					phoneCallDialogUtil.getPhoneCallDialog(tel);
				}
			}
		});

		participantsProgressBar = (ProgressBar) findViewById(R.id.activity_details_progressbar_participants);
		participantsGridView = (GridView) findViewById(R.id.activity_details_gridview_participants);
		// The progress bar stands in for the grid until the adapter has items.
		participantsGridView.setEmptyView(participantsProgressBar);
		participantsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		participantsGridView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cells at or past the participant list size are not participants, so tapping one
				// starts the same join flow as the apply button.
				if (position < EntityTableUtil.getParticipantsListSize()) {
					String uid = EntityTableUtil
							.getParticipantsList().get(position).getUid();
					// Uids starting with "tel:" are phone-only participants. Only the creator gets
					// the call dialog for them; anyone else sees the text_is_tel_user toast.
					if (uid.startsWith("tel:")) {
						if (activityContainsDetails.getCreateUserUid().equals(
								user.getUid())) {
							PhoneCallDialogUtil phoneCallDialogUtil = new PhoneCallDialogUtil(
									context);
							phoneCallDialogUtil.getPhoneCallDialog(uid);
						} else {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.text_is_tel_user),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Friends.Friend participant = EntityTableUtil
								.getParticipantsList().get(position);
						String participantUid = participant.getUid();
						String tel = participantTelsMap.get(participantUid);
						// The friend space page opens when no number is stored for this uid or the
						// viewer is not the creator. Only the creator, with a stored number, gets
						// the participant dialog.
						if ((tel == null || tel.equals(""))
								|| !activityContainsDetails.getCreateUserUid()
										.equals(user.getUid())) {
							Intent intent = new Intent(context,
									FriendSpacePage.class);
							// With NO_HISTORY the space page does not stay on the back stack once
							// the user leaves it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putInt("condition", DetailConditions.ACTIVITY_DETAILS_PAGE);
							intent.putExtra("bundle", bundle);
							context.startActivity(intent);
						} else {
							PhoneCallDialogUtil phoneCallDialogUtil = new PhoneCallDialogUtil(
									context);
							phoneCallDialogUtil.getParticipantDialog(tel,
									position);
						}
					}
				} else {
					// The creator cannot join their own activity and sees the text_is_sponsor
					// toast. Everyone else goes through CheckConflictTask with the start time and
					// the activity id.
					if (activityContainsDetails.getCreateUserUid().equals(
							user.getUid())) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.text_is_sponsor),
								Toast.LENGTH_SHORT).show();
					} else {
						int startTime = activityContainsDetails.getStartTime();
						int activityId = activityContainsDetails.getId();
						new CheckConflictTask()
								.execute(new Integer[] { startTime, activityId });
					}
				}
			}
		});

		// The apply button switches to "update activity info" only when TimeUtil reports status
		// 180 and the viewer is the creator. In every other case it keeps its layout text and acts
		// as the join button.
		int statusOfActivity = TimeUtil.getStatusOfActivity(
				activityContainsDetails.getStartTime(),
				activityContainsDetails.getDuration());
		if (statusOfActivity == 180
				&& activityContainsDetails.getCreateUserUid().equals(
						user.getUid())) {
			applyBtnImageView.setImageResource(R.drawable.pic_note);
			applyBtnTextView.setText(R.string.text_btn_update_activity_info);
		}
		applyBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button text doubles as its mode. It only reads "update activity info" when
				// the setup above matched, so changing that string or text here also changes
				// which branch runs.
				if (applyBtnTextView
						.getText()
						.equals(context
								.getResources()
								.getString(R.string.text_btn_update_activity_info))) {
					Intent intent = new Intent(context,
							ChangeActivityInfoPage.class);
					context.startActivity(intent);
				} else {
					if (activityContainsDetails.getCreateUserUid().equals(
							user.getUid())) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.text_is_sponsor),
								Toast.LENGTH_SHORT).show();
					} else {
						int startTime = activityContainsDetails.getStartTime();
						int activityId = activityContainsDetails.getId();
						new CheckConflictTask()
								.execute(new Integer[] { startTime, activityId });
					}
				}
			}

		});

		fillActivityInfo();

		// A top-level comment: replyId and replyName are sent as empty strings, unlike a reply
		// from the comment list.
		commentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDetailsPage.this,
						PublishActivityCommentPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("sponsorId",
						activityContainsDetails.getCreateUserUid());
				bundle.putInt("activityId", activityContainsDetails.getId());
				bundle.putString("replyId", "");
				bundle.putString("replyName", "");
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});

		// The delete button shows only for the creator and only while the start time, stored in
		// seconds and scaled to milliseconds here, is still in the future.
		if (!activityContainsDetails.getCreateUserUid().equals(user.getUid())) {
			deleteBtn.setVisibility(View.GONE);
		} else {
			long startTimeStamp = activityContainsDetails.getStartTime() * 1000L;
			if (startTimeStamp < System.currentTimeMillis()) {
				deleteBtn.setVisibility(View.GONE);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
			}
		}

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The negative button carries the confirm label and starts DeleteActivityTask. The
				// positive button carries the cancel label and only closes the dialog.
				new AlertDialog.Builder(context)
						.setMessage("您确定要删除活动吗?")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										new DeleteActivityTask()
												.execute(new Integer[] {});
									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create().show();
			}
		});

	}

	/**
	 * Drops the first character, because SetActivityPhotosTask writes the string with a leading
	 * comma. For example, ",a,b," becomes "a,b,", which split turns into ["a","b"] since trailing
	 * empty entries are dropped. Without "http" anywhere in the rest, an empty array is returned.
	 */
	private String[] getPhotoUrlsArray() {
		StringBuffer photoUrlsBuffer = new StringBuffer(
				activityContainsDetails.getPhotos());
		String photoUrls = (String) photoUrlsBuffer.subSequence(1,
				photoUrlsBuffer.length());
		String urlsList[] = null;
		if (photoUrls.contains("http")) {
			urlsList = photoUrls.split(",");
		} else {
			urlsList = new String[] {};
		}
		return urlsList;
	}

	/**
	 * Called from outside this page to give it the handler that DeleteActivityTask and backToHome
	 * message.
	 */
	public static void setDeleteActivityHandler(Handler handler) {
		deleteActivityHandler = handler;
	}

	/**
	 * Condition 68 opens the publish-share prompt as soon as the page is created. Other conditions
	 * show nothing.
	 */
	private void popShareWindow() {
		if (condition == 68) {
			PromptBoxCreater promptBoxCreater = new PromptBoxCreater(context);
			dialog = promptBoxCreater.getSharePublishDialog();
			initShareDialog();
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Fills the title, address, time, phone, intro and image from activityContainsDetails. The
	 * custom picture takes precedence over the category icon when it is non-empty.
	 */
	private void fillActivityInfo() {
		String title = activityContainsDetails.getName();
		String categoryImageUrl = activityContainsDetails.getIconUrl();
		String customPicUrl = activityContainsDetails.getCustomPicUrl();
		String shopName = activityContainsDetails.getShopName();
		String tel = activityContainsDetails.getTelphone();
		// A blank phone number, or one that is just two quote characters, becomes the text_no_tel
		// placeholder in the dark text colour.
		if (tel.trim().equals("") || tel.trim().equals("\"\"")) {
			telTextView.setTextColor(getResources().getColor(
					R.color.text_dark));
			tel = getResources().getString(R.string.text_no_tel);
		}
		String intro = activityContainsDetails.getIntroduce();
		String address = activityContainsDetails.getAddress();
		int activityStartTime = activityContainsDetails.getStartTime();
		int duration = activityContainsDetails.getDuration();
		// Start time is in seconds, so the clock is divided by 1000 before comparing. A past
		// activity still at status 0 is set to 182 on the shared object, which then selects the
		// finished-time format below.
		if (activityStartTime < System.currentTimeMillis() / 1000
				&& activityContainsDetails.getExecuteStatus() == 0)
			activityContainsDetails.setExecuteStatus(182);
		shopAddressTextView.setText(address + "(" + shopName + ")");
		titleTextView.setText(title);
		if (customPicUrl == null || "".equals(customPicUrl)) {
			imageLoader.displayImage(categoryImageUrl, categoryImageView,
					options);
		} else {
			imageLoader.displayImage(customPicUrl, categoryImageView, options);
		}
		String startTime;

		if (activityContainsDetails.getExecuteStatus() == 182) {
			startTime = TimeUtil.getFormatFinishedTime(activityStartTime);
		} else {
			startTime = TimeUtil.getFormatStartTime(activityStartTime, duration);
		}
		startTimeTextView.setText(startTime);
		telTextView.setText(tel);
		introTextView.setText(intro);
	}

	/**
	 * Builds the uid list for the participant query, with the creator first and then each
	 * comma-separated entry of the join string. For example, creator "s" with join string "a,b"
	 * gives [s, a, b].
	 */
	private void getParticipantsUid() {
		String sponsorUid = activityContainsDetails.getCreateUserUid();
		String[] participantsUid = activityContainsDetails.getTelJoinUserId()
				.split(",");
		allParticipantsUid.clear();
		allParticipantsUid.add(sponsorUid);
		for (String temp : participantsUid) {
			allParticipantsUid.add(temp);
		}
	}

	/**
	 * The first call creates the adapter over allTreatedComments. Later calls only notify, because
	 * the adapter already reads that same list.
	 */
	private void refreshListView() {
		if (activityCommentListAdapter == null) {
			activityCommentListAdapter = new ActivityCommentListAdapter(
					context, allTreatedComments);
			commentListView.setAdapter(activityCommentListAdapter);
		} else {
			activityCommentListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Decides whether another page exists from how many comments are loaded. For example, 40
	 * loaded gives remainder 0, so page 2 is requested at offset 40; 35 loaded gives remainder 15,
	 * so the no-more toast shows and no request is made.
	 */
	private void checkCommentsNum() {
		if (comments == null) {
			Toast.makeText(context, "没有更多评论", Toast.LENGTH_SHORT).show();
			moreCommentArea.setEnabled(true);
		} else {
			int checkNum = allTreatedComments.size() % COMMENTS_NUM_MAX;
			int pageNum = allTreatedComments.size() / COMMENTS_NUM_MAX;
			if (checkNum != 0) {
				Toast.makeText(context, "没有更多评论", Toast.LENGTH_SHORT).show();
				moreCommentArea.setEnabled(true);
			} else {
				int startTag = pageNum * COMMENTS_NUM_MAX;
				new GetActivityCommentTask()
						.execute(new Integer[] { startTag });
			}
		}
	}

	/**
	 * Works on whichever of the apply or has-applied dialogs CheckConflictTask just put in dialog,
	 * looking up the same button and input ids in either one. The input is pre-filled with the
	 * number saved by HistoryTelUtil.
	 */
	private void initApplyDialog() {
		ImageButton confirmBtn = (ImageButton) dialog.getWindow()
				.findViewById(R.id.confirmBtn);
		ImageButton cancelBtn = (ImageButton) dialog.getWindow().findViewById(
				R.id.cancelBtn);
		final EditText telEditText = (EditText) dialog.getWindow().findViewById(
				R.id.prompt_edittext);
		final HistoryTelUtil historyTelUtil = new HistoryTelUtil(context);
		String historyTel = historyTelUtil.queryHistoryTel();
		telEditText.setText(historyTel);
		confirmBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The number must pass RegexUtil.checkTelNumber. On success the dialog closes, the
				// number is saved as the new history value, and the join request is sent with the
				// activity id, the number and the user's uid.
				applyTel = telEditText.getText().toString();
				boolean isRightTel = RegexUtil.checkTelNumber(applyTel);
				if (!isRightTel) {
					String msg = context.getResources().getString(
							R.string.text_enter_correct_tel);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						historyTelUtil.refreshTel(applyTel);
						// The sponsor's message and push are sent once the server has accepted
						// the join request (ApproveToJoinTask).
						new ApproveToJoinTask()
								.execute(new String[] {
										activityContainsDetails.getId() + "",
										applyTel, user.getUid() });
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Sends an action message to the creator in the form "applywithoutapprove_<id>_<tel>", then a
	 * push notice naming the user and the activity. Only ApproveToJoinTask calls it, after the
	 * server accepts the join.
	 */
	private void sendApplyMsg() {
		MessageBoxUtil messageBoxUtil = new MessageBoxUtil(context);
		String talkUid = activityContainsDetails.getCreateUserUid();
		String msgContent = "applywithoutapprove_"
				+ activityContainsDetails.getId() + "_" + applyTel;
		messageBoxUtil.sendActionMessageToSomeone(msgContent, talkUid, null);

		PushMessageUtil pushMessageUtil = new PushMessageUtil(context);
		String mainUserName = user.getUname();
		String activityName = activityContainsDetails.getName();
		String pushMsg = mainUserName + ":我参与了你的" + activityName;
		pushMessageUtil.pushMessage(talkUid, pushMsg);

	}

	/**
	 * Binds the five share buttons of the current dialog to one listener. Each share button
	 * records its target in shareTo before sharing, and every button press closes the dialog at
	 * the end.
	 */
	private void initShareDialog() {
		ImageButton weixinCircleBtn = (ImageButton) dialog.getWindow()
				.findViewById(R.id.share_weixin_circle_btn);
		ImageButton weixinFriendBtn = (ImageButton) dialog.getWindow()
				.findViewById(R.id.share_weixin_friend_btn);
		ImageButton qqFriendBtn = (ImageButton) dialog.getWindow()
				.findViewById(R.id.share_qq_btn);
		ImageButton sinaWeiboBtn = (ImageButton) dialog.getWindow()
				.findViewById(R.id.share_sina_weibo_btn);
		ImageButton backToHomeBtn = (ImageButton) dialog.getWindow()
				.findViewById(R.id.share_back_to_home_btn);

		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				Bitmap bitmap;
				switch (id) {
				case R.id.share_weixin_circle_btn:
					shareTo = 2;
					ShareToWeixinUtil shareToWeixinUtil = new ShareToWeixinUtil();
					// The drawing cache is switched on just long enough to take the image view's
					// current pixels as a bitmap for the share, then switched off.
					categoryImageView.setDrawingCacheEnabled(true);
					bitmap = categoryImageView.getDrawingCache();
					shareToWeixinUtil.shareLinkToWeixin(bitmap,
							activityContainsDetails, shareTo);
					categoryImageView.setDrawingCacheEnabled(false);
					break;
				case R.id.share_weixin_friend_btn:
					shareTo = 1;
					ShareToWeixinUtil shareToWeixinFriendUtil = new ShareToWeixinUtil();
					categoryImageView.setDrawingCacheEnabled(true);
					bitmap = categoryImageView.getDrawingCache();
					shareToWeixinFriendUtil.shareLinkToWeixin(bitmap,
							activityContainsDetails, shareTo);
					categoryImageView.setDrawingCacheEnabled(false);
					break;
				case R.id.share_qq_btn:
					shareTo = 3;
					ShareToTencentUtil shareToTencentUtil = new ShareToTencentUtil(
							context);
					shareToTencentUtil.shareLinkToTencent(activityContainsDetails);
					break;
				case R.id.share_sina_weibo_btn:
					shareTo = 4;
					ShareToWeiboUtil shareToWeiboUtil = new ShareToWeiboUtil(context);
					// The category image goes along only once it is displayed as a BitmapDrawable.
					shareToWeiboUtil.shareLinkToWeibo(activityContainsDetails, categoryImageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)categoryImageView.getDrawable()).getBitmap() : null);
					break;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
		weixinCircleBtn.setOnClickListener(shareListener);
		weixinFriendBtn.setOnClickListener(shareListener);
		qqFriendBtn.setOnClickListener(shareListener);
		sinaWeiboBtn.setOnClickListener(shareListener);
		backToHomeBtn.setOnClickListener(shareListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			backToHome();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * For condition 68 it first asks the handler's screen to refresh, then brings HomePage
	 * forward. CLEAR_TOP removes the activities above HomePage when it is already on the stack.
	 */
	private void backToHome() {
		if (condition == 68 && deleteActivityHandler != null) {
			Message msg = deleteActivityHandler.obtainMessage(HandlerConditions.REFRESH_ACTIVITY);
			deleteActivityHandler.sendMessage(msg);
		}
		Intent intent = new Intent(context, HomePage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onPause() {
		// Ends the analytics page that onResume started, paired by the same page name.
		MobclickAgent.onPageEnd("ActivityDetailsPage");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onPageStart("ActivityDetailsPage");
		MobclickAgent.onResume(this);
		categoryImageView.setFocusable(true);
		categoryImageView.setFocusableInTouchMode(true);
		categoryImageView.requestFocus();
		// Participants and comments are reloaded on every resume, so a comment posted on the
		// comment page or a change made elsewhere appears when the user returns. The comment list
		// is emptied first so page 0 does not repeat earlier entries.
		new GetParticipantsAvatarTask().execute(new Void[] {});
		allTreatedComments.clear();
		if (activityCommentListAdapter != null) {
			activityCommentListAdapter.notifyDataSetChanged();
		}
		new GetActivityCommentTask().execute(new Integer[] { 0 });
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passed to the Tencent instance so the QQ share flow started from this page gets its
		// result.
		Tencent tencentInstance = ZuduiApplication.getTencentInstance();
		if(tencentInstance != null){
			tencentInstance.onActivityResult(requestCode, resultCode, data);
		}

		// Only the gallery (1000) and camera (1001) results are photos; a non-OK one shows the
		// image-not-read toast.
		if (requestCode != 1000 && requestCode != 1001) {
			return;
		}
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "未读取图片", Toast.LENGTH_SHORT).show();
		} else {
			if (requestCode == 1000) {
				// A gallery pick carries its Uri in the result intent. A camera shot (1001) is
				// read later from PicFromMediaUtil's file instead.
				photoUri = data.getData();
			}
			new SetActivityPhotosTask().execute(new Integer[] { requestCode });
		}
	}

	/**
	 * Sends the join request. Both WebServiceUtil.SUCCESS and 0 count as accepted: the creator is
	 * notified, the user is added to the grid, the activity is recorded locally as applied, and
	 * the apply-success share prompt opens.
	 */
	private class ApproveToJoinTask extends AsyncTask<String, Void, Integer> {
		String activityIdString = "";
		String telString = "";
		String userId = "";

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null, "提交申请中..",
					true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			activityIdString = params[0];
			telString = params[1];
			userId = params[2];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// The server receives the number as "<uid>:<tel>", for example "u1:13800000000".
			String formatTelString = (userId + ":" + telString);
			return webServiceUtil.approveToJoinWithTel(activityIdString,
					userId, formatTelString);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result == WebServiceUtil.SUCCESS || result == 0) {
				sendApplyMsg();
				if (detailsParticipantsAdapter != null) {
					Friends.Friend friend = ConvertFriendAndUserUtil
							.convertUserToFriend(user);
					detailsParticipantsAdapter.addParticipant(friend);
					detailsParticipantsAdapter.notifyDataSetChanged();
				}
				// appliedActivitiesUtil is created in CheckConflictTask.onPreExecute. That task
				// always runs before the apply dialog that leads here, so the field is set.
				appliedActivitiesUtil.addAppliedActivities(activityContainsDetails.getId());
				PromptBoxCreater promptBoxCreater = new PromptBoxCreater(context);
				dialog = promptBoxCreater.getApplySuccessDialog();
				initShareDialog();
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else if (result == 32771) {
				Toast.makeText(context, "已经参与该活动", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "参与活动失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}

	}
	

	/**
	 * Asks the server whether the user may join at the activity's start time. On SUCCESS it shows
	 * either the apply dialog or the has-applied dialog, based on the local applied record. Codes
	 * 32771, 32772 and 32773 each show their own toast, and any other result shows nothing.
	 */
	private class CheckConflictTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null, "时间检测中..",
					true);
			// Creates the local applied-activities store used here and later by ApproveToJoinTask.
			appliedActivitiesUtil = new AppliedActivitiesUtil(context);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int startTime = params[0];
			int activityId = params[1];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.checkConflict(user.getUid(), startTime,
					activityId);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result == WebServiceUtil.SUCCESS) {
				boolean isApplied = appliedActivitiesUtil.checkAppliedActivity(activityContainsDetails.getId());
				PromptBoxCreater promptBoxCreater = new PromptBoxCreater(context);
				if (!isApplied) {
					dialog = promptBoxCreater.getApplyDialog();
				} else {
					dialog = promptBoxCreater.getHasAppliedDialog();
				}
				initApplyDialog();
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			} else if (result == 32771) {
				Toast.makeText(
						context,
						getResources().getString(R.string.text_conflict),
						Toast.LENGTH_SHORT).show();
			} else if (result == 32772) {
				Toast.makeText(context,
						getResources().getString(R.string.text_expire),
						Toast.LENGTH_SHORT).show();
			} else if (result == 32773) {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.text_full_praticipant),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Deletes the activity on the server by its id. Any result other than SUCCESS shows the
	 * delete-failed toast and leaves the page open.
	 */
	private class DeleteActivityTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null, "删除活动中..", true);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.deleteActivity(activityContainsDetails
					.getId());
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// For 61, message 162 carries the list position so the home list can drop the row.
			// This relies on setDeleteActivityHandler having been called. For 62, the row is
			// dropped from the space's list, which the space redraws on resume. For 68, going
			// home sends 163. Other conditions take no action on success.
			if (result == WebServiceUtil.SUCCESS) {
				if (condition == DetailConditions.HOME_PAGE) {
					Message msg = deleteActivityHandler.obtainMessage(HandlerConditions.DELETE_ACTIVITY,
							position);
					deleteActivityHandler.sendMessage(msg);
					finish();
				} else if (condition == DetailConditions.MY_SPACE) {
					EntityTableUtil.getMyShowingActivitiesList().remove(position);
					finish();
				} else if (condition == 68) {
					backToHome();
				}
			} else {
				Toast.makeText(context, "删除活动失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Fetches one page of comments starting at the given offset. SUCCESS hands the page to
	 * GetTreatedActivityCommentTask. EMPTY shows the no-more toast if some comments are already
	 * loaded, or the no-comment text if none are. Any other result shows the failure toast and
	 * hides the comment area.
	 */
	private class GetActivityCommentTask extends
			AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int startTag = params[0];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.queryActivityComment(
					activityContainsDetails.getId(), startTag);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == WebServiceUtil.SUCCESS) {
				comments = EntityTableUtil.getActivityCommentsList();
				new GetTreatedActivityCommentTask().execute();
			} else if (result == WebServiceUtil.EMPTY) {
				if (allTreatedComments.size() != 0) {
					Toast.makeText(context, "没有更多评论", Toast.LENGTH_SHORT).show();
					moreCommentArea.setEnabled(true);
				} else {
					commentProgresssBar.setVisibility(View.GONE);
					loadingCommentTextView
							.setText(R.string.text_leave_msg_no_comment);
					moreCommentArea.setEnabled(true);
				}
			} else {
				Toast.makeText(context, "获取评论失败", Toast.LENGTH_SHORT).show();
				commentArea.setVisibility(View.GONE);
				moreCommentArea.setEnabled(true);
			}
		}

	}

	/**
	 * Looks up each comment's user info in the background and keeps the non-null results.
	 * onPostExecute appends them to allTreatedComments and refreshes the list.
	 */
	private class GetTreatedActivityCommentTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();

			// Cleared on each run, so it only ever holds the page being processed. onPostExecute
			// adds it onto the full list.
			treatedComments.clear();
			for (int i = 0; i < comments.size(); i++) {
				ActivityComments.ActivityComment comment = comments.get(i);
				ActivityComments.ActivityComment newComment = (ActivityComments.ActivityComment) webServiceUtil
						.queryCommentUserInfo(context, comment, 1);
				if (newComment != null) {
					treatedComments.add(newComment);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			allTreatedComments.addAll(treatedComments);
			refreshListView();
			moreCommentArea.setEnabled(true);
			commentArea.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the shared participant list in EntityTableUtil one uid at a time, stopping at the
	 * first FAILED. Only the last query's result is returned, and onPostExecute shows the grid
	 * only when it is SUCCESS.
	 */
	private class GetParticipantsAvatarTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			getParticipantsUid();
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			EntityTableUtil.clearParticipantsList();
			// The loop runs at least once, because getParticipantsUid always puts the creator
			// first.
			for (int i = 0; i < allParticipantsUid.size(); i++) {
				result = webServiceUtil.queryDetailParticipantUser(
						allParticipantsUid.get(i), activityContainsDetails);
				if (result == WebServiceUtil.FAILED) {
					break;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == WebServiceUtil.SUCCESS) {
				// The first successful load creates the adapter over the shared list. Later loads
				// pass the refreshed list to the existing adapter.
				if (detailsParticipantsAdapter == null) {
					detailsParticipantsAdapter = new DetailsParticipantsAdapter(
							context, EntityTableUtil.getParticipantsList());
					participantsGridView
							.setAdapter(detailsParticipantsAdapter);
				} else {
					detailsParticipantsAdapter
							.refreshParticipants(EntityTableUtil
									.getParticipantsList());
					detailsParticipantsAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.text_no_participant_avatar),
						Toast.LENGTH_SHORT).show();
			}
			// Made visible whatever the result, so a failed load leaves the empty-view progress
			// bar showing.
			participantsGridView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Uploads one picked photo for the current user and activity. A non-null returned URL is added
	 * to the grid and written back into the activity's photos string.
	 */
	private class SetActivityPhotosTask extends
			AsyncTask<Integer, Void, String> {
		int photoFrom = 0;
		int activityId = 0;
		String uid = null;

		@Override
		protected void onPreExecute() {
			// The user uid and activity id are read on the UI thread before the background upload
			// starts.
			uid = user.getUid();
			activityId = activityContainsDetails.getId();
		}

		@Override
		protected String doInBackground(Integer... params) {
			photoFrom = params[0];

			SerializePicturesUtil serializePicturesUtil = new SerializePicturesUtil();
			byte buffer[] = null;
			// Source 1000 reads the gallery Uri through the content resolver, and 1001 reads the
			// camera file. onActivityResult only starts this task for those two codes.
			if (photoFrom == 1000) {
				ContentResolver contentResolver = context.getContentResolver();
				buffer = serializePicturesUtil.getByteArrayByUri(photoUri,
						contentResolver);
			} else if (photoFrom == 1001) {
				File file = PicFromMediaUtil.getFile();
				buffer = serializePicturesUtil.getByteArrayByFile(file);
			}

			WebServiceUtil webServiceUtil = new WebServiceUtil();
			String newPhotoUrl = webServiceUtil.addActivityImages(buffer, uid,
					activityId);
			return newPhotoUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				photosAdapter.addPicToList(result);
				photosAdapter.notifyDataSetChanged();

				// Rebuilds the photos string with a leading comma and a comma after every URL, for
				// example ",a,b,". This is the format getPhotoUrlsArray strips and splits.
				StringBuffer newPhotosStringBuffer = new StringBuffer(",");
				List<String> photoUrlList = photosAdapter.getPhotoUrlList();
				for (int i = 0; i < photoUrlList.size(); i++) {
					newPhotosStringBuffer.append(photoUrlList.get(i) + ",");
				}
				activityContainsDetails.setPhotos(newPhotosStringBuffer
						.toString());
			}
		}
	}

}
