/*
 * Lets the user edit an existing activity taken from EntityTableUtil: name, telephone,
 * introduction, logo picture, participant count, start date and time, duration and address.
 * onCreate sets up the action bar, the image loader and a Poi built from the stored activity, then
 * starts GetServerTimeTask; the form views are bound only when that task finishes, so the time
 * pickers always work from currentTime. The action bar button checks the fields in a fixed order,
 * and checkCurrentConflict then starts ChangeActivityInfoTask, which sends the edits, uploads a
 * new logo if one was picked, re-queries the activity and opens ActivityDetailsPage. Dialogs,
 * activity results and onResume write shared fields (startTimeCalendar, multiPeopleNum,
 * publishPoi, customBase64String) that are read when the edits are submitted.
 */
package so.zudui.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.kobjects.base64.Base64;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.baidumap.entity.Poi;
import so.zudui.base.SpecialBaseActivity;
import so.zudui.entity.Activities;
import so.zudui.launch.activity.R;
import so.zudui.scrollwheel.ArrayWheelAdapter;
import so.zudui.scrollwheel.NumericWheelAdapter;
import so.zudui.scrollwheel.OnWheelChangedListener;
import so.zudui.scrollwheel.WheelView;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.MapCoordinateUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.util.RegexUtil;
import so.zudui.util.SerializePicturesUtil;
import so.zudui.util.TimeUtil;
import so.zudui.webservice.WebServiceUtil;

public class ChangeActivityInfoPage extends SpecialBaseActivity{
	private Context context = null;
	private PicFromMediaUtil picFromMediaUtil = null;
	/**
	 * The activity being edited. Its id, creator uid and original values are read both when the
	 * form is filled and when the edits are submitted.
	 */
	private Activities.Activity activityContainsDetails = null;
	
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;
	private ProgressBar abProgressBar = null;
	
	private EditText nameEditText = null;
	private ImageView iconImageView =null;
	private TextView dateTextView = null;
	private TextView timeTextView = null;
	
	private TextView durationTextView = null;//活动时长
	private Dialog dialog = null;
	private WheelView dateScaleView = null;//天数滚轮
	private WheelView hoursView = null;
	private WheelView minsView = null;
	private WheelView durationWheelView = null;//活动时长滚轮

	/**
	 * For today (dateIndex 0) this is the current hour plus one, so at 23:xx it becomes 24, which
	 * is above maxHour.
	 */
	private int minHour = 0;//当前最小小时数
	private int maxHour = 0;//当前最大小时数
	private String[] mins = new String[]{"00","30"};//用于与30分相比较的分钟数
	/*用于取第一天的时候的分钟数*/
	private String[] specMins = new String[]{"30"};
	/**
	 * Starts as the activity's stored start time. The time dialog's confirm button overwrites it,
	 * and checkCurrentConflict turns it into seconds for the server.
	 */
	private Calendar startTimeCalendar = Calendar.getInstance();//设置开始时间的对象
	private Calendar currentTimeCalendar = Calendar.getInstance();//设置当前时间的对象
	/**
	 * Stays 0 until GetServerTimeTask finishes. The date and time views get their listeners only
	 * after that, so the pickers cannot be opened before it is set.
	 */
	private long currentTime = 0;//当前时间距离1970年1月1日零时的毫秒数
	/**
	 * Index into weekdaysInArray, where 0 is today: setMinAndMaxHour uses the current hour for
	 * index 0, and the confirm button adds i days for index i.
	 */
	private int dateIndex = 0;//日期的索引

	private static final int HOUR_IN_SEC = 3600;//一个小时中所含有的秒数
	private static final int DURATION_MIN = 2;//活动时长的最小时间，2小时
	private static final int DURATION_MAX = 8;//活动时长的最大时间，8小时
	private int durationInHour = 2;
	private int durationInSecond = HOUR_IN_SEC * 2;
	
	private RelativeLayout pnumArea = null;
	private TextView pnumTextView =null;
	private WheelView pnumWheelView = null;
	private static final int PEOPLE_NUM_MIN = 2;//参加人数的最小数目
	private static final int PEOPLE_NUM_MAX = 2000;//参加人数的最大数目
	/**
	 * initVariable replaces this with the activity's preNumber. It is sent as preNumber on submit.
	 */
	private int multiPeopleNum = 2;//参加活动的人数，默认为2
	
	private EditText addressEditText = null;
	private ImageView addressImageView = null;
	/**
	 * Source of the shop name, address and coordinates that get submitted. It is built in
	 * initVariable and may be replaced in onResume.
	 */
	private Poi publishPoi = null;
	private EditText telEditText = null;
	private EditText introEditText = null;
	/**
	 * Stays null until a cropped picture has been read in onActivityResult. Once it is non-null,
	 * ChangeActivityInfoTask also uploads a new logo.
	 */
	private String customBase64String;
	/**
	 * The custom picture URL, or the icon URL when that is null or empty. It is both displayed and
	 * passed to changeActivityLogo.
	 */
	private String logoUrl;
	
    private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader =  null; //获取ImageLoader的实例
	private DisplayImageOptions options = null; //图片显示选项
	private List<String> weekdays = null;
	private String[] weekdaysInArray = null;
	private Uri photoUri=null;
	/**
	 * Start time in seconds since the epoch, set by checkCurrentConflict just before
	 * ChangeActivityInfoTask runs.
	 */
	private int startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_activity_info_page);
		//初始化操作栏
		initActionBar();
		//初始化图片加载器
		initImageLoader();
		//初始化变量和控件
		initVariable();
		// initChangeActivityInfoPageView runs in this task's onPostExecute, so every form view is
		// still null until the server time arrives.
		new GetServerTimeTask().execute();
	}
	
	@Override
	protected void onResume() {
		// Replaces the Poi built in initVariable with an address Poi picked on LocationPickerPage
		// since this page opened (initVariable clears the stored one).
		if(EntityTableUtil.getPublishAddressPoi() != null){
			this.publishPoi = EntityTableUtil.getPublishAddressPoi();
		}
		// On the first start, onResume can run before GetServerTimeTask has bound the views, when
		// addressEditText is still null.
		if(this.publishPoi != null && this.addressEditText != null){
			this.addressEditText.setText(publishPoi.getPoiAddress());
		}
		super.onResume();
		MobclickAgent.onPageStart("ChangeActivityInfoPage"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangeActivityInfoPage"); 
		MobclickAgent.onPause(this);
	}
	
	private void initImageLoader(){
		imageLoaderUtil = new ImageLoaderUtil(this);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	
	private void initVariable() {
		context = ChangeActivityInfoPage.this;
		picFromMediaUtil = new PicFromMediaUtil(context, null);
		// The getters below are called right away, so a stored activity must be present when the
		// page opens.
		activityContainsDetails = EntityTableUtil.getActivityContainsDetails();
		
		this.multiPeopleNum = activityContainsDetails.getPreNumber();
		// The server stores seconds. Multiplying by 1000L keeps the arithmetic in long:
		// 1,400,000,000 s × 1000 is about 1.4e12, which is beyond the int range.
		startTimeCalendar.setTimeInMillis(1000L * activityContainsDetails.getStartTime());
		this.logoUrl = activityContainsDetails.getCustomPicUrl();
		if(logoUrl == null || logoUrl.equals("")){
			logoUrl = activityContainsDetails.getIconUrl();
		}
		publishPoi = new Poi();
		publishPoi.setPoiAddress(activityContainsDetails.getAddress());
		publishPoi.setPoiCity(activityContainsDetails.getCity());
		publishPoi.setPoiName(activityContainsDetails.getShopName());
		publishPoi.setPoiTelephoneNo(activityContainsDetails.getShoptel());
		
		// The stored coordinates go through MapCoordinateUtil's Baidu helpers and are then scaled
		// to whole microdegrees for GeoPoint, e.g. 39.915 becomes 39,915,000. The int cast
		// truncates toward zero. ChangeActivityInfoTask.onPreExecute undoes this scaling.
		final double latitudeFix = MapCoordinateUtil.
				getBaiduLatitude(activityContainsDetails.getLatitude());
		final double longitudeFix = MapCoordinateUtil.
				getBaiduLongitute(activityContainsDetails.getLongitude());
		int latitudeE6 = (int)(latitudeFix * (1E6));
		int longitudeE6 = (int)(longitudeFix * (1E6));
		GeoPoint point = new GeoPoint(latitudeE6, longitudeE6);
		this.publishPoi.setPoiGeoPoint(point);
		EntityTableUtil.setPublishAddressPoi(null);
	}

	/**
	 * 
	 *用于初始化操作栏
	 */
	private void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_publish, null);
		// Alpha 245 of 255 gives an almost opaque white bar.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		this.abBackImageView = (ImageView)actionBarView.findViewById(R.id.actionbar_back);
		this.abTitleTextView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(getResources().getString(R.string.text_title_change_activity_info_page));
		abFunctionTextView = (TextView)actionBarView.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(getResources().getString(R.string.text_change_activity_info));
		abProgressBar = (ProgressBar)actionBarView.findViewById(R.id.actionbar_progressbar);
		
		// Going back discards every edit; nothing is sent.
		abBackImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		/*功能按钮的监听*/
		abFunctionTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				abFunctionTextView.setVisibility(View.GONE);
				abProgressBar.setVisibility(View.VISIBLE);
				String name = nameEditText.getText().toString();
				if(!name.equals("") && name != null){
					String address = addressEditText.getText().toString();
					if(address != null && !address.equals("") && publishPoi != null){
						String telNumber = telEditText.getText().toString();
						if(telNumber != null && !telNumber.equals("")){
							boolean isRightTel = RegexUtil.checkTelNumber(telNumber);
							if(!isRightTel){
								String msg = context.getResources().
										getString(R.string.text_enter_correct_tel);
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								abFunctionTextView.setVisibility(View.VISIBLE);
								abProgressBar.setVisibility(View.GONE);
							}else{
								String introduce = introEditText.getText().toString();
								if(introduce != null && !introduce.equals("")){
									// Milliseconds; checkCurrentConflict converts them to seconds.
									long startTime = startTimeCalendar.getTimeInMillis();
                                    checkCurrentConflict(startTime);
								}else{
									String msg = context.getResources().
											getString(R.string.text_enter_correct_intro);
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									abFunctionTextView.setVisibility(View.VISIBLE);
									abProgressBar.setVisibility(View.GONE);
								}
							}
						}else{
							String msg = context.getResources().
									getString(R.string.text_enter_tel);
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							abFunctionTextView.setVisibility(View.VISIBLE);
							abProgressBar.setVisibility(View.GONE);
						}
					}else{
						String msg = context.getResources().
								getString(R.string.text_enter_correct_addr);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						abFunctionTextView.setVisibility(View.VISIBLE);
						abProgressBar.setVisibility(View.GONE);
					}
				}else{
					String msg = context.getResources().
							getString(R.string.text_enter_correct_activity_name);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					abFunctionTextView.setVisibility(View.VISIBLE);
					abProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	
	/**
	 * 初始化更改活动信息页面的控件
	 */
	private void initChangeActivityInfoPageView(){
		// Called only from GetServerTimeTask.onPostExecute. It binds the form and fills it with
		// the activity's current values.
		nameEditText = 
				(EditText)findViewById(R.id.change_activity_info_page_edittext_name);
		nameEditText.setText(activityContainsDetails.getName());
		telEditText = (EditText)findViewById(R.id.change_activity_info_page_edittext_tel);
		telEditText.setText(activityContainsDetails.getTelphone());
		this.introEditText = (EditText)findViewById(R.id.change_activity_info_page_edittext_intro);
		this.introEditText.setText(activityContainsDetails.getIntroduce());
		iconImageView = (ImageView)findViewById(R.id.change_activity_info_page_imageview_icon);
		iconImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked, taken or cropped picture comes back through onActivityResult.
				picFromMediaUtil.getPhotosDialog();
			}
		});
		imageLoader.displayImage(logoUrl, iconImageView, options);
		//处理人数问题
		this.pnumTextView = (TextView)findViewById(R.id.change_activity_info_page_textview_pnum);
		// initVariable copies the same preNumber into multiPeopleNum, so the label and the
		// submitted value match until the dialog changes them.
		pnumTextView.setText(""+activityContainsDetails.getPreNumber());
		this.pnumArea = (RelativeLayout)findViewById(R.id.change_activity_info_page_pnum_area);
		this.pnumArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setPnumDialog();
			}
		});
		//处理时间问题
		TimeAndDateListener timeAndDateListener = new TimeAndDateListener();
		dateTextView = (TextView)findViewById(R.id.change_activity_info_page_textview_date);
		// Shows the stored start date, e.g. 5 March appears as 3月5日. timeTextView keeps its layout
		// text until the time dialog is confirmed.
		dateTextView.setText(new SimpleDateFormat("M月d日").format(startTimeCalendar.getTime()));
		dateTextView.setOnClickListener(timeAndDateListener);
		timeTextView = (TextView)findViewById(R.id.change_activity_info_page_textview_time);
		timeTextView.setOnClickListener(timeAndDateListener);
		durationTextView = (TextView)findViewById(R.id.change_activity_info_page_textview_duration);
		// Always starts at "2", matching durationInHour's default, not at a value from the
		// activity.
		durationTextView.setText("2");
		durationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDurationDialog();
			}
		});
		
		addressEditText = (EditText)findViewById(R.id.change_activity_info_page_edittext_address);
		addressEditText.setText(activityContainsDetails.getAddress());
		addressImageView = (ImageView)findViewById(R.id.change_activity_info_page_imageview_address);
		addressImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// NO_HISTORY keeps the picker out of the back stack. The chosen Poi comes back
				// through EntityTableUtil and onResume.
				Intent intent = new Intent(context, LocationPickerPage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
			}
		});
	}
	

	/**
	 * 设置时间选择器的对话框
	 */
	private void setDigitalClock() {
		// Each opening builds a fresh date wheel. dateIndex is reset so the hour and minute wheels
		// built here use today's bounds. setMinAndMaxHour must run before initHoursView because
		// the hour adapter reads minHour and maxHour.
		this.dateIndex = 0;
		dialog = new Dialog(context,R.style.translucent_dialog);
		dialog.setContentView(R.layout.dialog_choose_time);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		initDateScale();
		setMinAndMaxHour();
		initHoursView();
		initMinsView();
		initTimeConfirmButton();

		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 用于初始化阳历天数选择的滚轮
	 */
	private void initDateScale(){
		dateScaleView =  
				(WheelView) dialog.getWindow().findViewById(R.id.timepicker_dialog_wheelview_date);
		weekdays = TimeUtil.getWeekdays(context);
		weekdaysInArray = weekdays.toArray(new String[weekdays.size()]);
		dateScaleView.setAdapter(new ArrayWheelAdapter<String>(weekdaysInArray));
		dateScaleView.setCyclic(false);
		// On every date change the hour and minute wheels are rebuilt for the new day's bounds.
		dateScaleView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dateIndex = dateScaleView.getCurrentItem();
				setMinAndMaxHour();
				initHoursView();
				initMinsView();
				// If the current minute is past 30, later days offer 00 and 30 while today offers
				// only 30. For example, at 14:45 the earliest choice today is 15:30.
				if(currentTimeCalendar.get(Calendar.MINUTE) > 30){
					if(dateIndex != 0){
						minsView.setAdapter(new ArrayWheelAdapter<String>(mins));
					}else{
						minsView.setAdapter(new ArrayWheelAdapter<String>(specMins));
					}
				}
			}
		});
	}

	/**
	 * 重新设置最小和最大的小时数
	 */
	private void setMinAndMaxHour(){
		switch(this.dateIndex){
		case 0:
			// Reloads currentTimeCalendar from currentTime. The minute checks in the wheels and in
			// checkCurrentConflict read it afterwards. Example: currentTime at 14:45 gives hours
			// 15 to 23.
			currentTimeCalendar.setTimeInMillis(currentTime);
			minHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY) + 1;
			maxHour = 23;
			break;
		default : 
			minHour = 0;
			maxHour = 23;
			break;
		}
	}

	/**
	 * 初始化小时数选择的滚轮
	 */
	private void initHoursView(){
		hoursView = (WheelView) dialog.getWindow().findViewById(R.id.timepicker_dialog_wheelview_hours);
		hoursView.setCyclic(false);
		hoursView.setAdapter(new NumericWheelAdapter(minHour, maxHour));
		hoursView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int index = hoursView.getCurrentItem();
				// Only for today: the first hour item, which is the next hour, allows just :30
				// once the current minute is past 30; later hours allow :00 and :30.
				if(currentTimeCalendar.get(Calendar.MINUTE) > 30 && (dateIndex == 0)){
					if(index != 0){
						minsView.setAdapter(new ArrayWheelAdapter<String>(mins));
					}else{
						minsView.setAdapter(new ArrayWheelAdapter<String>(specMins));
					}
				}
			}
		});
	}

	/**
	 * 初始化分钟数选择的滚轮
	 */
	private void initMinsView(){
		minsView = (WheelView) dialog.getWindow().findViewById(R.id.timepicker_dialog_wheelview_mins);
		minsView.setCyclic(false);
		/* 大于30分 */
		if (currentTimeCalendar.get(Calendar.MINUTE) > 30 && (dateIndex == 0))
			minsView.setAdapter(new ArrayWheelAdapter<String>(specMins));
		else
			minsView.setAdapter(new ArrayWheelAdapter<String>(mins));
	}

	private void initTimeConfirmButton(){
		Button confirmButton = (Button)dialog.getWindow().findViewById(R.id.timepicker_dialog_btn);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This placeholder stays only if dateIndex matches none of the weekday entries.
				dateTextView.setText(R.string.text_time_picker_date1);
				for(int i = 0; i < weekdaysInArray.length; i++){
					if(dateIndex == i){
						// Day i starts from currentTime plus i × 86,400,000 ms, e.g. i = 2 adds
						// 172,800,000. The hour and minute are set below, so the seconds and
						// milliseconds come from currentTime.
						startTimeCalendar.setTimeInMillis(currentTime + 
								(86400000 * i));
						dateTextView.setText(weekdaysInArray[i]);
					}
					
				}
				// The hour falls back to 24, the next day's 00 hour, when the adapter returns null
				// for the current item: at 23:xx today's hour wheel is empty.
				int hour = 24;
				if(hoursView.getAdapter().getItem(hoursView.getCurrentItem()) != null){
					hour = Integer.parseInt(
							hoursView.getAdapter().getItem(hoursView.getCurrentItem()));
				}
				// Example: dateIndex 1 with hour item "9" and minute item "30" gives tomorrow at
				// 09:30.
				int min = Integer.parseInt(
						minsView.getAdapter().getItem(minsView.getCurrentItem()));
				startTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
				startTimeCalendar.set(Calendar.MINUTE, min);
				// The label shows the chosen time as HH:mm, e.g. 09:30.
				String startTime = new SimpleDateFormat("HH:mm").
						format(new Date(startTimeCalendar.getTimeInMillis()));
				timeTextView.setText(startTime);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 设置活动时长的dialog
	 */
	private void setDurationDialog(){
		// Reuses the shared dialog field, so this dialog takes the place of any earlier picker
		// dialog.
		dialog = new Dialog(context,R.style.translucent_dialog);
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
	 * 初始化活动时长的滚轮
	 */
	private void initDurationWheel(){
		durationWheelView =  (WheelView) dialog.
				getWindow().findViewById(R.id.duration_dialog_wheelview);
		// Offers whole hours from 2 to 8. Being cyclic, the wheel wraps from 8 back to 2.
		durationWheelView.setAdapter(new NumericWheelAdapter(DURATION_MIN, DURATION_MAX));
		durationWheelView.setCyclic(true);//循环
	}	

	/**
	 * 初始化控制活动时长的dialog确定按钮
	 */
	private void initDurationConfirmButton(){
		Button confirmButton = (Button)dialog.getWindow().findViewById(R.id.duration_dialog_btn);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reads the selected wheel item as text and parses it to an int, e.g. "5" gives 5
				// hours and 18,000 seconds.
				durationInHour =  Integer.parseInt(
						durationWheelView.getAdapter().getItem(durationWheelView.getCurrentItem()));
				durationTextView.setText(durationInHour + "");
				durationInSecond = durationInHour * HOUR_IN_SEC;
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 *设置控制参加人数的dialog 
	 */
	private void setPnumDialog(){
		dialog = new Dialog(context,R.style.translucent_dialog);
		dialog.setContentView(R.layout.dialog_choose_pnum);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		initPnumWheel();
		initPnumConfirmButton();

		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 初始化参加人数的滚轮
	 */
	private void initPnumWheel(){
		pnumWheelView = (WheelView) dialog.
				getWindow().findViewById(R.id.pnum_dialog_wheelview);
		// Offers 2 to 2000 people on a wheel that wraps around.
		pnumWheelView.setAdapter(new NumericWheelAdapter(PEOPLE_NUM_MIN, PEOPLE_NUM_MAX));
		pnumWheelView.setCyclic(true);//循环
	}	
	
	/**
	 * 初始化控制参加人数的dialog的确定按钮
	 */
	private void initPnumConfirmButton(){
		Button confirmButton = (Button)dialog.getWindow().findViewById(R.id.pnum_dialog_btn);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int pnum =  Integer.parseInt(
						pnumWheelView.getAdapter().getItem(pnumWheelView.getCurrentItem()));
				pnumTextView.setText(pnum + "");
				// This value is what gets submitted; the label alone is never read back.
				multiPeopleNum = pnum;
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 时间监听器
	 */
	private class TimeAndDateListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			setDigitalClock();
		}
	}
	
	/**
	 * 获取服务器时间的异步线程
	 */
	private class GetServerTimeTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.getCurrentTime();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// If the server returns no time, the device clock is used. A server value is in
			// seconds, so it is multiplied by 1000.
			if(result == null){
				currentTime = System.currentTimeMillis();
			}else{
				currentTime =  Long.parseLong(result) * 1000;
			}
			initChangeActivityInfoPageView();
		}
	}
	
	/**
	 * 处理从相册选取、拍照和裁剪图片的结果
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// The album result is sent on to cropping.
			if (requestCode == 1000) {//getPhotoFromAlbum
				photoUri = data.getData(); // 得到图片的全路径
				picFromMediaUtil.performCrop(photoUri);
			}
			// The camera result is read from the file PicFromMediaUtil.getFile returns and is then
			// cropped.
			if (requestCode == 1001) {

			  File file = PicFromMediaUtil.getFile();//得到当前照片的文件
			  picFromMediaUtil.performCrop(Uri.fromFile(file));

			}
			// If the crop result did not write the file, the bitmap in the "data" extra is saved
			// there as PNG. PNG ignores the quality value of 100.
			if (requestCode == 1002) {
			File file = PicFromMediaUtil.getFile();
			if (!file.exists()) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						/* 关闭流 */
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
			String PhotoUriStringfromSD = "file://" + file.toString();
			imageLoader.displayImage(PhotoUriStringfromSD, this.iconImageView, options);
			SerializePicturesUtil uploadPicturesUtil = new SerializePicturesUtil();
			byte[] bitmapBuffer = uploadPicturesUtil.getByteArrayByFile(file);
			// The string set here is what ChangeActivityInfoTask later uploads as the new logo. A
			// file that could not be written is not read, and the logo picked before stays.
			if (bitmapBuffer != null) {
				customBase64String = Base64.encode(bitmapBuffer);
			}
			}
		}else{
			// Any result other than OK, including a cancel, shows this toast.
			Toast.makeText(this,"未读取图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On every touch down, a focused EditText loses the keyboard if the touch is outside it.
		// The event is still passed to super, so the touch reaches its target.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if (shouldBeHiden(view, event)){
				InputMethodManager inputMethodManager = 
						(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 判断是否需要隐藏软键盘：触摸位置在获得焦点的EditText上下范围之外时隐藏
	 * @param view 当前获得焦点的控件
	 * @param event 触摸事件
	 * @return 是否需要隐藏
	 */
	private boolean shouldBeHiden(View view, MotionEvent event){
		// Only the vertical span is compared. Example: a field with top 300 and height 100 keeps
		// the keyboard for touches with y from 300 to 400, including touches beside the field.
		if(view != null && view instanceof EditText){
			int []location = new int[2];
			view.getLocationInWindow(location);
			int top = location[1];
			int bottom = top + view.getHeight();
			if(event.getY() > bottom || event.getY() < top)
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * 检查开始时间是否与当前时间相同，不同则提交更改
	 */
	private void checkCurrentConflict(long startTime){
		// Milliseconds are cast to int seconds for the server.
		this.startTime = (int) (startTime / 1000);
		// Only the hour and minute are compared, so the same clock time on another day is refused
		// too. currentTimeCalendar holds currentTime only after the time dialog has been opened;
		// before that it holds the device time from when the page was created.
		int startHour = this.startTimeCalendar.get(Calendar.HOUR_OF_DAY);
		int startMins = this.startTimeCalendar.get(Calendar.MINUTE);
		
		int currentHour = this.currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
		int currentMins = this.currentTimeCalendar.get(Calendar.MINUTE);
		
		if((startHour == currentHour && startMins == currentMins)){
			Toast.makeText(this.context, "请选择更远的时间", Toast.LENGTH_SHORT).show();
			abFunctionTextView.setVisibility(View.VISIBLE);
			abProgressBar.setVisibility(View.GONE);
		}else if(publishPoi != null){
			new ChangeActivityInfoTask().execute();
		}
	}

	/**
	 * 更改活动信息的异步线程
	 */
	private class ChangeActivityInfoTask extends AsyncTask<Void, Void, Integer>{
		/**
		 * These fields are a snapshot taken on the UI thread in onPreExecute, so doInBackground
		 * never touches the views.
		 */
		private int activityId = 0;

		private String activityName;
		private String telphone;
		private String introduce;
		private String shopName;
		private String address;
		private int preNumber;
		private double latitude;
		private double longitude;
		
		@Override
		protected void onPreExecute() {
                this.activityId = activityContainsDetails.getId();
				this.activityName = nameEditText.getText().toString();
				this.telphone = telEditText.getText().toString();
				this.introduce = introEditText.getText().toString();
		        this.shopName = publishPoi.getPoiName();
		        this.address = publishPoi.getPoiAddress();
				this.preNumber = multiPeopleNum;
				
		        // Reverses initVariable's scaling, e.g. 39,915,000 becomes 39.915, and then
		        // applies MapCoordinateUtil's Google helpers.
		        double latitudeTemp = publishPoi.
		        		getPoiGeoPoint().getLatitudeE6() / 1E6;
		        double longitudeTemp = publishPoi.
		        		getPoiGeoPoint().getLongitudeE6() / 1E6;
				this.latitude = MapCoordinateUtil.
		        		getGoogleLatitude(latitudeTemp);
				this.longitude = MapCoordinateUtil.
		        		getGoogleLongitute(longitudeTemp);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			int result = webServiceUtil.changeActivityInfo(activityId, activityName, 
					shopName, telphone, introduce, address, preNumber, longitude, 
					latitude, startTime);
			  // The logo upload runs after the info change. Its result is not checked, so only the
			  // info result decides success.
			  if(customBase64String != null){
			      String uid = activityContainsDetails.getCreateUserUid();
			      webServiceUtil.changeActivityLogo(this.activityId, 
							  uid, logoUrl, customBase64String);
			  }
			if(result == WebServiceUtil.SUCCESS){
				//成功的话重新查询并保存活动信息
				Activities.Activity activity = webServiceUtil.queryActivityByID(activityContainsDetails.getId());
				EntityTableUtil.setJustActivity(activity);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The button comes back on both success and failure.
			abFunctionTextView.setVisibility(View.VISIBLE);
			abProgressBar.setVisibility(View.GONE);
			
			if(result == WebServiceUtil.SUCCESS){
				Intent intent = new Intent(context, ActivityDetailsPage.class);
				// With CLEAR_TOP, an ActivityDetailsPage already in the task is brought forward
				// and the activities above it, this page included, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("condition", 68);
				bundle.putInt("position", -1);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}else{
				Toast.makeText(context, "更新失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
