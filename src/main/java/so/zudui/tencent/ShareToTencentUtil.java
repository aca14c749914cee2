/*
 * Shares an activity to a QQ friend: the code builds a link, picture, title and summary from one
 * Activities.Activity and hands them to the Tencent SDK's shareToQQ, with the details page as the
 * launching screen. The constructor needs a context that is an ActivityDetailsPage. Only a failed
 * share gives feedback, as a short toast. If the application holds no Tencent instance, nothing is
 * sent.
 */
package so.zudui.tencent;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.application.ZuduiApplication;
import so.zudui.entity.Activities;
import so.zudui.util.TimeUtil;

/**
 * 分享到腾讯工具类
 */
public class ShareToTencentUtil {
	private Context context;
	// 腾讯实例对象
	private Tencent tencentInstance;

	// 活动详情页面实例
	private ActivityDetailsPage activityDetailsPage;

	/**
	 * 构造函数
	 * 
	 * @param context 活动详情页面
	 */
	public ShareToTencentUtil(Context context) {
		this.context = context;
		// The cast throws ClassCastException if the context is any other kind of screen.
		this.activityDetailsPage = (ActivityDetailsPage) context;
		// 取得腾讯实例
		tencentInstance = ZuduiApplication.getTencentInstance();
	}

	/**
	 * 分享活动链接至QQ好友
	 * 
	 * @param activity
	 */
	public void shareLinkToTencent(Activities.Activity activity) {
		// 取得腾讯实例
		tencentInstance = ZuduiApplication.getTencentInstance();
		
		String activitySponsor = activity.getCreateUserUid();
		int activityStartTime = activity.getStartTime();
		// The link carries the creator uid and start time as query values, appended as they are.
		String webUrl = "http://share.example/web/applyweb/index.jsp?uid=" + activitySponsor
				+ "&starttime=" + activityStartTime;
		// 取得小图片的网址
		String iconUrl = activity.getIconUrl();
		// 取得自定义图片的网址
		String customPicUrl = activity.getCustomPicUrl();
		// 如果自定义图片存在，就代替活动类型的的那个小图片
		if (customPicUrl != null && !"".equals(customPicUrl)) {
			// A custom picture takes precedence over the game-type icon; a null or empty custom
			// URL keeps the icon.
			iconUrl = customPicUrl;
		}
		// 标题
		String activityName = "[活动召集]" + activity.getName();
		String activityShop = activity.getShopName();
		// 开始时间
		int startTime = activity.getStartTime();
		String activityTel = activity.getTelphone();
		// The phone must not be null; a blank value or a literal pair of quotes counts as missing.
		if (activityTel.trim().equals("") || activityTel.trim().equals("\"\"")) {
			activityTel = "暂无电话信息";
		}
		String activityTime = null;
		// 已结束的活动(182)显示结束日期
		if (activity.getExecuteStatus() == 182) {
			activityTime = TimeUtil.getFormatFinishedDate(startTime);
		} else {
			activityTime = TimeUtil.getFormatStartTime(startTime);
		}

		// 内容
		String summary = new StringBuilder(activityTime).append(" ")
				.append(activityShop).append(" ").append(activityTel)
				.toString();

		// 分享活动链接到QQ
		if (tencentInstance != null) {

			final Bundle params = new Bundle();
			params.putString("targetUrl", webUrl);
			params.putString("imageUrl", iconUrl);
			params.putString("title", activityName);
			params.putString("summary", summary);

			tencentInstance.shareToQQ(activityDetailsPage, params,
					new IUiListener() {
						// Completion and cancel are left empty, so a successful or cancelled share
						// is silent.
						public void onError(UiError error) {
							// 分享失败提示
							Toast.makeText(context, "分享至QQ好友失败",
									Toast.LENGTH_SHORT).show();
						}

						public void onComplete(JSONObject response) {
						}

						public void onCancel() {
						}
					});

		}
	}
}
