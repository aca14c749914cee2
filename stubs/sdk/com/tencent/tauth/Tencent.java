// Stand-in for the Tencent (QQ) open SDK's Tencent class (not served on Maven Central). No QQ
// client or server is used: login completes at once for the account of the setting
// zudui.qq.account = "openid,nickname,avatarUrl,gender(男|女)" and is cancelled when none is set;
// the session then lasts 90 days or until logout. requestAsync answers
// "user/get_simple_userinfo" from that account on another thread; shareToQQ completes when the
// share has a target address.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresTime;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String[] account = getAccount();
		if (account == null) {
			listener.onCancel();
			return 0;
		}
		openId = account[0];
		accessToken = "token_" + appId + "_" + openId;
		expiresTime = System.currentTimeMillis() + EXPIRES_IN * 1000L;
		try {
			JSONObject response = new JSONObject();
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", String.valueOf(EXPIRES_IN));
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresTime = 0;
	}

	/**
	 * params and httpMethod are ignored here, while the QQ SDK sends them with the request to the
	 * open API server.
	 */
	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				String[] account = getAccount();
				if (!isSessionValid() || account == null || !account[0].equals(openId)) {
					listener.onIOException(new IOException("session invalid"), state);
				} else if (!"user/get_simple_userinfo".equals(graphPath)) {
					listener.onIOException(new IOException("no such api: " + graphPath), state);
				} else {
					try {
						JSONObject response = new JSONObject();
						response.put("ret", 0);
						response.put("msg", "");
						response.put("nickname", account[1]);
						response.put("gender", account[3]);
						response.put("figureurl_qq_1", account[2]);
						response.put("figureurl_qq_2", account[2]);
						listener.onComplete(response, state);
					} catch (JSONException e) {
						listener.onIOException(new IOException(e), state);
					}
				}
			}
		}.start();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Only targetUrl is read: title, summary and image are ignored and no QQ client opens,
		// unlike the SDK, which passes the whole share to QQ.
		String targetUrl = params.getString("targetUrl");
		if (targetUrl == null || targetUrl.length() == 0) {
			listener.onError(new UiError(-6, "targetUrl is empty", null));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}

	/** Login and share above start no activity, so no result is ever waiting here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static String[] getAccount() {
		String account = System.getProperty("zudui.qq.account", "").trim();
		if (account.length() == 0) {
			return null;
		}
		String[] parts = account.split(",", -1);
		return parts.length == 4 ? parts : null;
	}
}
