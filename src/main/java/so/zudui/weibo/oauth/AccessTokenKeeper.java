/*
 * Persists a Weibo token's uid, token string and expiry in the private "WeiboToken" preferences.
 * keepAccessToken writes the three values and readAccessToken rebuilds a token from them. clear
 * removes every entry in that file, so a later read gets the defaults. Every write uses commit,
 * which finishes writing to storage before returning.
 */
package so.zudui.weibo.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存、读取、清除新浪微博的授权信息
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "WeiboToken";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	//保存授权信息
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		// The expiry is stored exactly as getExpiresTime returns it and is restored unchanged by
		// setExpiresTime.
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	//读取授权信息,没有保存时返回一个无效的授权
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(preference.getString(KEY_UID, ""));
		token.setToken(preference.getString(KEY_ACCESS_TOKEN, ""));
		// When no expiry was ever stored, or after clear, the restored expiry is 0.
		token.setExpiresTime(preference.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	//清除授权信息(退出登录)
	public static void clear(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.commit();
	}
}
