/*
 * Shares an activity to WeChat as a web page message. The page link is built from the creator uid
 * and start time. The title and description come from the activity's name, formatted start time
 * and shop name. The given bitmap, when present, becomes the thumbnail. The request goes through
 * the app-wide IWXAPI fetched from ZuduiApplication at construction.
 */
package so.zudui.weixin;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

import so.zudui.application.ZuduiApplication;
import so.zudui.entity.Activities;
import so.zudui.util.TimeUtil;

/**
 * 分享活动链接至微信好友或朋友圈
 */
public class ShareToWeixinUtil {
	//微信缩略图边长
	private static final int THUMB_SIZE = 100;
	private IWXAPI weixinApi;

	public ShareToWeixinUtil() {
		weixinApi = ZuduiApplication.getWeixinApi();
	}

	/**
	 * @param shareTo 1 微信好友, 2 朋友圈
	 */
	public void shareLinkToWeixin(Bitmap bitmap, Activities.Activity activity, int shareTo) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.example/web/applyweb/index.jsp?uid=" + activity.getCreateUserUid()
				+ "&starttime=" + activity.getStartTime();
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = "[活动召集]" + activity.getName();
		message.description = TimeUtil.getFormatStartTime(activity.getStartTime()) + " " + activity.getShopName();
		//活动图标作缩略图
		if (bitmap != null) {
			// The thumbnail is scaled to exactly 100x100, so a non-square picture is stretched. It
			// is then encoded as JPEG at quality 85.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			message.thumbData = out.toByteArray();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time suffix gives each request its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Only 2 selects the timeline. Any other value, including 1, sends to a chat session.
		req.scene = shareTo == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		weixinApi.sendReq(req);
	}
}
