/*
 * Every home activity built on this class starts NetWorkService in onCreate. While the static
 * isActive flag is false, it also logs into the chat server in an AsyncTask. The task's result
 * code picks a failure toast, an exception toast, or setting isActive so later home pages skip the
 * login.
 */
package so.zudui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.service.NetWorkService;

/**
 * 主页基类：启动网络状态监听服务，并在本次登录还未连上消息盒子时登入openfire、开始消息监听
 */
public class BaseHomePage extends SlidingFragmentActivity {

	/**
	 * 本次登录是否已连上消息盒子。Set once the chat login succeeds here; MessageBoxUtil clears it
	 * on logout, so the next sign-in logs in again.
	 */
	public static boolean isActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 网络断开和恢复时由NetworkStateReceiver重连openfire和百度推送
		startService(new Intent(this, NetWorkService.class));
		if (!isActive) {
			new OpenFireLoginTask().execute(getApplicationContext());
		}
	}

	/** 用于连接OPenfire */
	private static class OpenFireLoginTask extends AsyncTask<Context, Void, Integer> {
		Context context = null;

		@Override
		protected Integer doInBackground(Context... params) {
			// The application context comes in as the parameter, so the toasts do not depend on
			// the activity still existing.
			context = params[0];
			MessageBoxUtil msgBoxUtil = new MessageBoxUtil(context);
			// also starts the message listener, before the login
			return msgBoxUtil.loginInOpenFire();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any result other than the three named codes shows nothing and leaves isActive false,
			// so the next onCreate tries again.
			if (result == MessageBoxUtil.XMPP_NO_CONN) {
				Toast.makeText(context, "消息盒子连接失败", Toast.LENGTH_SHORT).show();
			} else if (result == MessageBoxUtil.XMPP_CONN_EXCEPTION) {
				Toast.makeText(context, "消息盒子连接异常", Toast.LENGTH_SHORT).show();
			} else if (result == MessageBoxUtil.XMPP_CONN_BUILT) {
				isActive = true;
			}
		}
	}
}
