/*
 * Parses a successful tauth user-info reply into TencentUserInfo and posts it to the given
 * Handler, whose thread then reads it.
 */
package so.zudui.tencent;

import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IRequestListener;

import java.io.IOException;

import org.json.JSONObject;

import so.zudui.constants.HandlerConditions;
import so.zudui.util.GsonUtil;

/**
 * 获取腾讯用户信息的回调,成功后把TencentUserInfo发给handler(what = 2)
 */
public class TencentApiListener implements IRequestListener {
	private Handler handler;

	public TencentApiListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(JSONObject response, Object state) {
		// ret为0表示成功;openid由调用者设置
		if (response.optInt("ret", -1) == 0) {
			TencentUserInfo tencentUserInfo = GsonUtil.parseJsonToObject(
					response.toString(), TencentUserInfo.class);
			// GsonUtil returns null on malformed JSON, so obj can be null here.
			Message msg = handler.obtainMessage(HandlerConditions.GET_TENCENT_USER_INFO, tencentUserInfo);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		e.printStackTrace();
	}
}
