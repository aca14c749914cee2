// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk; not served on Maven Central).
// No WeChat client is used: once the app is registered, sendReq accepts every request that
// carries a message with a web page address, and reports true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private boolean registered = false;

			@Override
			public boolean registerApp(String registeredAppId) {
				registered = appId == null || appId.equals(registeredAppId);
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return registered && req != null && req.message != null
						&& req.message.mediaObject != null && req.message.mediaObject.webpageUrl != null
						&& req.message.mediaObject.webpageUrl.length() > 0;
			}
		};
	}
}
