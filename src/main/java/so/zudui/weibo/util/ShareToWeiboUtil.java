/*
 * Posts an activity to Weibo. shareLinkToWeibo builds a text from the activity's name, formatted
 * start time and shop name, plus a share link keyed by the creator uid and start time. It then
 * uploads that text with the bitmap and the activity's latitude and longitude, using the token
 * read from AccessTokenKeeper. The result arrives in the listener, which reports success or
 * failure through showToast.
 */
package so.zudui.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import so.zudui.entity.Activities;
import so.zudui.util.TimeUtil;
import so.zudui.weibo.oauth.AccessTokenKeeper;

/**
 * 分享活动链接至新浪微博(使用保存的微博授权发一条带图片的微博)
 */
public class ShareToWeiboUtil {
	private Context context;

	public ShareToWeiboUtil(Context context) {
		this.context = context;
	}

	public void shareLinkToWeibo(Activities.Activity activity, Bitmap bitmap) {
		// The link carries the creator uid and the start time as its query. The WeChat share
		// builds the same link.
		String webUrl = "http://share.example/web/applyweb/index.jsp?uid=" + activity.getCreateUserUid()
				+ "&starttime=" + activity.getStartTime();
		String content = new StringBuilder("[活动召集]").append(activity.getName()).append(" ")
				.append(TimeUtil.getFormatStartTime(activity.getStartTime())).append(" ")
				.append(activity.getShopName()).append(" ").append(webUrl).toString();

		// The stored token is read on every share, so signing in again or clearing the token takes
		// effect on the next share.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		StatusesAPI statusesAPI = new StatusesAPI(accessToken);
		statusesAPI.upload(content, bitmap, String.valueOf(activity.getLatitude()),
				String.valueOf(activity.getLongitude()), new RequestListener() {

					@Override
					public void onComplete(String response) {
						showToast("分享至新浪微博成功");
					}

					@Override
					public void onWeiboException(WeiboException e) {
						showToast("分享至新浪微博失败");
					}
				});
	}

	//结果可能在其他线程返回,提示放到主线程
	private void showToast(final String text) {
		// A Handler on the main looper runs the toast on the UI thread, whichever thread invokes
		// the listener.
		new Handler(context.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
