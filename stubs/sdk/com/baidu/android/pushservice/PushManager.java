/*
 * Stand-in for the Baidu push SDK's PushManager (the SDK's push server, which commands devices,
 * can't be had). startWork binds at once: it broadcasts the bind result to this app's receivers
 * (action com.baidu.android.pushservice.action.RECEIVE, extras method "method_bind",
 * error_msg 0 and content = JSON {"response_params":{"appid","channel_id","user_id"}}).
 * The channel id and user id are made once per install and kept in this stand-in's own
 * SharedPreferences; the app id is derived from the api key.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {

	/**
	 * loginType is ignored and apiKey only feeds the appid hash, whereas the SDK's bind
	 * authenticates with them against its push server.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences("pushservice_stand_in", Context.MODE_PRIVATE);
		if (!prefs.contains("channel_id")) {
			Random random = new Random();
			prefs.edit()
					.putString("channel_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.putString("user_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.commit();
		}
		JSONObject content = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.put("appid", String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
			params.put("channel_id", prefs.getString("channel_id", ""));
			params.put("user_id", prefs.getString("user_id", ""));
			content.put("response_params", params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}
}
