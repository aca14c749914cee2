/*
 * Receives the result of the Weibo authorization flow. On success, onComplete parses the returned
 * bundle into a token, saves it through AccessTokenKeeper and posts the uid to the handler under
 * HandlerConditions.GET_SINA_ACCESS_TOKEN. An invalid session, an SDK error or a cancel only shows
 * a toast, and nothing is posted to the handler.
 */
package so.zudui.weibo.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import so.zudui.constants.HandlerConditions;
import so.zudui.weibo.oauth.AccessTokenKeeper;

/**
 * 新浪微博认证授权监听器:授权成功后保存授权信息,并把用户uid发给handler(what = 0)
 */
public class AuthListener implements WeiboAuthListener {
	private Context context;
	private Handler handler;
	private Oauth2AccessToken accessToken;

	public AuthListener(Context context, Handler handler, Oauth2AccessToken accessToken) {
		this.context = context;
		this.handler = handler;
		this.accessToken = accessToken;
	}

	@Override
	public void onComplete(Bundle values) {
		accessToken = Oauth2AccessToken.parseAccessToken(values);
		// Only a valid session is saved, so a failed authorization never overwrites a token that
		// was stored earlier.
		if (accessToken.isSessionValid()) {
			//保存授权信息
			AccessTokenKeeper.keepAccessToken(context, accessToken);
			// The message's obj is the uid string. The handler processes it on its own thread.
			Message msg = handler.obtainMessage(HandlerConditions.GET_SINA_ACCESS_TOKEN, accessToken.getUid());
			handler.sendMessage(msg);
		} else {
			Toast.makeText(context, "新浪微博授权失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(context, "新浪微博授权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, "已取消新浪微博授权", Toast.LENGTH_SHORT).show();
	}
}
