/*
 * Collects the details of the activity being published (name, icon, photos, phone, introduction,
 * start date and time, duration, head count, address and people to notify) and then publishes it.
 * The page widgets are built only after GetServerTimeTask returns, because the time picker works
 * from that server time. Pressing the publish button checks the fields in order and runs
 * CheckConflictTask. If the server reports no clash, saveOtherInfo copies the form into the shared
 * publishingActivity, and PublishActivityTask uploads it and invites people over XMPP and push.
 * State is shared through the static EntityTableUtil entities and the static photo list of
 * InfoPickerPhotosAdatper, which is emptied after a successful publish.
 */
package so.zudui.publish;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.kobjects.base64.Base64;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.baidumap.entity.Poi;
import so.zudui.base.SpecialBaseActivity;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.scrollwheel.ArrayWheelAdapter;
import so.zudui.scrollwheel.NumericWheelAdapter;
import so.zudui.scrollwheel.OnWheelChangedListener;
import so.zudui.scrollwheel.WheelView;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.MapCoordinateUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.util.PushMessageUtil;
import so.zudui.util.RegexUtil;
import so.zudui.util.SerializePicturesUtil;
import so.zudui.util.TimeUtil;
import so.zudui.util.XmppTool;
import so.zudui.webservice.WebServiceUtil;

/**
 * 发布活动的信息填写页,填写电话/介绍/时间/位置/通知等信息
 */
public class InfoPickerPage extends SpecialBaseActivity{

	/**
	 * These are the values of operationCode. They tell onActivityResult whether a chosen image
	 * becomes the icon (through a crop) or is added to the photo grid. They are not the request
	 * codes 1000 to 1002 checked there, even though the numbers overlap.
	 */
	private static final int OPERATION_PHOTO = 1000;
	private static final int OPERATION_GAMEICON = 1001;
	
	private Context context = null;
	private PicFromMediaUtil picFromMediaUtil = null;
	/**
	 * user and publishingActivity are fetched once, when the page object is built. saveOtherInfo
	 * later writes the form into that same publishingActivity object.
	 */
	private User user = EntityTableUtil.getMainUser();
	
	//*ActionBar元素
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;
	private ProgressBar abProgressBar = null;

	//*控件
	private EditText nameEditText = null;
	private ImageView iconImageView = null;
	private TextView dateTextView = null;
	private TextView timeTextView = null;
	private TextView durationTextView = null;
	
	//*时间，日期
	private Dialog dialog = null;
	private WheelView dateScaleView = null;
	private WheelView hoursView = null;
	private WheelView minsView = null;
	private WheelView durationWheelView = null;
	/**
	 * These are the bounds of the hour wheel. setMinAndMaxHour must set them before initHoursView
	 * builds its adapter.
	 */
	private int minHour = 0; //让日期刻度和小时联系在一起
	private int maxHour = 0;
	private String[] mins = {"00","30"}; //分钟已经被默认定（现在只有两种选项）
	private String[] specMins = {"30"};
	/**
	 * startTimeCalendar holds the chosen start, and only the time dialog's confirm button changes
	 * it. Until then it keeps the device time from page construction, even though timeTextView
	 * shows the server time.
	 */
	private Calendar startTimeCalendar = Calendar.getInstance();
	private Calendar currentTimeCalendar = Calendar.getInstance();
	/**
	 * startTime is the chosen start in whole seconds as an int. CheckConflictTask sets it on its
	 * worker thread, and saveOtherInfo reads it afterwards.
	 */
	private int startTime;
	/**
	 * currentTime is the server time in milliseconds, or the device time if the server gave none.
	 * The default time text and today's earliest hour both derive from it.
	 */
	private long currentTime = 0l;
	/**
	 * dateIndex is the position picked on the date wheel; 0 means today. It chooses the hour
	 * bounds and the day offset added on confirm.
	 */
	private int dateIndex = 0;
	
	private static final int DURATION_MIN = 2;
	private static final int DURATION_MAX = 8;
	private static final int HOUR_IN_SEC = 3600;
	
	/**
	 * These two values are kept in step. The hour count is what the screen shows, and the seconds
	 * (hours × 3600) are what gets saved.
	 */
	private int durationInHour = 2; //时间长度，即durationTextView的值
	private int durationInSecond = DURATION_MIN*HOUR_IN_SEC;
	
	//*人数
	private RelativeLayout pnumArea = null;
	private TextView pnumTextView = null;
	private WheelView pnumWheelView = null;
	private static final int PEOPLE_NUM_MIN = 2;
	private static final int PEOPLE_NUM_MAX = 2000;
	/**
	 * multiPeopleNum starts at 2. With condition 71 it is replaced by the stored head count, and
	 * it is saved as the activity's pre-number.
	 */
	private int multiPeopleNum = PEOPLE_NUM_MIN; 
	
	//*地址
	private EditText addressEditText = null;
	private ImageView addressImageView = null;
	
	//*地址相关
	private Poi publishPoi = null;

	//*图片
	private GridView photosGridView = null;
	/**
	 * operationCode is set just before the image chooser opens. onActivityResult reads it to route
	 * the returned image.
	 */
	private int operationCode = OPERATION_GAMEICON;
	private InfoPickerPhotosAdatper infoPickerPhotosAdatper = null;

	//*电话
	private EditText telEditText = null;
	
	//*介绍
	private EditText introEditText = null;
	
	//*该活动的名称，介绍，图标
	private String activityName;
	private String introduce = null;
	/**
	 * customBase64String is filled by the crop result, or re-encoded from the icon view when
	 * condition is 71. saveOtherInfo copies it into the activity.
	 */
	private String customBase64String; //自定义图标的Base64字符
 	
	//*通知
	private RelativeLayout notifyArea = null;
	private TextView notifyTextView = null;
	private GridView notifyGridView = null;
	private InfoPickerNotifyAdatper infoPickerNotifyAdatper = null;
	private List<String> allNotifyParticipantAvatarsList = null;
	
	//*正在发布的活动
	private Activities.Activity publishingActivity = EntityTableUtil.getPublishingActivity();
	
	//*图片加载
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	/**
	 * condition is read from the launching intent. The value 71 switches on loading the stored
	 * head count, phone, introduction and duration, a different photo adapter mode, and
	 * re-encoding the icon.
	 */
	private int condition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picker_info_page);
		
		// The action bar is built before initVariable sets context. This works because context is
		// first used only inside click handlers.
		initActionBar();
		initVariable();
		getInfo();
		initImageLoader();
		//初始化页面元素（包括日期，时间），同时带出网络获取时间
		GetServerTimeTask getServerTimeTask = new GetServerTimeTask();
		// The form widgets stay null until this task finishes, so every early access to them must
		// check for null.
		getServerTimeTask.execute();
	}
	
	@Override
	protected void onResume() {
		// The chosen place is re-read on every resume. The address field is filled only once it
		// exists, which is after the server time has arrived.
		publishPoi = EntityTableUtil.getPublishAddressPoi();
		if(publishPoi != null){
			if(addressEditText != null){
				addressEditText.setText(publishPoi.getPoiAddress());
			}
		}
		// getNotifyInfo rebuilds the notify avatar list on every resume, so changes made on the
		// participant page show up when the user returns.
		getNotifyInfo();
		super.onResume();
		MobclickAgent.onPageStart("InfoPickerPage"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	private void getNotifyInfo(){
		// The same list instance is reused and refilled, surrounding participants first and then
		// friends. This lets an adapter that already holds the list see the change through
		// notifyDataSetChanged.
		if(allNotifyParticipantAvatarsList == null){
			allNotifyParticipantAvatarsList = new ArrayList<String>();
		} else {
			allNotifyParticipantAvatarsList.clear();
		}
		if(EntityTableUtil.getSurroundingParticipantsAvatarsList() != null){
			allNotifyParticipantAvatarsList.addAll(EntityTableUtil.getSurroundingParticipantsAvatarsList());
		}
		if(EntityTableUtil.getMyFriendParticipantsAvatarsList() != null){
			allNotifyParticipantAvatarsList.addAll(EntityTableUtil.getMyFriendParticipantsAvatarsList());
		}
		// While the grid is still null, only the list is filled. The adapter is attached on the
		// first resume after the views exist.
		if(notifyGridView != null){
			if (infoPickerNotifyAdatper == null){
				infoPickerNotifyAdatper = new InfoPickerNotifyAdatper(context, allNotifyParticipantAvatarsList);
				notifyGridView.setAdapter(infoPickerNotifyAdatper);
			} else {
				infoPickerNotifyAdatper.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InfoPickerPage"); //统计页面
		MobclickAgent.onPause(this);
	}
	
	private void initVariable(){
		context = this;
		picFromMediaUtil = new PicFromMediaUtil(context, null);
	}
	
	private void getInfo(){
		Intent intent = getIntent();
		// The condition defaults to 0 when the intent has no extra. With condition 71 the head
		// count comes from the shared publishingActivity.
		condition = intent.getIntExtra("condition", 0);
		if(condition == 71){
			multiPeopleNum = publishingActivity.getPreNumber();
		}
	}
	
	private void initImageLoader(){
		imageLoaderUtil = new ImageLoaderUtil(this);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	
	/**
	 * 初始化ActionBar为自定义,发布按钮(正常+进度条)
	 */
	private void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_publish, null);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //显示自定义View
		getSupportActionBar().setCustomView(actionBarView);
		
		//*ActionBar元素
		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(getResources().getString(R.string.text_title_info_picker_page));
		abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(getResources().getString(R.string.text_publish));
		abProgressBar = (ProgressBar) actionBarView.findViewById(R.id.actionbar_progressbar);
		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		abFunctionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is swapped for the progress bar here. Every rejected branch below
				// swaps it back; on success that happens only when PublishActivityTask finishes.
				abFunctionTextView.setVisibility(View.GONE);
				abProgressBar.setVisibility(View.VISIBLE);
				String address = "";
				String telNumber = "";
				//各种输入框是否为空监测
				try{
					activityName = nameEditText.getText().toString();
					address = addressEditText.getText().toString();
					telNumber = telEditText.getText().toString();
					introduce = introEditText.getText().toString();
				} catch (Exception e){
					Toast.makeText(context, "发布活动异常,请退出本页后再试", Toast.LENGTH_SHORT).show();
				}
				// Checks run in this order: name, then address together with a chosen place, then
				// an empty phone, then the phone format, then the introduction. Only the first
				// failure is reported.
				if(activityName == null 
						|| activityName.equals("")){
					String msg = context.getResources().getString(R.string.text_enter_correct_activity_name);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					abFunctionTextView.setVisibility(View.VISIBLE);
					abProgressBar.setVisibility(View.GONE);
				} else if(address == null 
						|| address.equals("")
						|| publishPoi == null){
					String msg = context.getResources().getString(R.string.text_enter_correct_addr);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					abFunctionTextView.setVisibility(View.VISIBLE);
					abProgressBar.setVisibility(View.GONE);
				} else if (telNumber == null
						|| telNumber.equals("")){
					String msg = context.getResources().getString(R.string.text_enter_tel);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					abFunctionTextView.setVisibility(View.VISIBLE);
					abProgressBar.setVisibility(View.GONE);
				} else {
					boolean isRightTel = RegexUtil.checkTelNumber(telNumber);
					if(!isRightTel){
						String msg = context.getResources().getString(R.string.text_enter_correct_tel);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						abFunctionTextView.setVisibility(View.VISIBLE);
						abProgressBar.setVisibility(View.GONE);
					} else if (introduce == null
							|| introduce.equals("")){
						String msg = context.getResources().getString(R.string.text_enter_correct_intro);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						abFunctionTextView.setVisibility(View.VISIBLE);
						abProgressBar.setVisibility(View.GONE);
					} else {
						// This passes the start in milliseconds. CheckConflictTask turns it into
						// seconds.
						long startTime = startTimeCalendar.getTimeInMillis();
						CheckConflictTask checkConflictTask = new CheckConflictTask();
						checkConflictTask.execute(startTime);
					}
				}
			}
		});
	}
	
	/**
	 * 初始化页面控件,在获取服务器时间之后调用
	 */
	private void initGamePickerPageView(){
		setTitle("活动详细");
		nameEditText = (EditText)findViewById(R.id.info_picker_page_edittext_name);
		telEditText = (EditText)findViewById(R.id.info_picker_page_edittext_tel);
		// If the user id starts with the segment "tp", the text after the first underscore
		// pre-fills the phone field. For example, "tp_123" gives "123".
		String uid = user.getUid();
		String[] uidInfo = uid.split("_");
		if(uidInfo[0] != null && uidInfo[0].equals("tp")){
			telEditText.setText(uidInfo[1]);
		}
		introEditText = (EditText)findViewById(R.id.info_picker_page_edittext_intro);
		iconImageView = (ImageView)findViewById(R.id.info_picker_page_imageview_icon);
		iconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operationCode = OPERATION_GAMEICON;
				picFromMediaUtil.getPhotosDialog();
			}
		});
		
		//人数
		pnumTextView = (TextView) findViewById(R.id.info_picker_page_textview_pnum);
		pnumTextView.setText(String.valueOf(multiPeopleNum));
		pnumArea = (RelativeLayout) findViewById(R.id.info_picker_page_pnum_area);
		pnumArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPnumDialog();
			}
		});
		
		//图片GridView
		photosGridView = (GridView) findViewById(R.id.info_picker_page_gridview_photos);
		// Condition 71 builds the photo adapter in mode 71, and every other condition uses mode
		// 75.
		if(condition == 71){
			infoPickerPhotosAdatper = new InfoPickerPhotosAdatper(context, 71);
		} else {
			infoPickerPhotosAdatper = new InfoPickerPhotosAdatper(context, 75);
		}
		photosGridView.setAdapter(infoPickerPhotosAdatper);
		photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last grid cell is the add-photo button, so tapping it opens the chooser. Any
				// other cell opens the full-size viewer at that position.
				if(position == infoPickerPhotosAdatper.getCount()-1){
					operationCode = OPERATION_PHOTO;
					picFromMediaUtil.getPhotosDialog();
				} else {
					startPhotosPagerActivity(position);
				}
			}
		});
		
		//时间日期
		TimeAndDateListener timeAndDateListener = new TimeAndDateListener();
		dateTextView = (TextView) findViewById(R.id.info_picker_page_textview_date);
		dateTextView.setText(R.string.text_time_picker_date1);
		dateTextView.setOnClickListener(timeAndDateListener);
		timeTextView = (TextView) findViewById(R.id.info_picker_page_textview_time);
		// The time text shows the server time as HH:mm until the dialog is confirmed. The date
		// text shows the first date string.
		timeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(currentTime)));
		timeTextView.setOnClickListener(timeAndDateListener);
		
		//时长
		durationTextView = (TextView) findViewById(R.id.info_picker_page_textview_duration);
		// This "2" matches the default durationInHour.
		durationTextView.setText("2");
		durationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDurationDialog();
			}
		});
		
		//地址
		addressEditText = (EditText) findViewById(R.id.info_picker_page_edittext_address);
		addressImageView = (ImageView) findViewById(R.id.info_picker_page_imageview_address);
		addressImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LocationPickerPage.class);
				context.startActivity(intent);
			}
		});
		
		//通知
		notifyArea = (RelativeLayout) findViewById(R.id.info_picker_page_notify_area);
		notifyTextView = (TextView) findViewById(R.id.info_picker_page_textview_notify);
		notifyGridView = (GridView) findViewById(R.id.info_picker_page_gridview_notify);
		notifyGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); //hide selector
		// The text view is shown in place of the grid while the avatar list is empty.
		notifyGridView.setEmptyView(notifyTextView);
		notifyArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ParticipantPickerPage.class);
				context.startActivity(intent);
			}
		});
		
		//如果有数据则获取以前填写的内容
		setActivityName();
		setActivityCategory();
		setActivityIntro();
	}
	
	/*以下为控件监听方法*/
	
	private class TimeAndDateListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setDigitalClock();
		}
	}

	/**
	 * 显示自定义时间日期滚轴dialog的方法
	 */
	private void setDigitalClock(){
		// The date wheel is rebuilt at item 0 each time, so the hour bounds must match today. The
		// dialog field is shared with the duration and head-count dialogs.
		dateIndex = 0; //dialog弹出后默认都是显示今天的日期
		
		dialog = new Dialog(context, R.style.translucent_dialog);
		dialog.setContentView(R.layout.dialog_choose_time);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The order matters. setMinAndMaxHour fixes the bounds and, for today, refreshes
		// currentTimeCalendar. initHoursView and initMinsView then read both values.
		initDateScale();
		setMinAndMaxHour();
		initHoursView();
		initMinsView();
		initTimeConfirmButton();
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}

	private List<String> weekdays = null;
	private String[] weekdaysInArray = null;
	/**
	 * 日期刻度滚轴,切换日期时重新设置小时和分钟
	 */
	private void initDateScale(){
		dateScaleView = ((WheelView) dialog.getWindow().findViewById(R.id.timepicker_dialog_wheelview_date));
		weekdays = TimeUtil.getWeekdays(context);
		weekdaysInArray = weekdays.toArray(new String[weekdays.size()]);
		dateScaleView.setAdapter(new ArrayWheelAdapter<String>(weekdaysInArray));
		dateScaleView.setCyclic(false);
		dateScaleView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the day recomputes the hour bounds and rebuilds the hour and minute
				// wheels. Today starts one hour ahead, while other days start at 00.
				dateIndex = dateScaleView.getCurrentItem();
				setMinAndMaxHour();
				initHoursView();
				initMinsView();
				// The minute wheel is set again here so that, past half past, today offers only
				// "30". Any other day offers "00" and "30".
				if(currentTimeCalendar.get(Calendar.MINUTE) > 30){
					if (dateIndex != 0){
						minsView.setAdapter(new ArrayWheelAdapter<String>(mins));
					} else {
						minsView.setAdapter(new ArrayWheelAdapter<String>(specMins));
					}
				}
			}
		});
	}
	
	/**
	 * 今天的最早小时为当前小时+1,其他日期从00开始
	 */
	private void setMinAndMaxHour(){
		switch (dateIndex) {
		case 0:
			// currentTimeCalendar is refreshed from currentTime only on this branch. Other days
			// leave it as it was.
			currentTimeCalendar.setTimeInMillis(currentTime);
			// For example, at 14:40 minHour is 15 and maxHour is 23. At 23:10 minHour is 24, which
			// leaves the wheel empty.
			minHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY) + 1;
			maxHour = 23;
			break;
		default:
			minHour = 0;
			maxHour = 23;
			break;
		}
	}
	
	/**
	 * 小时滚轴,今天且当前分钟过了30时,第一个小时只能选30分
	 */
	private void initHoursView(){
		hoursView = (WheelView) dialog.getWindow().findViewById(R.id.timepicker_dialog_wheelview_hours);
		hoursView.setCyclic(false);
		hoursView.setAdapter(new NumericWheelAdapter(minHour, maxHour));
		hoursView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int index = hoursView.getCurrentItem();
				// This matters only for today past minute 30. The first hour then gets only "30",
				// and later hours get both. At 14:40, hour 15 allows 15:30 and hour 16 allows
				// 16:00 or 16:30.
				if (currentTimeCalendar.get(Calendar.MINUTE) <= 30 || 
						dateIndex != 0) {
					//do nothing here
				} else {
					if (index != 0){
						minsView.setAdapter(new ArrayWheelAdapter<String>(mins));
					} else {
						minsView.setAdapter(new ArrayWheelAdapter<String>(specMins));
					}
				}
			}
		});
	}
	
	/**
	 * 具体的分钟在滚动数据类里设定
	 */
	private void initMinsView(){
		minsView = (WheelView) dialog.getWindow().findViewById(R.id.timepicker_dialog_wheelview_mins);
		minsView.setCyclic(false);
		// This picks the minute list the dialog opens with, using the same rule as the listeners.
		// At 14:40 today it offers only "30".
		if (currentTimeCalendar.get(Calendar.MINUTE) > 30 && dateIndex == 0) {
			minsView.setAdapter(new ArrayWheelAdapter<String>(specMins));
		} else {
			minsView.setAdapter(new ArrayWheelAdapter<String>(mins));
		}
	}
	
	/**
	 * 其中startTimeCalendar为最重要的最终tick参考
	 */
	private void initTimeConfirmButton(){
		Button confirmButton = (Button) dialog.getWindow().findViewById(R.id.timepicker_dialog_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dateTextView.setText(R.string.text_time_picker_date1);
				// The loop matches dateIndex to its weekday label and moves the start that many
				// whole days from currentTime. For example, index 2 adds 2 × 86,400,000 ms.
				for (int i = 0; i < weekdaysInArray.length; i++) {
					if(dateIndex == i){
						// The day offset is computed in int arithmetic. It stays within int range
						// for i up to 24.
						startTimeCalendar.setTimeInMillis(currentTime + 24 * 60 * 60 * 1000 * i);
						dateTextView.setText(weekdaysInArray[i]);
					}
				}
				// The hour falls back to 24, the next day's 00 hour: at 23:xx today's hour wheel
				// is empty.
				int hour = 24;
				if(hoursView.getAdapter().getItem(hoursView.getCurrentItem()) != null){
					hour = Integer.parseInt(hoursView.getAdapter().getItem(hoursView.getCurrentItem()));
				}
				// The minute string is either "00" or "30". Hour and minute are set on the already
				// shifted day, and seconds and milliseconds are left as they were.
				int min = Integer.parseInt(minsView.getAdapter().getItem(minsView.getCurrentItem()));
				startTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
				startTimeCalendar.set(Calendar.MINUTE, min);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String startTime = sdf.format(new Date(startTimeCalendar.getTimeInMillis()));
				timeTextView.setText(startTime);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 显示活动时长选择dialog,默认为2个小时 7200秒
	 */
	private void setDurationDialog(){
		dialog = new Dialog(context, R.style.translucent_dialog);
		dialog.setContentView(R.layout.dialog_choose_duration);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		initDurationWheel();
		initDurationConfirmButton();
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * 时长范围为2到8小时
	 */
	private void initDurationWheel(){
		durationWheelView = (WheelView) dialog.getWindow().findViewById(R.id.duration_dialog_wheelview);
		durationWheelView.setAdapter(new NumericWheelAdapter(DURATION_MIN, DURATION_MAX));
		// Because the wheel is cyclic, scrolling past 8 wraps back to 2.
		durationWheelView.setCyclic(true); //此处为true,如果还想有精细化的需求(如半小时),请自定制ArrayWheelAdapter
	}
	
	/**
	 * 确定时长,同时换算为秒
	 */
	private void initDurationConfirmButton(){
		Button confirmButton = (Button) dialog.getWindow().findViewById(R.id.duration_dialog_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The chosen hours are stored both ways. For example, 5 shows "5" and saves 5 ×
				// 3600 = 18000 seconds.
				int hour = Integer.parseInt(durationWheelView.getAdapter().getItem(durationWheelView.getCurrentItem()));
				durationTextView.setText(String.valueOf(hour));
				durationInHour = hour;
				durationInSecond = hour * HOUR_IN_SEC;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 人数初始为2,最多到2000
	 */
	private void setPnumDialog(){
		dialog = new Dialog(context, R.style.translucent_dialog);
		dialog.setContentView(R.layout.dialog_choose_pnum);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		initPnumWheel();
		initPnumConfirmButton();
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	private void initPnumWheel(){
		pnumWheelView = (WheelView) dialog.getWindow().findViewById(R.id.pnum_dialog_wheelview);
		pnumWheelView.setAdapter(new NumericWheelAdapter(PEOPLE_NUM_MIN, PEOPLE_NUM_MAX));
		// The wheel holds 2 to 2000 and is cyclic, so 2000 wraps to 2.
		pnumWheelView.setCyclic(true);
	}
	
	private void initPnumConfirmButton(){
		Button confirmButton = (Button) dialog.getWindow().findViewById(R.id.pnum_dialog_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The chosen number replaces multiPeopleNum and the shown text. It reaches the
				// activity only through saveOtherInfo.
				int pnum = Integer.parseInt(pnumWheelView.getAdapter().getItem(pnumWheelView.getCurrentItem()));
				pnumTextView.setText(String.valueOf(pnum));
				multiPeopleNum = pnum;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 启动浏览大图Activity
	 * @param position 当前点击图片的position
	 */
	private void startPhotosPagerActivity(int position){
		List<String> photoUrlsList = infoPickerPhotosAdatper.getPhotoUrlList();
		List<String> photoUrlListWithoutBtn = new ArrayList<String>();
		photoUrlListWithoutBtn.addAll(photoUrlsList);
		// The adapter's URL list ends with the add-button entry. Dropping that entry lines up the
		// remaining indexes with the tapped position.
		photoUrlListWithoutBtn.remove(photoUrlListWithoutBtn.size()-1); //去掉最后一张
		String[] photoUrls = photoUrlListWithoutBtn.toArray(new String[photoUrlListWithoutBtn.size()]);
		Intent intent = new Intent(InfoPickerPage.this, ChooseImagePagerActivity.class);
		intent.putExtra("condition", 73);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", photoUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		InfoPickerPage.this.startActivity(intent);
	}

	private class CheckConflictTask extends AsyncTask<Long, Void, Integer>{
		int resultTemp;
		@Override
		protected Integer doInBackground(Long... params) {
			// Milliseconds become whole seconds, truncated and cast to int. For example, 90,500 ms
			// becomes 90.
			startTime = (int)(params[0]/1000);
			WebServiceUtil wsu = new WebServiceUtil(context);
			return wsu.checkConflict(user.getUid(), startTime, 0);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			resultTemp = result;
			// The local check runs after the server answer and can override it. An otherwise
			// successful result then ends in the last toast.
			checkCurrentConflict();
			if(resultTemp == WebServiceUtil.SUCCESS){
				saveOtherInfo();
				PublishActivityTask publishActivityTask = new PublishActivityTask();
				publishActivityTask.execute();
			} else if(resultTemp == 32771) {
				Toast.makeText(context, "您在本时间段已经有活动了", Toast.LENGTH_SHORT).show();
				abFunctionTextView.setVisibility(View.VISIBLE);
				abProgressBar.setVisibility(View.GONE);
			} else {
				Toast.makeText(context, "请选择更远的时间", Toast.LENGTH_SHORT).show();
				abFunctionTextView.setVisibility(View.VISIBLE);
				abProgressBar.setVisibility(View.GONE);
			}
		}
		
		private void checkCurrentConflict(){
			int startHour = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
			int startMins = startTimeCalendar.get(Calendar.MINUTE);
			int currentHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
			int currentMins = currentTimeCalendar.get(Calendar.MINUTE);
			// Only hour and minute are compared, not the day. The current time used is whatever
			// currentTimeCalendar last held.
			if(startHour == currentHour && startMins == currentMins){
				resultTemp = 32774;
			} 
		}
		
	}
	
	private void saveOtherInfo(){
		publishingActivity.setName(activityName);
		//condition为71时从图标控件获得
		if(condition == 71){
			// With condition 71, the icon is taken from the bitmap the icon view currently shows.
			// This replaces any value left by a crop.
			SerializePicturesUtil serializePicturesUtil = new SerializePicturesUtil();
			Bitmap bitmap = ((BitmapDrawable)iconImageView.getDrawable()).getBitmap();
			byte[] logoBuffer = null;
			try {
				logoBuffer = serializePicturesUtil.getByteArrayFromBitMap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			customBase64String = Base64.encode(logoBuffer); //带出携带的图标
		}
		//图标
		publishingActivity.setCustomBase64String(customBase64String);
		//开始时间和持续时间
		publishingActivity.setStartTime(startTime);
		publishingActivity.setDuration(durationInSecond);
		//设置活动人数
		publishingActivity.setPreNumber(multiPeopleNum);
		//设置场所，电话等信息
		if(publishPoi != null){
			publishingActivity.setShopName(publishPoi.getPoiName());
			publishingActivity.setShoptel(publishPoi.getPoiTelephoneNo());
			publishingActivity.setAddress(publishPoi.getPoiAddress());
			publishingActivity.setCity(publishPoi.getPoiCity());
			// The place gives coordinates in millionths of a degree, and MapCoordinateUtil
			// converts them. For example, 39915000 becomes 39.915.
			double latitude = publishPoi.getPoiGeoPoint().getLatitudeE6()/(double)1000000;
			double longitude = publishPoi.getPoiGeoPoint().getLongitudeE6()/(double)1000000;
			double latitudeFix = MapCoordinateUtil.getGoogleLatitude(latitude);
			double longitudeFix = MapCoordinateUtil.getGoogleLongitute(longitude);
			publishingActivity.setLatitude(latitudeFix);
			publishingActivity.setLongitude(longitudeFix);
		}
		//http开头的为已有图片的URL，其他为新图片的Base64字符
		List<String> allPhotos = InfoPickerPhotosAdatper.getAllPhotos();
		List<String> oldPhotoUrlsList = new ArrayList<String>();
		List<String> newPhotoBase64sList = new ArrayList<String>();
		for(int i=0; i<allPhotos.size(); i++){
			String photoString = allPhotos.get(i);
			boolean isNetPhoto = photoString.startsWith("http");
			if(isNetPhoto){
				oldPhotoUrlsList.add(photoString);
			} else {
				newPhotoBase64sList.add(photoString);
			}
		}
		StringBuffer oldPhotoUrls = new StringBuffer("");
		// The kept URLs are joined with commas and no trailing comma. For example, [a, b, c] gives
		// "a,b,c", and an empty list gives "".
		for(int j=0; j<oldPhotoUrlsList.size(); j++){
			if(oldPhotoUrlsList.size()-1 == j){
				oldPhotoUrls.append(oldPhotoUrlsList.get(j));
			} else {
				oldPhotoUrls.append(oldPhotoUrlsList.get(j) + ",");
			}
		}
		publishingActivity.setCreateUserPhotos(oldPhotoUrls.toString()); //旧图携带
		publishingActivity.setNewActivityPhotosList(newPhotoBase64sList); //新图Base64
				
		//电话
		String telphone = telEditText.getText().toString();
		publishingActivity.setTelphone(telphone);
		//介绍
		publishingActivity.setIntroduce(introduce);
	}
	
	
	
	/*
	 * 选图时取得当前Uri并且保存起来,如果操作成功则显示
	 */
	//当前选取图片的Uri
	private Uri photoUri = null;
	//当前选取图片的UriString
	private String photoUriString = "";
	//拍照图片的UriString
	private String photoUriStringfromSD = "";
	
	private void setActivityName(){
		// This sets the field from the stored name and writes that name into the edit box. The
		// name typed later is read again when publishing.
		activityName = publishingActivity.getName();
		nameEditText.setText(activityName);
		activityName = publishingActivity.getName();
	}
	
	/**
	 * 显示图标:有自定义图标则使用自定义图标，否则使用系统分配的图标
	 */
	private void setActivityCategory(){
		// A non-empty custom picture URL takes priority. Otherwise the icon URL is used, even when
		// it is null or empty.
		String customPicUrl = publishingActivity.getCustomPicUrl();
		if (customPicUrl != null && !(customPicUrl.equals(""))){
			imageLoader.displayImage(customPicUrl, iconImageView, options);
		} else {
			String iconUrl = publishingActivity.getIconUrl();
			imageLoader.displayImage(iconUrl, iconImageView, options);
		}
	}
	
	private void setActivityIntro(){
		if(condition == 71){
			// Only condition 71 restores these values. The duration is shown in whole hours, so
			// 9000 seconds shows "2" but still saves 9000 until the dialog is used.
			telEditText.setText(publishingActivity.getTelphone());
			introEditText.setText(publishingActivity.getIntroduce());
			durationInSecond = publishingActivity.getDuration();
			durationInHour = durationInSecond / HOUR_IN_SEC;
			durationTextView.setText(String.valueOf(durationInHour));
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Focus goes to the photo grid before the result is handled, so no edit box keeps focus
		// when the page returns.
		photosGridView.setFocusable(true);
		photosGridView.setFocusableInTouchMode(true);
		photosGridView.requestFocus();
		// Any result other than RESULT_OK, including a cancel, shows the "not read" toast and
		// stops.
		if(resultCode != RESULT_OK){
			Toast.makeText(InfoPickerPage.this, "未读取图片", Toast.LENGTH_SHORT).show();
		} else {
			//将getData函数的返回值存储到Uri对象里
			if (requestCode == 1000) {
				// Request 1000 carries a content URI. Request 1001 reads the file from
				// PicFromMediaUtil. In both cases operationCode sends the image either to the crop
				// step for the icon or to the photo grid.
				photoUri = data.getData();
				if(OPERATION_GAMEICON == operationCode){
					picFromMediaUtil.performCrop(photoUri); //更新iconImageView见后续代码
				} else {
					photoUriString = photoUri.toString();
					SetActivityPhotosTask setActivityPhotosTask = new SetActivityPhotosTask();
					setActivityPhotosTask.execute(requestCode);
				}
			}
			//新拍照文件
			if (requestCode == 1001) {
				File file = PicFromMediaUtil.getFile();
				if(OPERATION_GAMEICON == operationCode){
					picFromMediaUtil.performCrop(Uri.fromFile(file)); //更新iconImageView见后续代码
				} else {
					photoUriStringfromSD = "file://" + file.toString();
					SetActivityPhotosTask setActivityPhotosTask = new SetActivityPhotosTask();
					setActivityPhotosTask.execute(requestCode);
				}
			}
			//剪切返回的bitmap并设置
			if (requestCode == 1002) {
				File file = PicFromMediaUtil.getFile();
				// If the crop wrote no file, the returned "data" bitmap is saved to that file as
				// PNG, so the display and Base64 steps below can read from the file.
				if (!file.exists()) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// 剪切结果未写入文件时保存返回的bitmap
						Bitmap bmp = extras.getParcelable("data");
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file);
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (fos != null) {
									fos.flush();
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				String PhotoUriStringfromSD = "file://" + file.toString();//转换图片uri路径  
				imageLoader.displayImage(PhotoUriStringfromSD, iconImageView, options);
				SerializePicturesUtil uploadPicturesUtil = new SerializePicturesUtil();
				byte[] bitmapBuffer = uploadPicturesUtil.getByteArrayByFile(file);
				// For any condition, this is the icon that saveOtherInfo sends. With condition 71
				// it is re-encoded from iconImageView instead. A file that could not be written is
				// not read, and the icon picked before stays.
				if (bitmapBuffer != null) {
					customBase64String = Base64.encode(bitmapBuffer);
				}
			}
		}
	}
	
	private class SetActivityPhotosTask extends AsyncTask<Integer, Void, Void>{
		int photoFrom = 0;
		String bitmapString = null;
		@Override
		protected Void doInBackground(Integer... params) {
			// This runs off the UI thread. onPostExecute puts the Base64 string into the static
			// shared list that saveOtherInfo splits, and the display URI into the grid adapter.
			photoFrom = params[0];
			SerializePicturesUtil uploadPicturesUtil = new SerializePicturesUtil();
			byte[] bitmapBuffer = null;
			// The request code decides the source: 1000 reads the stored URI through the content
			// resolver, and 1001 reads the file.
			if(photoFrom == 1000){
				ContentResolver cr = context.getContentResolver();
				bitmapBuffer = uploadPicturesUtil.getByteArrayByUri(photoUri, cr);
			} else if (photoFrom == 1001){
				File file = PicFromMediaUtil.getFile();
				bitmapBuffer = uploadPicturesUtil.getByteArrayByFile(file);
			}
			// The encoded bytes are kept for onPostExecute, which runs on the UI thread.
			bitmapString = Base64.encode(bitmapBuffer);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The Base64 string goes into the static list that saveOtherInfo splits, and the URI
			// is shown in the grid.
			InfoPickerPhotosAdatper.getAllPhotos().add(bitmapString);
			if (photoFrom == 1000){
				showPhoto(photoUriString);
			} else if (photoFrom == 1001) {
				showPhoto(photoUriStringfromSD);
			}
		}
	}
	
	private void showPhoto(String url){
		// The adapter keeps its add button last, and showPhoto refreshes the grid.
		infoPickerPhotosAdatper.addPicToList(url);
		infoPickerPhotosAdatper.notifyDataSetChanged();
	}
	
	/**
	 * 获取服务器时间,失败时使用本机时间,之后初始化页面
	 */
	private class GetServerTimeTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			WebServiceUtil wsu = new WebServiceUtil(context);
			return wsu.getCurrentTime();
		}
		@Override
		protected void onPostExecute(String result) {
			// A null answer falls back to the device clock. Otherwise the server's seconds become
			// milliseconds, so "1000" gives 1,000,000 ms.
			if(result == null){
				currentTime = System.currentTimeMillis();
			} else {
				// The views are built only now, so the time widgets start from currentTime.
				currentTime = 1000l * Long.parseLong(result);
			}
			initGamePickerPageView();
		}
	}
	
	/*点击EditText以外的区域时隐藏软键盘*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch of a gesture is checked, and the event is always passed on.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if(shouldBeHiden(view, ev)){
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/** 判断是否隐藏键盘 */
	private boolean shouldBeHiden(View view, MotionEvent event) {
		if(view != null && (view instanceof EditText)){
			int[] location = {0,0};
			view.getLocationInWindow(location);
			int top = location[1];
			int bottom = top + view.getHeight();
			// Only the vertical position is compared, so a touch beside the focused field on the
			// same row keeps the keyboard open. For example, with top 200 and height 50, a touch
			// at y 300 hides the keyboard.
			return event.getY() > bottom || event.getY() < top;
		}
		return false;
	}
	
	/*发布活动*/
	private class PublishActivityTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil wsu = new WebServiceUtil(context);
			// The call takes no arguments. On success the newly created activity is fetched and
			// stored as the "just" activity, which NotifyParticipantTask reads.
			int result = wsu.publishActivityWithPhotos();
			if(result == WebServiceUtil.SUCCESS){
				Activities.Activity justActivity = wsu.queryJustActivity(EntityTableUtil.getMainUser().getUid());
				EntityTableUtil.setJustActivity(justActivity);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			abFunctionTextView.setVisibility(View.VISIBLE);
			abProgressBar.setVisibility(View.GONE);
			if(result == WebServiceUtil.SUCCESS){
				// On success the shared photo list is cleared, invitations are sent, and the
				// details page opens with condition 68 and position -1. On failure the form stays
				// as it is.
				InfoPickerPhotosAdatper.clearAllPhotos();
				inviteOthers();
				Intent intent = new Intent(context, ActivityDetailsPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("condition", 68);
				bundle.putInt("position", -1);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "发布失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * 发布成功后邀请周围的人和好友,未连接时只进行重连
		 */
		private void inviteOthers(){
			final XMPPConnection connection = XmppTool.getConnection();
			//重连
			if (!connection.isConnected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							connection.connect();
						} catch (XMPPException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				NotifyParticipantTask notifyParticipantTask = new NotifyParticipantTask();
				notifyParticipantTask.execute();
			}
		}
	}
	
	public class NotifyParticipantTask extends AsyncTask<Void, Void, Integer>{
		Activities.Activity activity = null;
		MessageBoxUtil messageBoxUtil = null;
		List<String> bufferList = null;
		@Override
		protected void onPreExecute() {
			// Friend ids come first, then surrounding ids, built on the UI thread. An id that
			// appears in both lists is messaged twice.
			bufferList = new ArrayList<String>();
			if(EntityTableUtil.getMyFriendParticipantIdsList() != null){
				bufferList.addAll(EntityTableUtil.getMyFriendParticipantIdsList());
			}
			if(EntityTableUtil.getSurroundingParticipantIdsList() != null){
				bufferList.addAll(EntityTableUtil.getSurroundingParticipantIdsList());
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// The task returns EMPTY when no one was picked and FAILED when no just-published
			// activity is stored. No onPostExecute reads the result.
			if(bufferList.size() == 0){
				return WebServiceUtil.EMPTY;
			} else {
				messageBoxUtil = new MessageBoxUtil(context);
				activity = EntityTableUtil.getJustActivity();
				if(activity != null){
					for(int i=0; i<bufferList.size(); i++){
						// Each recipient gets an XMPP message with the invite marker and the
						// activity id. It also gets a push naming the sender and the activity.
						String msgContent = "[-invite_activity-]" + activity.getId();
						String talkUid = bufferList.get(i);
						messageBoxUtil.sendMessageToSomeone(msgContent, talkUid, null);
						
						//push
						PushMessageUtil pushMessageUtil = new PushMessageUtil(context);
						String mainUserName = EntityTableUtil.getMainUser().getUname();
						String activityName = activity.getName();
						String pushMsg = mainUserName + ":我发布了一个" + activityName + ",有兴趣的话请申请参与哦！";
						pushMessageUtil.pushMessage(talkUid, pushMsg);
					}
					return WebServiceUtil.SUCCESS;
				} else {
					return WebServiceUtil.FAILED;
				}
			}
		}
	}

}
