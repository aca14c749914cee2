// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk; that package is not served on Maven
// Central): register the app, then send a request to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
