/*
 * Lets the user write a comment on an activity, optionally as a reply to another user, and posts
 * it through the web service. The activity id, reply target and sponsor id come from the intent
 * bundle. A live counter shows the typed length out of 500, and tapping below a focused text field
 * hides the keyboard. After a successful post, the sponsor and the reply target may each get a
 * server notification followed by a push message, and the page closes. A failed post keeps the
 * page open with a toast.
 */
package so.zudui.activity.details;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.analytics.MobclickAgent;

import so.zudui.base.SpecialBaseActivity;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.util.PushAndSendMsgUtil;
import so.zudui.webservice.WebServiceUtil;

public class PublishActivityCommentPage extends SpecialBaseActivity {
	private Context context = null;
	
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;
	
	private EditText contentEditText = null;
	private TextView wordNumTextView = null;
	
	private int activityId = 0;
	/**
	 * The reply fields hold the values from the intent; hint stays empty unless a reply name is
	 * given.
	 */
	private String replyName = "";
	private String replyId = "";
	private String sponsorId = "";
	private String hint = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_activity_comment_page);
		initVariable();
		initActionBar();
		initPublishLeaveMsgPageView();
	}
	
	private void initVariable() {
		context = this;
		// Extras are expected inside a nested bundle under the key "bundle", the same layout the
		// comment adapter uses.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		activityId = bundle.getInt("activityId", 0);
		replyName = bundle.getString("replyName");
		// An empty replyId means the comment is not a reply; doInBackground then skips the reply
		// notice.
		replyId = bundle.getString("replyId");
		sponsorId = bundle.getString("sponsorId");
	}
	
	private void initActionBar() {
        final LayoutInflater inflater = getLayoutInflater();
        
        View actionBarView = inflater.inflate(R.layout.actionbar_textbtn, null);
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
            	// Trimming rejects input made only of whitespace as well as empty input.
            	if ("".equals(contentEditText.getText().toString().trim())) {
            		Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
            	}
            	else {
            		new PublishCommentTask().execute();
            	}
            }
        });
        
    }

	
	private void initPublishLeaveMsgPageView() {
		setTitle(getResources().getString(R.string.title_publish_leave_msg));
		contentEditText = (EditText) findViewById(R.id.publish_activity_comment_page_edittext_content);
		wordNumTextView = (TextView) findViewById(R.id.publish_activity_comment_page_textview_wordnum);
		wordNumTextView.setText("0/500");
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Counts every character, spaces included; typing "hello" shows "5/500".
				String numInfo = s.length() + "/500";
				wordNumTextView.setText(numInfo);
			}
		});
		// With replyName "X" the hint becomes "回复 X: ", and the same prefix is later put in front
		// of the posted text.
		if (replyName != null && !replyName.equals("")) {
			hint = "回复 " + replyName + ": ";
			contentEditText.setHint(hint);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (shouldBeHiden(view, event)) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only a touch below the focused EditText's bottom edge counts; with the field's top at 200
	 * and height 300, bottom is 500, so a touch at y 650 hides the keyboard and one at y 100 does
	 * not.
	 */
	private boolean shouldBeHiden(View view, MotionEvent event) {
		if (view != null && (view instanceof EditText)) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			int top = location[1];
			int bottom = top + view.getHeight();
			
			if (event.getY() > bottom) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PublishActivityCommentPage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PublishActivityCommentPage");
		MobclickAgent.onPause(this);
	}
	
	private class PublishCommentTask extends AsyncTask<Integer, Void, Integer> {
		ProgressDialog progressDialog = null;
		User mainUser = null;
		String content = "";
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread, so the EditText text and the main user are read here and
			// not in doInBackground.
			progressDialog = new ProgressDialogUtil(context).getProgressDialog("正在上传留言...");
			progressDialog.show();
			
			mainUser = EntityTableUtil.getMainUser();
			// The reply prefix becomes part of the stored comment; with no reply name, hint is ""
			// and the text is posted as typed.
			content = hint + contentEditText.getText().toString();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			String uid = mainUser.getUid();
			int result = webServiceUtil.publishActivityComment(activityId, mainUser.getUid(), content);
			if (result == WebServiceUtil.SUCCESS) {
				// The sponsor is notified unless the commenter is the sponsor; with uid "u1" and
				// activity 7 the info string is "[-activitycomment-u1-]-7".
				if (!uid.equals(sponsorId)) {
					String info = "[-activitycomment-" + uid + "-]-" + activityId;
					int sendResult = webServiceUtil.sendActivityCommentNotify(sponsorId, info);
					if (sendResult == WebServiceUtil.SUCCESS) {
						// A push message is sent only after the server-side notice succeeds.
						String msgSender = getResources().getString(R.string.text_notify_comment);
						PushAndSendMsgUtil pushAndSendMsgUtil = new PushAndSendMsgUtil(context);
						pushAndSendMsgUtil.pushMsg(sponsorId, msgSender);
					}
				}
				// A reply target who is not the commenter gets a separate notice; if that target
				// is also the sponsor, both notices go to the same user.
				if (!(replyId.equals("")) && !(uid.equals(replyId))) {
					String info = "[-activitycommentreplay-" + uid + "-]-" + activityId;
					int sendResult = webServiceUtil.sendLeaveMsgCommentNotify(replyId, info);
					if (sendResult == WebServiceUtil.SUCCESS) {
						String msgSender = getResources().getString(R.string.text_notify_comment);
						PushAndSendMsgUtil pushAndSendMsgUtil = new PushAndSendMsgUtil(context);
						pushAndSendMsgUtil.pushMsg(replyId, msgSender);
					}
				}
			}
			
			// Only the publish call's code is returned; notification results never change whether
			// the page closes.
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before either outcome so it never outlives the task.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// On failure the page and the typed text stay, so the user can tap confirm again.
			if (result == WebServiceUtil.SUCCESS) {
				finish();
			}
			else {
				Toast.makeText(context, "上传留言失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
