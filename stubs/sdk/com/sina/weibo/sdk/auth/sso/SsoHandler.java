// Stand-in for the Sina Weibo Android SDK's SsoHandler (not served on Maven Central): sign-in
// completes at once for the account of the setting zudui.weibo.account (see WeiboAuth) with a
// token valid for 30 days, and is cancelled when none is set. No Weibo client is started.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		String[] account = WeiboAuth.getAccount();
		if (account == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", account[0]);
		values.putString("access_token", "token_" + weiboAuth.getAppKey() + "_" + account[0]);
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		listener.onComplete(values);
	}

	/** The sign-in above starts no activity, so no result is ever waiting here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
