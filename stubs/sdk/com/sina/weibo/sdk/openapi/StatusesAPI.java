// Stand-in for the Sina Weibo Android SDK's statuses API (not served on Maven Central):
// upload(text, picture) posts a status for a valid token and answers it as JSON
// {"text":…,"uid":…}; no Weibo server is asked.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid access token"));
			return;
		}
		try {
			// The picture, lat and lon are ignored here, while the SDK uploads the picture and the
			// position with the status.
			JSONObject status = new JSONObject();
			status.put("text", content);
			status.put("uid", accessToken.getUid());
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
