/*
 * Signs a user in with a phone number and password, then opens the home screen. The confirm button
 * in the custom action bar checks the fields and starts SigninViaPhoneTask. That task signs in and
 * loads the user off the UI thread. On success, onPostExecute saves the uid to preferences, writes
 * the user to the database and starts HomePage, in that order. The page also links to password
 * reset and sign-up.
 */
package so.zudui.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import so.zudui.database.InsertUserInfoUtil;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.signup.SignupFirstPage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * 根据手机号登录
 * 
 */

public class SigninViaPhonePage extends SherlockActivity {

	/**
	 * Holds this activity, set in onCreate. The click listeners and the task use it for toasts,
	 * resources and starting activities.
	 */
	private Context context = null;

	// ActionBar组件
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;

	// Layout view
	private EditText telEditText = null;
	private EditText passwordEditText = null;
	// Uid
	private String phoneUid = null;
	private TextView forgetPasswordTextView = null;
	private TextView unsignupTextView = null;

	/*
	 * Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_signin_via_phone);
		// Must be set before initActionBar, because the title lookup and the listeners it installs
		// go through context.
		context = this;

		// 初始化ActionBar
		initActionBar();

		// 初始化控件
		initSigninViaPhonePageView();

	}

	/*
	 * 非Activity
	 */

	// 初始化ActionBar
	private void initActionBar() {

		// Inflated with no parent and then installed as the whole action bar through
		// DISPLAY_SHOW_CUSTOM, so the standard title and home icon are not shown.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
		// 取消阴影
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// 设置ActionBar作为单独的一个element，这样子就自定义customView了
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(context.getResources().getString(R.string.title_signin_via_phone_page));
		abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(getResources().getString(R.string.text_btn_confirm));

		abBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		abFunctionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The phone number is checked before the password, so an empty form shows only the
				// missing-phone toast.
				String tel = telEditText.getText().toString(), password = passwordEditText.getText().toString();

				//判断用户信息
				if (tel.equals("") || tel == null) {
					Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_no_tel), Toast.LENGTH_SHORT).show();
				} else if (password.equals("") || password == null) {
					Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_no_password), Toast.LENGTH_SHORT).show();
				} else {
					// The uid is the number with a "tp_" prefix, e.g. "13800000000" becomes
					// "tp_13800000000". The same value is sent to sign in, used to query the user
					// and stored by saveUid.
					phoneUid = "tp_" + tel;
					//1、发起登陆请求
					new SigninViaPhoneTask().execute(phoneUid, password);
				}
			}
		});
	}

	//初始化控件
	private void initSigninViaPhonePageView() {
		
		telEditText = (EditText) findViewById(R.id.signin_via_phone_page_edittext_tel);
		passwordEditText = (EditText) findViewById(R.id.signin_via_phone_page_edittext_password);
		forgetPasswordTextView = (TextView) findViewById(R.id.signin_via_phone_page_textview_forget_password);
		unsignupTextView = (TextView) findViewById(R.id.signin_via_phone_page_textview_signup);
		
		forgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent resetPasswordIntent = new Intent(context, ResetPasswordFirstPage.class);
				context.startActivity(resetPasswordIntent);			
			}
		});
		
		unsignupTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent jumpToSignupActivity = new Intent(context, SignupFirstPage.class); 
				// If SignupFirstPage is already in the task, the activities above it are cleared.
				// This page is not finished here.
				jumpToSignupActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(jumpToSignupActivity);
			}
		});
	}
	
	//保存uid
	private void saveUid() {
		SharedPreferences preference = getSharedPreferences("Uid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Same "Uid" file that LaunchActivity uses, with its own key, so the Sina and Tencent uids are
		// left in place.
		editor.putString("phoneuid", phoneUid);
		// commit writes synchronously, so the uid is stored before the database insert and the
		// jump to HomePage.
		editor.commit();
	}
	
	//保存用户信息
	private void saveUserInfoToDatabase() {
		InsertUserInfoUtil insertUserInfoUtil = new InsertUserInfoUtil(context);
		// Called only from onPostExecute on success, after doInBackground has already set the main
		// user.
		insertUserInfoUtil.insertUserInfo();
	}
	
	//跳转到主页
	private void startHomeActivity() {
		Intent oldUserIntent = new Intent(context, HomePage.class);
		// CLEAR_TOP together with finish() means Back from the home screen does not return to this
		// sign-in page.
		oldUserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(oldUserIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/*
	 * AsyncTask
	 */
	private class SigninViaPhoneTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			// The order matches execute(phoneUid, password) in the confirm listener.
			String phoneUid = params[0], password = params[1];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			int responseCode =  0;
			responseCode =  webServiceUtil.signinViaPhone(phoneUid, password);
			// Any code other than SUCCESS is collapsed to FAILED, so onPostExecute only ever sees
			// these two values.
			if (responseCode != WebServiceUtil.SUCCESS) {
				responseCode = WebServiceUtil.FAILED;
			} else {
				User user = webServiceUtil.queryUser(phoneUid);
				// A sign-in that succeeds but yields no user record is still reported as a
				// failure.
				if (user == null) {
					responseCode = WebServiceUtil.FAILED;
				} else {
					//设置为当前用户
					EntityTableUtil.setMainUser(user);
					//更新开发者token
					SharedPreferences myPreferences = getSharedPreferences("PushInfo", MODE_PRIVATE);
					// The token has the form "android_<channel_id>_<user_id>" from the PushInfo
					// preferences. A missing key becomes an empty string, e.g. "android__" when
					// both are absent. Its result does not change responseCode.
					webServiceUtil.updateDevToken(phoneUid, "android_" + myPreferences.getString("channel_id", "") + "_" + myPreferences.getString("user_id", ""), context);
					responseCode = WebServiceUtil.SUCCESS;
				}
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only FAILED is tested, so any other result takes the success path.
			if (result == WebServiceUtil.FAILED) {
				Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_failed_signin), Toast.LENGTH_SHORT).show();
			} else {
				//1 保存uid
				saveUid();
				//2 保存用户信息到database
				saveUserInfoToDatabase();
				//3 跳转到主页
				startHomeActivity();
			}
		}
	}
}
