/*
 * Fragment base whose inner task invites a list of users to the current user's most recently
 * published activity. The task runs in the background with a Context and a list of invitee uids
 * and fetches that activity from the web service. Then, on the UI thread, it sends each invitee an
 * in-app invite message and a push notification.
 */
package so.zudui.base;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.List;

import so.zudui.entity.Activities;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PushMessageUtil;
import so.zudui.webservice.WebServiceUtil;

public class InviteFriendBaseFragment extends Fragment{
	public void inviteFriendConfirm(){}
	public class QueryJustActivityTask extends AsyncTask<Object, Void, Integer> {
		Activities.Activity activity = null;
		MessageBoxUtil messageBoxUtil = null;
		List<String> inviteeUidList = null;
		Context context = null;
		@Override
		protected Integer doInBackground(Object... params) {
			context = (Context) params[0];
			inviteeUidList = (List<String>) params[1];
			if(inviteeUidList.size()==0){
				return WebServiceUtil.EMPTY;
			}else{
				messageBoxUtil = new MessageBoxUtil(context);
				WebServiceUtil webServiceUtil = new WebServiceUtil();
				activity = webServiceUtil.queryJustActivity(EntityTableUtil
						.getMainUser().getUid());
				return activity==null?WebServiceUtil.FAILED:WebServiceUtil.SUCCESS;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == WebServiceUtil.SUCCESS) {
				// Each uid gets one message and one push, so a uid listed twice is invited twice.
				for(int i=0;i<inviteeUidList.size();i++){
					String msg = "[-invite_activity-]" + activity.getId();
					String touid = inviteeUidList.get(i);
					messageBoxUtil.sendMessageToSomeone(msg, touid,null);
					PushMessageUtil pushMessageUtil = new PushMessageUtil(context);
					String upname = EntityTableUtil.getMainUser().getUname();
					String acname = activity.getName();
					String pushmsg = upname+":我发布了一个"+acname+",有兴趣的话请申请参与哦！";
					pushMessageUtil.pushMessage(touid,pushmsg);
				}
			} else if (result == WebServiceUtil.FAILED) {
				Toast.makeText(context, "未能查到您刚刚发布的活动,请检查网络", Toast.LENGTH_SHORT).show();
			} 
		}

	}
}
