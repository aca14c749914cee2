// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk; not served on Maven
// Central): the web page a shared message opens.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
