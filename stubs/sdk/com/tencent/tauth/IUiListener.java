// Stand-in for the Tencent (QQ) open SDK's IUiListener (not served on Maven Central): the result
// of a login or share.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
