// Stand-in for the Sina Weibo Android SDK's WeiboAuthListener (not served on Maven Central):
// the sign-in result; onComplete gets "uid", "access_token" and "expires_in" (seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
