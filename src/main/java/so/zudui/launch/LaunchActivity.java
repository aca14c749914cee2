/*
 * Sign-in screen offering Sina Weibo, Tencent and phone login, and re-logging a user whose uid is
 * saved in the "Uid" preferences. Each social path runs in stages: SDK authorization reports to
 * InfoReceivedHandler, the uid is saved and the profile is fetched. A WebServiceUtil built from
 * that profile then logs in with the server in UserLoginTask, and UpdateDevToken registers the
 * push token before the user is stored and HomePage opens. JumpLaunchTask starts the auto-login
 * and repeat-login branches and opens the progress dialog that later stages dismiss. Static fields
 * carry the login type, Tencent instance, token and helper between stages.
 */
package so.zudui.launch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.baidu.android.pushservice.PushManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

import so.zudui.application.ZuduiApplication;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.InsertUserInfoUtil;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.push.Utils;
import so.zudui.signin.SigninViaPhonePage;
import so.zudui.launch.activity.R;
import so.zudui.tencent.TencentAccessTokenInfo;
import so.zudui.tencent.TencentApiListener;
import so.zudui.tencent.TencentUiListener;
import so.zudui.tencent.TencentUserInfo;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ProgressDialogUtil;
import so.zudui.webservice.WebServiceUtil;
import so.zudui.weibo.entity.ProfileInfo;
import so.zudui.weibo.listener.AuthListener;
import so.zudui.weibo.oauth.AccessTokenKeeper;
import so.zudui.weibo.util.WeiboInfoUtil;

/**
 * 登录/注册
 *
 */

public class LaunchActivity extends SherlockActivity {

	/**
	 * Used by tasks and handlers for toasts, dialogs and preference access; it must be set before
	 * initActionBar reads it.
	 */
	private Context context = null;
	//登录方式：1 新浪，2 腾讯
	public static int loginConditions = 1;
	//登录页是否在前台
	public static boolean isOnScreen = false;
	//微博接口组件
	private WeiboAuth weiboAuth;
	private SsoHandler ssoHandler;
	/**
	 * Static, so the value outlives this activity; isSinaAccessTokenVaild overwrites it with the
	 * token read back from AccessTokenKeeper, and JumpLaunchTask passes that token to
	 * WeiboInfoUtil.
	 */
	private static Oauth2AccessToken sinaAccessToken;
	/**
	 * Filled from the Sina auth message and stored by saveUid(1), then reloaded by JumpLaunchTask
	 * branch 1 for the profile request.
	 */
	private long sinaUid;
	//微博接口用户信息工具类
	private WeiboInfoUtil weiboInfoUtil;
	//腾讯接口组件
	private static Tencent tencentInstance;
	//网络接口工具
	private static WebServiceUtil webServiceUtil;
	//handler
	private InfoReceivedHandler infoReceivedHandler = new InfoReceivedHandler(this);
	/**
	 * Both handlers are created with the activity, so they exist before any SDK callback or task
	 * can post to them.
	 */
	private TencentUserInfoHandler tencentUserInfoHandler = new TencentUserInfoHandler(this);
	//微博接口认证授权监听器
	private AuthListener authListener = new AuthListener(this, infoReceivedHandler, sinaAccessToken);
	//layout view
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private RelativeLayout sinaSignInBtn = null;
	private RelativeLayout tencentSignInBtn = null;
	private RelativeLayout phoneSignInBtn = null;
	//判断网络是否可用
	private boolean isNetworkAvailable = false;
	//于腾讯接口使用的Uid
	private String userUidForTencent = "";
	//用于处理进度
	private ProgressDialog progressDialog = null;
    //腾讯Uid
	private String tencentUid = "";
    
	/*
	 * Activity
	 */ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_signin_page);
		// Must come before initActionBar, which reads context for the title text.
		context = this;
		
		//初始化ActionBar
		initActionBar();
		
		//检查网络状态
		checkNetWorkStatus();
		
		// The buttons are wired before auto-login starts, so they still work if auto-login is
		// skipped or fails.
		initLaunchActivityView();
		
		//启动百度推送,绑定结果由PushMessageReceiver存入PushInfo
		PushManager.startWork(context, 0, Utils.getMetaValue(context, "api_key"));
		
		//已保存uid的用户自动登录:新浪需授权仍有效,腾讯以保存的uid再次登录
		SharedPreferences uidPreferences = getSharedPreferences("Uid", MODE_PRIVATE);
		// Sina auto-login needs both the saved uid and a stored token that is still valid; the
		// check also refreshes sinaAccessToken for JumpLaunchTask branch 1. Sina is tested first,
		// so a user with both keys signs in through Sina.
		if (uidPreferences.contains("sinauid") && isSinaAccessTokenVaild()) {
			loginConditions = 1;
			new JumpLaunchTask().execute(1);
		} else if (!uidPreferences.getString("tencentuid", "").equals("")) {
			loginConditions = 2;
			userUidForTencent = uidPreferences.getString("tencentuid", "");
			// Branch 3 logs in with the saved uid directly through the server, without the Tencent
			// SDK.
			new JumpLaunchTask().execute(3);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the flag is true only between this page's resume and pause.
		isOnScreen = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isOnScreen = true;
		
    	// Connectivity can change while the page is paused; JumpLaunchTask reads this flag and
    	// does not check the network again itself.
    	checkNetWorkStatus();
	}
	/*
	 * 非Activity
	 */
	// 检查网络
	private void checkNetWorkStatus() {
		// getActiveNetworkInfo returns null when no network is active, so null counts as offline
		// just like a disconnected network.
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			isNetworkAvailable = true;
		} else {
			isNetworkAvailable = false;
		}
	}
	
	//初始化ActionBar
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_normal, null);
		//取消阴影
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		//设置ActionBar作为单独的一个element，这样子就自定义customView了
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		abBackImageView = (ImageView)actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(context.getResources().getString(R.string.title_signin_page));
		abBackImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The back arrow just closes the page; no saved uid or token is cleared.
				finish();
			}
		});
	}
	//初始化登陆页面的View和相关事件
	private void initLaunchActivityView() {
		// Each button sets loginConditions before starting its flow, so the static field names the
		// path in progress.
		sinaSignInBtn = (RelativeLayout)findViewById(R.id.signin_page_button_sina_sign_in_area);
		sinaSignInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//判断是新浪登陆
				loginConditions = 1;
				//开始微博登录
				weiboAuth = new WeiboAuth(context, "YOUR_SINA_APP_KEY", "https://wx.qq.com",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
				// Both objects are rebuilt on every click, so only the newest SsoHandler receives
				// the result in onActivityResult.
				ssoHandler = new SsoHandler(LaunchActivity.this, weiboAuth);
				// The SSO result comes back through onActivityResult, which is why ssoHandler is
				// kept in a field and not a local.
				ssoHandler.authorize(authListener, null);
			}
		});
		
		tencentSignInBtn = (RelativeLayout)findViewById(R.id.signin_page_button_tencent_sign_in_area);
		tencentSignInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//判断是腾讯登陆
				loginConditions = 2;
				//1. 判断是否有accessToken
				tencentInstance = ZuduiApplication.getTencentInstance(); 
				// A valid session means the SDK already holds a token, so the profile is fetched
				// through JumpLaunchTask branch 2 without showing a new login screen.
				if (!tencentInstance.isSessionValid()) {
					//2. 没有则开启腾讯登录
					tencentInstance.login(LaunchActivity.this, "all", new TencentUiListener(infoReceivedHandler));
				} else {
					//3. 有则直接获取用户信息
					new JumpLaunchTask().execute(2);
				}
			}
		});
		
		phoneSignInBtn = (RelativeLayout)findViewById(R.id.signin_page_button_phone_sign_in_area);
		phoneSignInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					Intent phoneSigninIntent = new Intent(context, SigninViaPhonePage.class);
					context.startActivity(phoneSigninIntent);
					// Finishing here means Back from the phone page does not come back to this
					// page.
					finish();
			}
		});
	}
	
	//判断新浪授权是否有效
	private boolean isSinaAccessTokenVaild() {
    	sinaAccessToken = AccessTokenKeeper.readAccessToken(context);
    	// Returns whether the freshly read token is still valid; nothing here renews an expired
    	// one.
    	return sinaAccessToken.isSessionValid();
    }
	//保存uid
	private void saveUid(int loginCondition) {
		// The "Uid" file is shared with SigninViaPhonePage ("phoneuid") and with
		// TencentUserInfoHandler, which reads "tencentuid" back. Only the key for the given login
		// type is written. Any other value commits an empty edit.
		SharedPreferences preference = getSharedPreferences("Uid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		if (loginCondition == 1) {
			editor.putLong("sinauid", sinaUid);
		} else if (loginCondition == 2) {
			editor.putString("tencentuid", tencentUid);
		}
		// commit writes synchronously and returns when done, so a read of "Uid" right after this
		// sees the new key.
		editor.commit();
	}
	//跳转到主页
	private void startHomeActivity() {
		Intent oldUserIntent = new Intent(context, HomePage.class);
		// If HomePage is already in the task, the activities above it are cleared and that
		// instance is reused.
		oldUserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(oldUserIntent);
		// Cross-fade instead of the default animation; this call must follow startActivity to
		// apply to it.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Finishing takes this page off the stack, so Back from HomePage does not return to it.
		finish();
	}
	
	/*
	 * 系统回调
	 */
	//callback for sina & tencent
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both SDKs see every result. ssoHandler stays null until the Sina button is clicked, and
		// tencentInstance stays null until a Tencent click in this process.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		if (tencentInstance != null) {
			tencentInstance.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//Handler：用于接收授权成功的页面反馈信息
    private static class InfoReceivedHandler extends Handler {
        /**
         * A static class holding only a weak reference, so queued messages do not keep the
         * activity alive.
         */
        WeakReference<LaunchActivity> weakReference;
        InfoReceivedHandler(LaunchActivity activity) {
        	weakReference = new WeakReference<LaunchActivity>(activity);
        }
        @Override
		public void handleMessage(Message msg) {
        	// msg.what picks the next step of the flow; any other code matches no case and is
        	// ignored.
        	LaunchActivity launchActivity = weakReference.get();
            // 0 carries the Sina uid as a String, 1 carries a TencentAccessTokenInfo, and 7
            // carries a ProfileInfo.
            switch (msg.what) {
            	//0:新浪认证成功
                case HandlerConditions.GET_SINA_ACCESS_TOKEN:
                	//1 获取用戶uid
    				launchActivity.sinaUid = Long.parseLong((String)msg.obj);
    				//2 保存用户uid
    				launchActivity.saveUid(1);
    				//3 判断是否认证
    				if (launchActivity.isSinaAccessTokenVaild()) {
    					//4 认证成功则向服务器发起用户登陆请求
    					launchActivity.new JumpLaunchTask().execute(1);
    				}
                    break;
                //1:腾讯认证成功
                case HandlerConditions.GET_TENCENT_ACCESS_TOKEN:
                	//1 获取tencentoken
                	TencentAccessTokenInfo tencentAccessTokenInfo = (TencentAccessTokenInfo) msg.obj;
                	// tencentUid is set before the session check, so it changes even when the
                	// session turns out invalid.
                	launchActivity.tencentUid = tencentAccessTokenInfo.getOpenid();
                	//2 判断是否认证
                	if (tencentInstance.isSessionValid()) {
                		// A null openid stops the Tencent flow here: nothing is saved and no user
                		// info is requested.
                		if (launchActivity.tencentUid != null) {
                			//3 保存用户uid
                			launchActivity.saveUid(2);
                			//4 获取用户信息
                			tencentInstance.requestAsync("user/get_simple_userinfo", null, "GET", new TencentApiListener(launchActivity.tencentUserInfoHandler), null);
                		}
                	}
                	break;
                //7:获取微博用户信息成功
                case HandlerConditions.PROFILE_INFO:
                    // The Sina profile has arrived: it becomes the shared helper, and the server
                    // login runs as Sina (1).
                    ProfileInfo profileInfo = (ProfileInfo) msg.obj;
                    // webServiceUtil is static and shared. UserLoginTask and UpdateDevToken use
                    // whichever instance was set last.
                    webServiceUtil = new WebServiceUtil(profileInfo, launchActivity.context);
                    launchActivity.new UserLoginTask().execute(1);
                    break;	
            }
       }
    }
	
    /*
     * AsyncTask用于登陆用户
     */
    private class UserLoginTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... conditions) {
			
			int result = 0;
			// 1 is Sina and 2 is Tencent. Any other value leaves result at 0 and no request is
			// made.
			int condition = conditions[0];
			
			if (condition == 1) {
				// Blocking server call on the worker thread; the shared helper must already hold
				// the matching profile.
				result =  webServiceUtil.sinaUserLogin();
			} else if (condition == 2) {
				result = webServiceUtil.tencentUserLogin();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Server login alone does not open the home page; the push token update must also
			// succeed.
			if (result == WebServiceUtil.SUCCESS) {
				//更新开发者token
				new UpdateDevToken().execute();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Shown whether or not a dialog existed, so the Tencent path also reports the
				// failure.
				Toast.makeText(context, "登录失败,请再试一次吧", Toast.LENGTH_SHORT).show();
			}
		}
    	
    }
    /*
     * AsyncTask用于更新开发者token
     */
    private class UpdateDevToken extends AsyncTask<Void, Void, Integer> {

    	/**
    	 * Field initializers run when the task is created on the main thread. With no main user,
    	 * uid stays "".
    	 */
    	User user = EntityTableUtil.getMainUser();
    	String uid = "";
    	String token = "";
		@Override
		protected void onPreExecute() {
			// This task is created only after a server login has returned, so getMainUser reflects
			// whatever that login left behind.
			if (user != null) {
				uid = user.getUid();
			}
			// The token combines the push channel and user ids saved in "PushInfo", read on the
			// main thread just before the request.
			SharedPreferences myPreferences = getSharedPreferences("PushInfo", MODE_PRIVATE);
			String channel_id = myPreferences.getString("channel_id", "");
			String user_id = myPreferences.getString("user_id", "");
			// Example: channel_id "c1" and user_id "u2" give "android_c1_u2". Missing entries give
			// "android__".
			token = "android_" + channel_id + "_" + user_id;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Makes a context-only helper only if no earlier stage set one; otherwise the helper
			// from the login is reused.
			if (webServiceUtil == null) {
				webServiceUtil = new WebServiceUtil(context);
			}
			return webServiceUtil.updateDevToken(uid, token, context);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Only JumpLaunchTask creates the dialog, so on the Tencent path there may be none.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			//响应结果
			if (result == WebServiceUtil.SUCCESS) {
				//跳转到主页
				saveUserInfoToDatabase();
				// Order: store the user in the database first, then open HomePage, which also
				// finishes this page.
				startHomeActivity();
			} else {
				// 服务器响应失败，提示用户再试一次
				Toast.makeText(context, "登录失败,请再试一次吧", Toast.LENGTH_SHORT).show();
			}
		}
    	
		private void saveUserInfoToDatabase() {
			InsertUserInfoUtil insertUserInfoUtil = new InsertUserInfoUtil(context);
			// insertUserInfo takes no arguments, so nothing from this task is passed in.
			insertUserInfoUtil.insertUserInfo();
		}
    }
    
    //Handler：用于接收腾讯用户信息
    private static class TencentUserInfoHandler extends Handler {
        /**
         * Weak reference for the same reason as in InfoReceivedHandler.
         */
        WeakReference<LaunchActivity> weakReference;
        TencentUserInfoHandler(LaunchActivity activity) {
        	weakReference = new WeakReference<LaunchActivity>(activity);
        }
        @Override
		public void handleMessage(Message msg) {
        	LaunchActivity launchActivity = weakReference.get();
            switch (msg.what) {
                case HandlerConditions.GET_TENCENT_USER_INFO:
                	//1 初始化
                	TencentUserInfo tencentUserInfo = (TencentUserInfo) msg.obj;
                	// Read back from the value saveUid(2) stored in case 1 before the user info
                	// request was sent.
                	SharedPreferences myPreferences = launchActivity.getSharedPreferences("Uid", MODE_PRIVATE);
    				launchActivity.tencentUid = myPreferences.getString("tencentuid", "");
                	tencentUserInfo.setOpenId(launchActivity.tencentUid);
                	// Replaces the shared helper with one built from the Tencent profile, which
                	// UserLoginTask branch 2 then uses.
                	webServiceUtil = new WebServiceUtil(tencentUserInfo, launchActivity.context);
                	launchActivity.new UserLoginTask().execute(2);
                	break;
            }
       }
    }
    /*
     * AsyncTask用于自动登陆之后的请求
     */
    private class JumpLaunchTask extends AsyncTask<Integer, Void, Integer> {

		/**
		 * Kept so onPostExecute knows which branch ran.
		 */
		int param = 0;
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(context);
			// Stored in the activity field so UserLoginTask and UpdateDevToken, which run later,
			// can dismiss the same dialog.
			progressDialog = progressDialogUtil.getProgressDialog("登陆中...");
			// Cancelling the dialog cancels only this task; any SDK request it already started
			// still posts its message.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(false) lets doInBackground finish but skips onPostExecute, so neither
					// UpdateDevToken nor the failure toast runs.
					cancel(false);
				}
			});
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Branches 1 and 2 only start asynchronous requests, so they report 1000. The offline
			// case also returns 1000, which is why onPostExecute checks the network flag first.
			int result = WebServiceUtil.SUCCESS;
			 
			// Written on the worker thread and read back in onPostExecute after the task ends.
			param = params[0];
			// Offline, no branch runs and nothing is requested.
			if (isNetworkAvailable) {
				if (param == 1) {
					SharedPreferences myPreferences = getSharedPreferences("Uid", MODE_PRIVATE);
					sinaUid = myPreferences.getLong("sinauid", 0);
					// sinaUid is reloaded from the value saveUid(1) stored; if the key is missing
					// it falls back to 0.
					weiboInfoUtil = new WeiboInfoUtil(sinaUid, sinaAccessToken, infoReceivedHandler);
					// Asynchronous: the profile comes back later as a PROFILE_INFO message to
					// infoReceivedHandler.
					weiboInfoUtil.getUserInfo();
				} else if (param == 2) {
					    // Also asynchronous; the reply goes to tencentUserInfoHandler, which
					    // builds the Tencent helper and starts UserLoginTask branch 2.
					    tencentInstance.requestAsync("user/get_simple_userinfo", null, "GET", new TencentApiListener(tencentUserInfoHandler), null);
				} else if (param == 3) {
					// Example: "123" becomes "qq_123", and the field keeps the prefixed value.
					userUidForTencent = "qq_" + userUidForTencent;
					// Branch 3 has no profile, so a context-only helper is created unless an
					// earlier stage already left one.
					if (webServiceUtil == null) {
						webServiceUtil = new WebServiceUtil(context);
					}
					// The only branch whose server result is known here, so onPostExecute uses it
					// to pick the failure toast or UpdateDevToken.
					result = webServiceUtil.tencentUserLoginAgain(userUidForTencent);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (!isNetworkAvailable) {
				Toast.makeText(context, "您没有网络连接,请检查网络", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				// On success the dialog stays open. For params 1 and 2 the flow continues through
				// handler messages, and UpdateDevToken dismisses the dialog at the end.
				if (result != WebServiceUtil.SUCCESS) {
					Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
					// progressDialog was set in onPreExecute of this task, so it is present here.
					progressDialog.dismiss();
				} else if (param == 3) {
					//更新开发者token
					new UpdateDevToken().execute();
				}
			}
			
		}
    }
    
	
}
