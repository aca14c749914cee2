/*
 * Shows the main user's space page: a header with avatar, name and gender icon, a photo grid whose
 * last cell adds a photo, and an activity list switched between ongoing, upcoming and finished
 * tabs. Pictures picked from the gallery or camera come back through onActivityResult. There
 * operationCode, set by whichever view was tapped, sends them either to an album upload or to a
 * crop step and then an avatar upload. Uploads and activity queries run in AsyncTasks that call
 * WebServiceUtil off the UI thread. When they finish, they update the shared user object, the
 * three per-tab lists and the adapters. The finished tab loads in pages of nine through a footer
 * view, which stays disabled while its own page request runs.
 */
package so.zudui.space;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.constants.ActivitCheckCondition;
import so.zudui.constants.DetailConditions;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.UpdateAvatarUtil;
import so.zudui.database.UpdatePhotosUtil;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.friends.AddFriendPage;
import so.zudui.launch.activity.R;
import so.zudui.util.ActivityInfoUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.util.SerializePicturesUtil;
import so.zudui.webservice.WebServiceUtil;

public class MySpaceFragment extends Fragment {

	/**
	 * Values for operationCode; they only choose how onActivityResult treats a returned picture
	 * and are never used as request codes.
	 */
	private static final int OPERATION_PHOTO = 1100;
	private static final int OPERATION_AVATAR = 1101;
	/**
	 * Set by the avatar click and the add-photo cell just before the picker dialog opens, and read
	 * later in onActivityResult; it starts as OPERATION_PHOTO.
	 */
	private int operationCode = OPERATION_PHOTO;

	private Context context = null;
	private WebServiceUtil webServiceUtil = null;
	private PicFromMediaUtil picFromMediaUtil = null;
	private View mySpaceFragmentView = null;
	private ImageView friendsBtn = null;
	private ImageView settingBtn = null;

	private ImageView myAvatarImageView = null;
	private ImageView myGenderImageView = null;
	private TextView nameTextView = null;
	private GridView photosGridView = null;
	private MyPhotosAdatper myPhotosAdapter = null;

	private View footerView = null;
	private TextView nonActivityInfoTextView = null;
	private RadioGroup chooseStatusGroup = null;
	private RadioButton ongoingBtn = null;
	private RadioButton upcomingBtn = null;
	private RadioButton finishedBtn = null;
	private ProgressBar activitiesProgressBar = null;
	private ListView activitiesListView = null;
	/**
	 * One backing list per tab; the adapter is pointed at one of them with updateList, and
	 * SetMyActivitiesTask refills them in place with clear and addAll so that reference stays the
	 * same object.
	 */
	private List<Activities.Activity> myOnGoingActivitiesList = new ArrayList<Activities.Activity>();
	private List<Activities.Activity> myUpcomingActivitiesList = new ArrayList<Activities.Activity>();
	private List<Activities.Activity> myFinishedActivitiesList = new ArrayList<Activities.Activity>();
	private MyActivitiesAdatper activitiesAdapter = null;

	/**
	 * Page size for finished activities: checkFinishedActivitiesNum asks for another page only
	 * when the list size is a whole multiple of it.
	 */
	private static final int FINISHED_ACTIVITIES_NUM_MAX = 9;
	/**
	 * Taken once when the fragment object is built; the upload tasks change the picture URL and
	 * photo string on this same object.
	 */
	private User user = EntityTableUtil.getMainUser();
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * Handed from onActivityResult to SetMyPhotosTask: photoUri is read in doInBackground for
	 * gallery picks, and the two strings are the local URIs the grid shows once an upload
	 * succeeds, one for gallery picks and one for camera shots.
	 */
	private Uri photoUri = null;
	private String photoUriString = "";
	private String photoUriStringfromSD = "";

	private static CheckListener checkListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initVariable runs before super.onCreate; getActivity already returns the host here
		// because a fragment is attached before onCreate.
		initVariable();
		super.onCreate(savedInstanceState);
	}

	private void initVariable() {
		context = getActivity();
		picFromMediaUtil = new PicFromMediaUtil(context, this);

	}

	public void onResume() {
		super.onResume();
		// ActivityDetailsPage drops a deleted activity from the list shown here.
		activitiesAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("MySpaceFragment");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		// Loads the ongoing tab first, matching the button checked in onCreateView; that check
		// happens before the radio listener is set, so it starts no second load.
		new SetMyActivitiesTask().execute(ActivitCheckCondition.ONGOING_FLAG, 0);
		super.onActivityCreated(savedInstanceState);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MySpaceFragment");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mySpaceFragmentView = inflater.inflate(R.layout.layout_fragment_my_space, container, false);
		myAvatarImageView = (ImageView) mySpaceFragmentView.findViewById(R.id.myspace_activity_imageview_avatar);
		myAvatarImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the next returned picture for the crop-and-avatar path.
				operationCode = OPERATION_AVATAR;
				picFromMediaUtil.getPhotosDialog();
			}
		});
		nameTextView = (TextView) mySpaceFragmentView.findViewById(R.id.myspace_activity_textview_name);
		myGenderImageView = (ImageView) mySpaceFragmentView.findViewById(R.id.myspace_activity_imageview_gender);
		friendsBtn = (ImageView) mySpaceFragmentView.findViewById(R.id.myspace_activity_friends);
		friendsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddFriendPage.class);
				context.startActivity(intent);
			}
		});

		settingBtn = (ImageView) mySpaceFragmentView.findViewById(R.id.myspace_activity_setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Casts the host to SlidingFragmentActivity; toggle opens or closes its side menu.
				SlidingFragmentActivity homePage = (SlidingFragmentActivity) getActivity();
				homePage.toggle();
			}
		});

		photosGridView = (GridView) mySpaceFragmentView.findViewById(R.id.myspace_activity_gridview_photos);
		photosGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		myPhotosAdapter = new MyPhotosAdatper(context);
		photosGridView.setAdapter(myPhotosAdapter);

		photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 最后一项为添加照片按钮
				if (position == (myPhotosAdapter.getCount() - 1)) {
					operationCode = OPERATION_PHOTO;
					picFromMediaUtil.getPhotosDialog();
				} else {
					// Any other cell is a photo; its position is used unchanged as the index into
					// the trimmed URL array built in startPhotosPagerActivity.
					startPhotosPagerActivity(position);
				}

			}

		});

		chooseStatusGroup = (RadioGroup) mySpaceFragmentView.findViewById(R.id.myspace_activity_choose_status_group);
		ongoingBtn = (RadioButton) mySpaceFragmentView.findViewById(R.id.choose_status_ongoing);
		upcomingBtn = (RadioButton) mySpaceFragmentView.findViewById(R.id.choose_status_upcoming);
		finishedBtn = (RadioButton) mySpaceFragmentView.findViewById(R.id.choose_status_finished);
		ongoingBtn.setChecked(true);

		activitiesProgressBar = (ProgressBar) mySpaceFragmentView.findViewById(R.id.myspace_activity_progressbar);
		activitiesListView = (ListView) mySpaceFragmentView.findViewById(R.id.myspace_activity_listview_activities);
		nonActivityInfoTextView = (TextView) mySpaceFragmentView.findViewById(R.id.myspace_activity_textview_none);
		// The list falls back to this text view whenever its adapter has no rows.
		activitiesListView.setEmptyView(nonActivityInfoTextView);

		// Inflated without a parent and hidden until the finished tab loads; SetMyActivitiesTask
		// shows it only for that tab.
		footerView = inflater.inflate(R.layout.item_more_area, null);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start overlapping page requests; it is enabled
				// again in onPostExecute or on the no-more paths of checkFinishedActivitiesNum.
				footerView.setEnabled(false);
				checkFinishedActivitiesNum();
			}
		});
		activitiesListView.addFooterView(footerView);

		activitiesAdapter = new MyActivitiesAdatper(context, myOnGoingActivitiesList);
		activitiesListView.setAdapter(activitiesAdapter);
		activitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Hands the list behind the checked tab to EntityTableUtil, so the position passed
				// below indexes the same list the user tapped in.
				if (ongoingBtn.isChecked()) {
					EntityTableUtil.setMyShowingActivitiesList(myOnGoingActivitiesList);
				} else if (upcomingBtn.isChecked()) {
					EntityTableUtil.setMyShowingActivitiesList(myUpcomingActivitiesList);
				} else if (finishedBtn.isChecked()) {
					EntityTableUtil.setMyShowingActivitiesList(myFinishedActivitiesList);
				}

				Intent intent = new Intent(context, ActivityDetailsPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("condition", DetailConditions.MY_SPACE);
				bundle.putInt("position", position);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}

		});
		checkListener = new CheckListener();
		chooseStatusGroup.setOnCheckedChangeListener(checkListener);

		setMainUserInfo();
		return mySpaceFragmentView;
	}

	// 为用户信息设置相关数据
	private void setMainUserInfo() {
		nameTextView.setText(user.getUname());

		// The loader and options are kept in fields because onActivityResult reuses them to show
		// the cropped avatar.
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		imageLoader.displayImage(user.getUpicUrl(), myAvatarImageView, options);

		setMyGender();
	}

	// 设定主使用者性别图标
	private void setMyGender() {
		// Only 1 selects the male icon; every other value gets the female icon.
		if (user.getSex() == 1) {
			myGenderImageView.setImageResource(R.drawable.pic_male);
		} else {
			myGenderImageView.setImageResource(R.drawable.pic_female);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled picker, camera or crop, only shows
		// the not-read toast.
		if (resultCode == android.app.Activity.RESULT_OK) {
			// 从相册选取
			if (requestCode == 1000) {
				// Album uploads keep this content URI for the background task, while avatar picks
				// are passed to performCrop instead.
				photoUri = data.getData();
				if (operationCode == OPERATION_PHOTO) {
					photoUriString = photoUri.toString();
					new SetMyPhotosTask().execute(requestCode);
				} else if (operationCode == OPERATION_AVATAR) {
					picFromMediaUtil.performCrop(photoUri);
				}
			}
			// 拍照
			if (requestCode == 1001) {
				File file = PicFromMediaUtil.getFile();
				if (operationCode == OPERATION_PHOTO) {
					photoUriStringfromSD = "file://" + file.toString();
					new SetMyPhotosTask().execute(requestCode);
				} else if (operationCode == OPERATION_AVATAR) {
					Uri tempUri = Uri.fromFile(file);
					picFromMediaUtil.performCrop(tempUri);
				}
			}

			// 裁剪完成
			if (requestCode == 1002) {
				File file = PicFromMediaUtil.getFile();
				// When nothing exists at the shared file path, the bitmap in the result's data
				// extra is written there as PNG at quality 100, so the display and upload below
				// read that file.
				if (!file.exists()) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap bmp = extras.getParcelable("data");
						FileOutputStream fos = null;

						try {
							fos = new FileOutputStream(file);
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							// Flush and close sit in finally so the stream is closed whatever
							// happens after it was opened.
							if (fos != null) {
								try {
									fos.flush();
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}
					}
				}
				String PhotoUriStringfromSD = "file://" + file.toString();
				// The local file is shown in the avatar view before the upload starts, so the new
				// picture appears at once; the task then sends the same file.
				imageLoader.displayImage(PhotoUriStringfromSD, myAvatarImageView, options);
				new ChangeMyAvatarTask().execute(file);
			}
		} else {
			Toast.makeText(getActivity(), "未读取照片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uploads the avatar file off the UI thread and, on success, stores the returned URL on the
	 * user and passes the user to UpdateAvatarUtil.
	 */
	private class ChangeMyAvatarTask extends AsyncTask<File, Void, String> {

		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialogUtil(context).getProgressDialog("更新头像中...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(false) lets doInBackground run to its end but makes AsyncTask skip
					// onPostExecute, so a cancelled upload neither saves the URL nor shows a
					// toast.
					cancel(false);
				}

			});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(File... params) {
			SerializePicturesUtil uploadPicturesUtil = new SerializePicturesUtil();
			byte[] bitmapBuffer = uploadPicturesUtil.getByteArrayByFile(params[0]);

			// An unreadable file gives a null result, which onPostExecute reports as a failed
			// update.
			if (bitmapBuffer == null) {
				return null;
			}
			webServiceUtil = new WebServiceUtil();
			String avatarUrl = webServiceUtil.uploadAvatarImage(bitmapBuffer, user.getUid());

			return avatarUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null URL covers both an unreadable file and an upload that returned no URL.
			if (result != null) {
				user.setUpicUrl(result);// 更新user内存
				UpdateAvatarUtil updateAvatarUtil = new UpdateAvatarUtil(context);
				updateAvatarUtil.updateAvatar(user);// 更新数据库
				Toast.makeText(context, "头像已更新", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "头像更新失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Adds the local URI, not the server URL, to the grid and redraws it.
	 */
	private void showPhoto(String url) {
		myPhotosAdapter.addPicToList(url);
		myPhotosAdapter.notifyDataSetChanged();
	}

	/**
	 * Uploads one album photo; the Integer argument is the request code from onActivityResult and
	 * decides where the bytes are read from.
	 */
	private class SetMyPhotosTask extends AsyncTask<Integer, Void, String> {

		ProgressDialog progressDialog = null;
		int photoFrom = 0;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialogUtil(context).getProgressDialog("更新相册中...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(false);
				}

			});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			photoFrom = params[0];
			SerializePicturesUtil uploadPicturesUtil = new SerializePicturesUtil();
			byte[] bitmapBuffer = null;
			// 1000 reads through the content resolver from photoUri, 1001 reads the camera file,
			// and any other code leaves the buffer null.
			if (photoFrom == 1000) {
				ContentResolver resolver = context.getContentResolver();
				bitmapBuffer = uploadPicturesUtil.getByteArrayByUri(photoUri, resolver);
			} else if (photoFrom == 1001) {
				File file = PicFromMediaUtil.getFile();
				bitmapBuffer = uploadPicturesUtil.getByteArrayByFile(file);

			}

			webServiceUtil = new WebServiceUtil();
			String photoUrl = webServiceUtil.uploadUserShowImages(bitmapBuffer, user.getUid());// 进行网络服务

			// The user's photo list is one comma-terminated string: with "a," stored and "b"
			// returned it becomes "a,b,"; UpdatePhotosUtil is then called, still on the background
			// thread.
			if (photoUrl != null) {
				StringBuffer photosUrlBuffer = new StringBuffer(user.getShowImages());
				photosUrlBuffer.append(photoUrl + ",");
				user.setShowImages(photosUrlBuffer.toString());
				UpdatePhotosUtil updatePhotosUtil = new UpdatePhotosUtil(context);
				updatePhotosUtil.updatePhotos();

			}
			return photoUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(context, "相册已更新", Toast.LENGTH_SHORT).show();
				// photoFrom was saved in doInBackground so this UI-thread step knows which preview
				// URI to add.
				if (photoFrom == 1000) {
					showPhoto(photoUriString);
				} else if (photoFrom == 1001) {
					showPhoto(photoUriStringfromSD);
				}
			} else {
				Toast.makeText(context, "照片更新失败,请检查网络", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Each tab switch reloads that tab from its first page, offset 0.
	 */
	private class CheckListener implements RadioGroup.OnCheckedChangeListener {

		// 根据选择更换数据
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == ongoingBtn.getId()) {
				new SetMyActivitiesTask().execute(ActivitCheckCondition.ONGOING_FLAG, 0);
			} else if (checkedId == upcomingBtn.getId()) {
				new SetMyActivitiesTask().execute(ActivitCheckCondition.UPCOMING_FLAG, 0);
			} else if (checkedId == finishedBtn.getId()) {
				new SetMyActivitiesTask().execute(ActivitCheckCondition.FINISHED_FLAG, 0);
			}
		}

	}

	/**
	 * Loads one tab's activities; params[0] is the tab flag and params[1] the start offset, which
	 * only the finished tab reads.
	 */
	private class SetMyActivitiesTask extends AsyncTask<Integer, Void, Integer> {

		private int checkCondition = 0;

		@Override
		protected void onPreExecute() {
			// Hides the list and empty-state text while the progress bar shows, so the previous
			// tab's rows are not visible during the load.
			activitiesListView.setVisibility(View.GONE);
			activitiesProgressBar.setVisibility(View.VISIBLE);
			nonActivityInfoTextView.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			checkCondition = params[0];
			int starttag = 0;
			int result = 0;
			String uid = user.getUid();
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			if (checkCondition == ActivitCheckCondition.ONGOING_FLAG) {
				result = webServiceUtil.queryActivitiesOnGoing(uid);
				if (result != WebServiceUtil.EMPTY && result != WebServiceUtil.FAILED) {
					// After a query that is neither EMPTY nor FAILED, the list EntityTableUtil
					// holds goes through ActivityInfoUtil and is copied into this tab's backing
					// list; the result is then replaced by 0.
					List<Activities.Activity> myOnGoingActivitiesListTemp = EntityTableUtil.getMyOngoingActivitiesList();
					ActivityInfoUtil.getActivityIconAndStatus(myOnGoingActivitiesListTemp, HandlerConditions.GET_MY_ONGOING_ACTIVITIES);

					myOnGoingActivitiesList.clear();
					myOnGoingActivitiesList.addAll(myOnGoingActivitiesListTemp);
					result = 0;
				}

			} else if (checkCondition == ActivitCheckCondition.UPCOMING_FLAG) {
				result = webServiceUtil.queryActivitiesUpComing(uid);
				if (result != WebServiceUtil.EMPTY && result != WebServiceUtil.FAILED) {
					// Same steps as the ongoing branch, using the upcoming list.
					List<Activities.Activity> myUpcomingActivitiesListTemp = EntityTableUtil.getMyUpcomingActivitiesList();
					ActivityInfoUtil.getActivityIconAndStatus(myUpcomingActivitiesListTemp, HandlerConditions.GET_MY_UPCOMING_ACTIVITIES);

					myUpcomingActivitiesList.clear();
					myUpcomingActivitiesList.addAll(myUpcomingActivitiesListTemp);
					result = 0;
				}

			} else if (checkCondition == ActivitCheckCondition.FINISHED_FLAG) {
				starttag = params[1];
				result = webServiceUtil.queryActivitiesFinished(uid, starttag);
				// NO_MORE is also excluded here; on EMPTY, FAILED or NO_MORE the backing list
				// keeps its current rows.
				if (result != WebServiceUtil.EMPTY && result != WebServiceUtil.FAILED && result != WebServiceUtil.NO_MORE) {
					List<Activities.Activity> myFinishedActivitiesListTemp = EntityTableUtil.getMyFinishedActivitiesList();
					ActivityInfoUtil.getActivityIconAndStatus(myFinishedActivitiesListTemp, HandlerConditions.GET_MY_FINISHED_ACTIVITIES);

					// Offset 0 replaces the list and later offsets append, so a first page of 9
					// plus a next page of 9 gives 18 rows.
					if (starttag == 0) {
						myFinishedActivitiesList.clear();

					}
					myFinishedActivitiesList.addAll(myFinishedActivitiesListTemp);
				}

			}
			// Unlike the other two branches, a finished-tab success is returned as it came back
			// rather than reset to 0.
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Re-enables the footer after every load, whether it succeeded or not.
			footerView.setEnabled(true);
			activitiesListView.setVisibility(View.VISIBLE);
			nonActivityInfoTextView.setVisibility(View.VISIBLE);
			activitiesProgressBar.setVisibility(View.GONE);

			// The adapter is repointed at the tab's list even when the query failed or was empty,
			// so it shows whatever that list last held.
			if (activitiesAdapter != null) {
				if (checkCondition == ActivitCheckCondition.ONGOING_FLAG) {
					activitiesAdapter.updateList(myOnGoingActivitiesList);
					footerView.setVisibility(View.GONE);
				} else if (checkCondition == ActivitCheckCondition.UPCOMING_FLAG) {
					activitiesAdapter.updateList(myUpcomingActivitiesList);
					footerView.setVisibility(View.GONE);
				} else if (checkCondition == ActivitCheckCondition.FINISHED_FLAG) {
					activitiesAdapter.updateList(myFinishedActivitiesList);
					footerView.setVisibility(View.VISIBLE);
				}
				activitiesAdapter.notifyDataSetChanged();
			}
			// EMPTY gets no toast; only NO_MORE and FAILED show a message.
			if (result != WebServiceUtil.EMPTY) {
				if (result == WebServiceUtil.NO_MORE) {
					Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
				} else if (result == WebServiceUtil.FAILED) {
					Toast.makeText(context, "查找活动失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 加载下一页已完成的活动
	private void checkFinishedActivitiesNum() {

		if (myFinishedActivitiesList == null) {
			Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
			footerView.setEnabled(true);
		} else {
			// A remainder means the last page came back short, so nothing more is fetched: 13 rows
			// give remainder 4 and a toast. 18 rows give remainder 0 and page 2, so the next
			// request starts at 2 * 9 = 18. An empty list also has remainder 0 and asks for offset
			// 0 again.
			int checkNum = myFinishedActivitiesList.size() % FINISHED_ACTIVITIES_NUM_MAX;
			int pageNum = myFinishedActivitiesList.size() / FINISHED_ACTIVITIES_NUM_MAX;

			if (checkNum != 0) {
				Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
				footerView.setEnabled(true);
			} else {
				int starttag = pageNum * FINISHED_ACTIVITIES_NUM_MAX;
				new SetMyActivitiesTask()
						.execute(ActivitCheckCondition.FINISHED_FLAG, starttag);
			}
		}

	}

	private void startPhotosPagerActivity(int position) {
		// Works on a copy so removing the last entry leaves the list the adapter returned
		// untouched.
		List<String> photoUrlsList = myPhotosAdapter.getPhotoUrlList();
		List<String> photoUrlListWithoutBtn = new ArrayList<String>();
		photoUrlListWithoutBtn.addAll(photoUrlsList);
		photoUrlListWithoutBtn.remove(photoUrlListWithoutBtn.size() - 1);
		String[] photoUrls = photoUrlListWithoutBtn.toArray(new String[photoUrlListWithoutBtn.size()]);

		Intent intent = new Intent(getActivity(), MyImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", photoUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

}
