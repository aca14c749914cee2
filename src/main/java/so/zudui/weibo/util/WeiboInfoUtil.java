/*
 * Fetches one Weibo user's profile. getUserInfo asks UsersAPI.show for the uid given at
 * construction, using the token given there. It parses the JSON reply into ProfileInfo through
 * GsonUtil and posts it to the handler under HandlerConditions.PROFILE_INFO. A failure is only
 * printed, so the handler receives no message at all in that case.
 */
package so.zudui.weibo.util;

import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import so.zudui.constants.HandlerConditions;
import so.zudui.util.GsonUtil;
import so.zudui.weibo.entity.ProfileInfo;

/**
 * 获取新浪微博用户信息,成功后把ProfileInfo发给handler(what = 7)
 */
public class WeiboInfoUtil {
	private long uid;
	private Oauth2AccessToken accessToken;
	private Handler handler;

	public WeiboInfoUtil(long uid, Oauth2AccessToken accessToken, Handler handler) {
		this.uid = uid;
		this.accessToken = accessToken;
		this.handler = handler;
	}

	public void getUserInfo() {
		UsersAPI usersAPI = new UsersAPI(accessToken);
		usersAPI.show(uid, new RequestListener() {

			@Override
			public void onComplete(String response) {
				ProfileInfo profileInfo = GsonUtil.parseJsonToObject(response, ProfileInfo.class);
				// The message's obj is the parsed ProfileInfo. sendMessage moves it onto the
				// handler's thread.
				Message msg = handler.obtainMessage(HandlerConditions.PROFILE_INFO, profileInfo);
				handler.sendMessage(msg);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				e.printStackTrace();
			}
		});
	}
}
