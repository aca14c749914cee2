package so.zudui.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

import so.zudui.home.fragments.ActivitiesFragment;
import so.zudui.launch.LaunchActivity;
import so.zudui.messagebox.MessageBoxListener;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.push.Utils;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.XmppTool;

/**
 * 用于监听手机网络连接状态的广播接收类
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	/** 用于记录当前网络是否可用的布尔变量 */
	private static boolean isNetworkAvailable = true;

	/**
	 * 网络连接状态变化时回调
	 * 
	 * @param context
	 *            上下文环境对象 Context
	 * @param intent
	 *            调用Intent
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Changes are ignored while the app is in the background, no user is logged in, or the
		// launch screen is showing. In those cases isNetworkAvailable is not updated.
		if (isAppOnForeground(context) && EntityTableUtil.getMainUser() != null
				&& !LaunchActivity.isOnScreen) {
			/** 获得网络连接服务 */
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			/** 获取info */
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			/** 判断网络是否已经连接 */
			if (info != null && info.isConnected()) {
				// The flag is static, so it survives across receiver instances. Reconnecting
				// happens only on a switch from lost to connected. Because the flag starts true,
				// the first connected broadcast does nothing.
				if (!isNetworkAvailable) {
					/** 布尔变量设为true */
					isNetworkAvailable = true;
					/* 启动百度推送的服务 */
					PushManager.startWork(context.getApplicationContext(),
							0,
							Utils.getMetaValue(context, "api_key"));
					/** 登入openfire */
					new OpenFireLoginTask().execute(context);
				}
			} else {
				// The toast appears on every disconnected broadcast, not just the first one.
				Toast.makeText(context, "检测到网络连接中断,请检查网络",
						Toast.LENGTH_SHORT).show();
				/** 布尔变量设置为false */
				isNetworkAvailable = false;
				/** 网络中断后关闭和openfire服务器的连接 */
				XMPPConnection openfiereConn = XmppTool.getConnection();
				// The listener is removed before closing. The same static instance is re-added to
				// the new connection before login.
				if (openfiereConn != null) {
					/** 删除之前的消息监听者 */
					MessageBoxListener msgListener = ActivitiesFragment.msgBoxListener;
					if (msgListener != null)
						openfiereConn.removePacketListener(msgListener);
					/** 关闭链接 */
					XmppTool.closeConnection();
				}
			}
		}
	}

	/**
	 * 检测当前app是否在前台运行
	 * 
	 * @param context
	 *            检测环境的Context
	 * @return app在前台返回true否则返回false
	 */
	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		/** 当前app的包名 */
		String packageName = context.getApplicationContext().getPackageName();
		/* 获取app运行中的进程列表 */
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcessList == null) {
			return false;
		}
		/*遍历程序列表比对 是否在前台运行*/
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {

			/**
			 * The name of the process that this object is associated with.
			 * 
			 * 
			 * Importance of a process is an indication of how important it is
			 * to the user.
			 */
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				// Only the process named after the package counts. Other processes of the app are
				// ignored.
				return true;
			}
		}
		return false;
	}

	/** 用于连接OPenfire */
	private class OpenFireLoginTask extends AsyncTask<Context, Void, Integer> {
		MessageBoxUtil msgBoxUtil = null;
		Context context = null;

		@Override
		protected Integer doInBackground(Context... params) {
			context = params[0];
			msgBoxUtil = new MessageBoxUtil(context);
			// also re-adds the shared message listener, before the login, so the removal on
			// disconnect finds the same instance
			return msgBoxUtil.loginInOpenFire();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any code besides 210 and 212 is ignored without a message.
			if (result == MessageBoxUtil.XMPP_NO_CONN) {
				Toast.makeText(context, "消息盒子连接失败", Toast.LENGTH_SHORT).show();
			} else if (result == MessageBoxUtil.XMPP_CONN_EXCEPTION) {
				Toast.makeText(context, "消息盒子连接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
