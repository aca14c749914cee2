/*
 * Lets the user write a message-board post, attach photos and upload it. A grid tap on the last
 * cell opens PicFromMediaUtil's photo dialog, and the result arrives in onActivityResult.
 * SetLeaveMsgPhotosTask then reads the image bytes off the main thread and appends their Base64
 * text to the adapter's static photo list, after which the URI string is added to the grid. The
 * confirm button runs PublishLeaveMsgTask, which packs the text, the main user's location and
 * city, and that same static list into a LeaveMessage. It hands that message to EntityTableUtil
 * before calling the web service, and closes the page on success.
 */
package so.zudui.messageboard;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

import so.zudui.base.SpecialBaseActivity;
import so.zudui.constants.DetailConditions;
import so.zudui.entity.LeaveMessages;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.publish.ChooseImagePagerActivity;
import so.zudui.publish.PublishLeaveMsgPhotosAdatper;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.util.SerializePicturesUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * 发布留言page
 * */

public class PublishLeaveMsgPage extends SpecialBaseActivity{

	private Context context = null;
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;
	private EditText contentEditText = null;
	private PicFromMediaUtil picFromMediaUtil = null;
	private GridView photosGridView = null;
	private PublishLeaveMsgPhotosAdatper publishLeaveMsgPhotosAdatper = null;
	/**
	 * URI of the latest gallery pick; set on the main thread in onActivityResult and read later by
	 * SetLeaveMsgPhotosTask in the background.
	 */
	private Uri photoUri = null;
	/**
	 * String form of photoUri, handed to the grid once the bytes for that photo have been
	 * appended.
	 */
	private String photoUriString = "";
	private String photoUriStringfromSD = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_leave_msg_page);
		initVariable();
		initActionBar();
		initPublishLeaveMsgPageView();
	}

	private void initVariable(){
		context = this;
		picFromMediaUtil = new PicFromMediaUtil(context, null);
	}

	private void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
		// Near-opaque white: alpha 245 out of 255.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(getResources().getString(R.string.title_publish_leave_msg));
		abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(getResources().getString(R.string.text_btn_confirm));
		abBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		abFunctionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The text is trimmed first, so input made only of spaces or newlines counts as
				// empty and no upload starts.
				if("".equals(contentEditText.getText().toString().trim())){
					Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// A fresh task per click, since an AsyncTask instance can run only once.
					new PublishLeaveMsgTask().execute();
				}
				
				
			}
		});

	}

	private void initPublishLeaveMsgPageView(){
		setTitle(getResources().getString(R.string.title_publish_leave_msg));
		contentEditText = (EditText) findViewById(R.id.publish_leave_msg_page_edittext_content);
		photosGridView = (GridView) findViewById(R.id.publish_leave_msg_page_gridview_photos);
		publishLeaveMsgPhotosAdatper = new PublishLeaveMsgPhotosAdatper(context);
		photosGridView.setAdapter(publishLeaveMsgPhotosAdatper);
		photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last grid cell acts as the add button. With two photos getCount is 3, so
				// position 2 opens the photo dialog, while positions 0 and 1 open the viewer at
				// that photo.
				if(position == publishLeaveMsgPhotosAdatper.getCount() - 1 ){
					picFromMediaUtil.getPhotosDialog();
				}else{
					startPhotosPagerActivity(position);
				}

			}
		});
	}

	/**点击上传图*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Focus moves to the grid before the result is handled, taking it away from the text box.
		photosGridView.setFocusable(true);
		photosGridView.setFocusableInTouchMode(true);
		photosGridView.requestFocus();

		// A cancelled or failed pick only shows a toast; no task runs and the lists stay
		// unchanged.
		if(resultCode != RESULT_OK){
			Toast.makeText(this, "未读取照片", Toast.LENGTH_SHORT).show();
		}else{
			if(requestCode == 1000){
				// For request code 1000 the image is identified by the URI in the result intent.
				photoUri = data.getData();
				photoUriString = photoUri.toString();
				new SetLeaveMsgPhotosTask().execute(requestCode);
			}
			if(requestCode == 1001){
				// For request code 1001 the image is the file held by PicFromMediaUtil; the same
				// file is read again in the background task.
				File file = PicFromMediaUtil.getFile();
				photoUriStringfromSD = "file://" +file.toString();
				new SetLeaveMsgPhotosTask().execute(requestCode);
			}
		}
	}

	private void showPhoto(String url){
		// Adds only the display string. The Base64 data for the same photo was appended to the
		// static list before this runs, so both lists stay in the same order.
		publishLeaveMsgPhotosAdatper.addPicToList(url);
		publishLeaveMsgPhotosAdatper.notifyDataSetChanged();
	}

	/**进入浏览图模式*/
	private void startPhotosPagerActivity(int position){
		// The adapter's list ends with an entry for the add button, so a copy is trimmed rather
		// than the adapter's own list. For [a, b, btn] the viewer gets [a, b], and position 1
		// shows b.
		List<String> photoUrlsList = publishLeaveMsgPhotosAdatper.getPhotoUrlList();
		List<String> photoUrlListWithoutBtn = new ArrayList<String>();
		photoUrlListWithoutBtn.addAll(photoUrlsList);
		photoUrlListWithoutBtn.remove(photoUrlListWithoutBtn.size() - 1);
		String[] photoUrls = photoUrlListWithoutBtn.toArray(new String[photoUrlListWithoutBtn.size()]);
		Intent intent = new Intent(PublishLeaveMsgPage.this, ChooseImagePagerActivity.class);
		intent.putExtra("condition", DetailConditions.PUBLISH_LEAVE_MSG_PAGE);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", photoUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

	/**隐藏虚拟键盘*/
	@Override
    public boolean dispatchTouchEvent(MotionEvent event){
		// Acts only on finger-down, and the event is always passed on, so the tap still reaches
		// the view under it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if(shouldBeHiden(view, event)){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * True only when the focused view is an EditText and the touch lies below its bottom edge.
     * With the box at y 200 and height 300, the bottom is 500: a tap at 620 hides the keyboard,
     * while taps at 400 or above the box do not.
     */
    private boolean shouldBeHiden(View view, MotionEvent event){
        if(view != null && (view instanceof EditText)){
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int y = location[1];
            int bottom = y + view.getHeight();
            if(event.getY() > bottom){
                return true;
            }
        }
        return false;
    }

	/**线程:发布留言*/
	private class PublishLeaveMsgTask extends AsyncTask<Void, Void, Integer>{
		/**
		 * Filled in onPreExecute on the main thread so doInBackground never touches views.
		 */
		ProgressDialog progressDialog = null;
		User mainUser = null;
		String content = "";

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialogUtil(context).getProgressDialog("正在上传留言...");
			progressDialog.show();
			// The main user is read once here, and doInBackground relies on it being non-null.
			mainUser = EntityTableUtil.getMainUser();
			content = contentEditText.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			LeaveMessages.LeaveMessage publishingLeaveMsg = new LeaveMessages.LeaveMessage();
			publishingLeaveMsg.setUid(mainUser.getUid());
			publishingLeaveMsg.setContent(content);
			publishingLeaveMsg.setLongitude(mainUser.getLongitude());
			publishingLeaveMsg.setLatitude(mainUser.getLatitude());
			publishingLeaveMsg.setCity(mainUser.getCity());
			// The same static list SetLeaveMsgPhotosTask appends to, so it holds Base64 strings in
			// pick order.
			List<String> allPhotos = PublishLeaveMsgPhotosAdatper.getAllPhotos();
			publishingLeaveMsg.setPublishLeaveMsgPhotosList(allPhotos);
			// publishLeaveMsg takes no arguments, so the message must be stored through
			// EntityTableUtil before the call.
			EntityTableUtil.setPublishingMsg(publishingLeaveMsg);
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.publishLeaveMsg();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed whatever the result, before the page either closes or
			// reports failure.
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result.intValue() == WebServiceUtil.SUCCESS){
				MsgBoardFragment.isAfterPublish = true;
				finish();
			}else{
				// On failure the page stays open with its text and photos, so the user can press
				// confirm again.
				Toast.makeText(context, "上传留言失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**线程:获取所选择的图片*/
	private class SetLeaveMsgPhotosTask extends AsyncTask<Integer, Void, Void>{

		/**
		 * Request code passed to execute, kept so onPostExecute picks the matching display string.
		 */
		int photoFrom = 0;

		@Override
		protected Void doInBackground(Integer... params) {
			photoFrom = params[0];
			SerializePicturesUtil uploadPicturesUtil = new SerializePicturesUtil();
			byte[] bitmapBuffer = null;
			// Only request codes 1000 and 1001 fill the buffer, matching the two codes
			// onActivityResult handles.
			if(photoFrom == 1000 ){
				ContentResolver contentResolver = context.getContentResolver();
				bitmapBuffer = uploadPicturesUtil.getByteArrayByUri(photoUri, contentResolver);
			}else if(photoFrom == 1001){
				File file = PicFromMediaUtil.getFile();
				bitmapBuffer = uploadPicturesUtil.getByteArrayByFile(file);
			}

			// This Base64 text is what gets uploaded; it is appended on the background thread
			// before the grid shows the photo.
			String bitmapString = Base64.encode(bitmapBuffer);
			List<String> allPhotos = PublishLeaveMsgPhotosAdatper.getAllPhotos();
			allPhotos.add(bitmapString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(photoFrom == 1000){
				showPhoto(photoUriString);
			}else if(photoFrom == 1001){
				showPhoto(photoUriStringfromSD);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("PublishLeaveMsgPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("PublishLeaveMsgPage");
		MobclickAgent.onPause(this);
	}

}
