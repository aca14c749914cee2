/*
 * Pushes a message to a user's device only when a presence lookup says they are offline. The
 * lookup, user query and token push run off the main thread in PushMessageTask, and the result is
 * ignored.
 */
package so.zudui.util;

import android.content.Context;
import android.os.AsyncTask;

import so.zudui.entity.User;
import so.zudui.webservice.WebServiceUtil;

public class PushMessageUtil {
	
	private Context context;
	
	public PushMessageUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Push One Message
	 * 
	 * @param uid
	 * @param message
	 */
	public void pushMessage(String uid, String message) {
		new PushMessageTask().execute(uid, message);
	}

	private class PushMessageTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			String uid = params[0];
			String message = params[1];
			String presenceStatus = HttpUtil
					.queryStringForGet(uid);
			// The reply must equal "Unavailable\r\n" exactly; any other reply skips the push and
			// returns 0.
			if (presenceStatus
					.equals("Unavailable\r\n")) {
				// 说明设备离线
				WebServiceUtil webServiceUtil = new WebServiceUtil();
				User user = webServiceUtil.queryUser(uid);
				if (user == null) {
					return WebServiceUtil.FAILED;
				}
				String devToken = user.getDevtoken();
				result = webServiceUtil.pushMessage(devToken, message);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 推送后可不用处理
		}
	}
	
}
