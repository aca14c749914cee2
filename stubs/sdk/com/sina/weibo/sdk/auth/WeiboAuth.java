// Stand-in for the Sina Weibo Android SDK's WeiboAuth (not served on Maven Central): the app's
// key, redirect address and scope, plus the stand-in's signed-in account, read from the setting
// zudui.weibo.account = "id,name,avatarUrl,gender(m|f)" (none set = the user cancels sign-in).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private final Context context;
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}

	/** The account "id,name,avatarUrl,gender" split in four, or null when none is set. */
	public static String[] getAccount() {
		String account = System.getProperty("zudui.weibo.account", "").trim();
		if (account.length() == 0) {
			return null;
		}
		String[] parts = account.split(",", -1);
		return parts.length == 4 ? parts : null;
	}
}
