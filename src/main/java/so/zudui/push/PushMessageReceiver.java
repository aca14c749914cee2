/*
 * Handles two kinds of push-service broadcast. A pass-through message is shown as a notification
 * that opens the home page, but only while a main user is loaded. A method-result broadcast with
 * error code 0 and content containing response_params is parsed for its app id, channel id and
 * user id, which are stored in the "PushInfo" shared preferences.
 */
package so.zudui.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;

/**
 * 对百度云推送消息的接收广播类
 */
@SuppressLint("NewApi")
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG用于日志输出类名 */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		/*如果是普通消息透穿*/
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			/** 获取消息内容 */
			String message = intent.getExtras().getString("message_string");
			/** 解析消息发送通知栏信息 */
			sendNotification(context, message);


			/*如果收到的是方法调用的返回结果*/
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			/* 方法执行后的返回值 */
			int errorCode = intent.getIntExtra("error_msg", 0);
			/* 获取执行后的返回值 如果成功返回值将是0 */
			if (errorCode == 0 && intent.getByteArrayExtra("content") != null) {
				// The content bytes are decoded with the platform default charset.
				String jsonContent = new String(
						intent.getByteArrayExtra("content"));
				/* 对返回值进行解释 */
				if (jsonContent.contains("response_params")) {
					// Fields start empty, so if parsing stops early the ones not yet read are
					// saved as empty strings. For example, a missing user_id still saves the appid
					// and channel_id read before it.
					String appId = "";
					String channelId = "";
					String userId = "";

					try {
						/* 获取返回值的整个Json对象 */
						JSONObject responseParams = new JSONObject(
								jsonContent)
								.getJSONObject("response_params");
						appId = responseParams.getString("appid");
						channelId = responseParams
								.getString("channel_id");
						userId = responseParams
								.getString("user_id");
					} catch (JSONException e) {
						Log.e("PushDemoActivity", "Parse bind json infos error: "
								+ e);
					}
					/*将返回的 appId等 当前推送用户对象其三元组 保存到本地*/
					SharedPreferences sharedPreferences = context
							.getSharedPreferences("PushInfo",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					/** 保存三元组到本地 */
					editor.putString("appid", appId);
					editor.putString("channel_id", channelId);
					editor.putString("user_id", userId);
					// commit writes synchronously before onReceive returns.
					editor.commit();
				}
			}
		}

	}

	/**
	 * 发送新动态通知 
	 * @param context 发送通知所用的Context为收到消息的广播类的Context对象
	 * @param title 当收到文本消息时通知栏显示的文字
	 */
	private void sendNotification(Context context, String title) {
		/*如果当前用户对象不为空 则发送消息 否则忽略消息*/
		if(EntityTableUtil.getMainUser() != null){
			/*获取通知管理器*/
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			/**发送通知后 通知的Intent对象 即点击通知 该跳转的界面 */
			Intent nIntent = new Intent(context, HomePage.class);
			/** 清除之前的intent */
			nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT means every message reuses one pending
			// intent, updated in place.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			/** 对所需要的资源进行设置 */
			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
					context);
			// The notification is posted under the fixed tag "zudui" and id 0, so each new message
			// replaces the one already shown instead of adding another.
			nBuilder.setSmallIcon(R.drawable.ic_icon);
			/** 设置标题与内容 */
			nBuilder.setContentTitle("组队");
			// The pushed text is the body under a fixed title.
			nBuilder.setContentText(title);
			nBuilder.setContentIntent(pendingIntent);
			/** 当点击通知栏"打开"后通知自动取消 */
			nBuilder.setAutoCancel(true);
			/** 推送消息会震动 自定义震动 延迟0.35秒后震动0.35秒 */
			nBuilder.setVibrate(new long[] { 350, 350 });
			/*收到推送的时间*/
			nBuilder.setWhen(System.currentTimeMillis());
			/** 获取notification对象 */
			Notification notification = nBuilder.getNotification();
			/** 发送通知 */
			manager.notify("zudui", 0, notification);
		}
	}
}
