// Stand-in for the Sina Weibo Android SDK's WeiboException (not served on Maven Central).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
