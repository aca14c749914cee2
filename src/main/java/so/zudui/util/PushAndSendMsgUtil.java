package so.zudui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import so.zudui.messagebox.MessageBoxUtil;

/**
 * 推送到另一个组队账号同时发送Msg到消息盒子
 */
public class PushAndSendMsgUtil {
	private Context context;

	public PushAndSendMsgUtil(Context context) {
		this.context = context;
	}

	/**
	 * 单推送
	 * 
	 * @param uid
	 * @param msg
	 */
	public void pushAndSendMsg(String uid, String msg) {
		// Sends only while connected. When disconnected it shows a toast and tries one reconnect,
		// and this message is not resent. A null connection does nothing. Callers run this off the
		// main thread, so the toast is shown through the main looper.
		XMPPConnection connection = XmppTool.getConnection();
		MessageBoxUtil messageBoxUtil = new MessageBoxUtil(context);
		if (connection != null && connection.isConnected()) {
			messageBoxUtil.sendMessageToSomeone(msg, uid, null);
		} else if (connection != null && !connection.isConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "消息盒子网络异常, 请等待重新连接",
							Toast.LENGTH_SHORT).show();
				}
			});
			try {
				connection.connect();// try reconnecting
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 群推送
	 * 
	 * @param uidArray
	 * @param msg
	 */
	public void pushAndSendMsg(String[] uidArray, String msg) {
		XMPPConnection connection = XmppTool.getConnection();
		MessageBoxUtil messageBoxUtil = new MessageBoxUtil(context);
		if (connection != null && connection.isConnected()) {
			// Every uid gets the same message. An empty array sends nothing.
			for (int i = 0; i < uidArray.length; i++) {
				messageBoxUtil.sendMessageToSomeone(msg, uidArray[i], null);
			}
		} else if (connection != null && !connection.isConnected()) {
			Toast.makeText(context, "消息盒子网络异常,请等待重新连接",
					Toast.LENGTH_SHORT).show();
			try {
				connection.connect();// try reconnecting
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	public void pushMsg(String uid, String msg) {
		PushMessageUtil pushMessageUtil = new PushMessageUtil(context);
		// The receiver sees the main user's name first, as "name:msg".
		pushMessageUtil.pushMessage(uid,
				EntityTableUtil.getMainUser().getUname() + ":" + msg);
	}

}
