/*
 * Login callback that turns the SDK's completion JSON into a TencentAccessTokenInfo and posts it
 * to a handler; cancel and error do nothing.
 */
package so.zudui.tencent;

import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import so.zudui.constants.HandlerConditions;
import so.zudui.util.GsonUtil;

/**
 * 登陆腾讯时回调使用的基类
 */
public class TencentUiListener implements IUiListener {
	private Handler handler;

	/**
	 * This constructor leaves the handler null, so a later onComplete would throw
	 * NullPointerException.
	 */
	public TencentUiListener() {
	}

	public TencentUiListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(JSONObject values) {
		String jsonInfo = values.toString();

		// 将获取到的腾讯信息转换为对象类型
		TencentAccessTokenInfo tencentAccessTokenInfo = GsonUtil
				.parseJsonToObject(jsonInfo, TencentAccessTokenInfo.class);

		// The message carries the parsed token object with what GET_TENCENT_ACCESS_TOKEN, for the
		// handler to read.
		Message msg = handler.obtainMessage(HandlerConditions.GET_TENCENT_ACCESS_TOKEN,
				tencentAccessTokenInfo);
		handler.sendMessage(msg);
	}

	@Override
	public void onError(UiError error) {

	}

}
