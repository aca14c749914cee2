// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk; not served on Maven
// Central): a shared message with title, description, thumbnail (JPEG bytes) and web page.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
