// Stand-in for the Tencent (QQ) open SDK's IRequestListener (not served on Maven Central): the
// reply of an open API request (JSON with "ret" 0 on success), or the failure.
package com.tencent.tauth;

import java.io.IOException;

import org.json.JSONObject;

public interface IRequestListener {

	void onComplete(JSONObject response, Object state);

	void onIOException(IOException e, Object state);
}
