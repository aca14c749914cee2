// Stand-in for the Sina Weibo Android SDK's RequestListener (not served on Maven Central): the
// reply of an open API call, as JSON text.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
