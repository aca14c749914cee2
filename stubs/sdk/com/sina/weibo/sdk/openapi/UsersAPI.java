// Stand-in for the Sina Weibo Android SDK's users API (not served on Maven Central): show(uid)
// answers, for a valid token, the account of the setting zudui.weibo.account as JSON
// {"id":…,"name":…,"profile_image_url":…,"gender":"m|f"}; no Weibo server is asked.
package com.sina.weibo.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The listener is called on the caller's thread before show returns, unlike the Weibo SDK,
	 * where show sends an asynchronous request and the reply arrives later.
	 */
	public void show(long uid, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid access token"));
			return;
		}
		String[] account = WeiboAuth.getAccount();
		if (account == null || !account[0].equals(String.valueOf(uid))) {
			listener.onWeiboException(new WeiboException("user does not exist: " + uid));
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("name", account[1]);
			user.put("profile_image_url", account[2]);
			user.put("gender", account[3]);
			listener.onComplete(user.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
