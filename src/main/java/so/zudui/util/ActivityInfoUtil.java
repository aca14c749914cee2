/*
 * Fills display fields on activities: each game icon is looked up in the cached games list by
 * activity type, and an execute status is set from the page type. The sponsor type and shop name
 * come from a per-activity web-service query run on a background task.
 */
package so.zudui.util;

import android.os.AsyncTask;

import java.util.List;

import so.zudui.constants.HandlerConditions;
import so.zudui.entity.Activities;
import so.zudui.entity.Games;
import so.zudui.entity.User;
import so.zudui.webservice.WebServiceUtil;

public class ActivityInfoUtil {
	
	/** 
	 * 根据页面类型设置活动执行状态,并根据游戏类型取得相关游戏图标
	 */
	public static void getActivityIconAndStatus(List<Activities.Activity> activities, int style) {
		List<Games.Game> gamesCategory = EntityTableUtil.getGamesList();
		for (Activities.Activity activity : activities) {
			// 页面类型118/119/120分别对应执行状态180/181/182
			if(HandlerConditions.GET_MY_UPCOMING_ACTIVITIES == style){
				activity.setExecuteStatus(180);
			}else if(HandlerConditions.GET_MY_ONGOING_ACTIVITIES == style){
				activity.setExecuteStatus(181);
			}else if(HandlerConditions.GET_MY_FINISHED_ACTIVITIES == style){
				activity.setExecuteStatus(182);
			}
			// The loop has no break, so if several games share an id the last match wins; no match
			// leaves the icon untouched.
			for (int i = 0; i < gamesCategory.size(); i++) {
				if (gamesCategory.get(i).getId() == activity.getActivityType()) {
					activity.setIconUrl(gamesCategory.get(i).getIcon());
				}
			}
		}
	}
	
	/** 
	 * 根据游戏类型取得相关游戏图标
	 */
	public static void getActivityIcon(List<Activities.Activity> activities) {
		List<Games.Game> gamesCategory = EntityTableUtil.getGamesList();
		for (Activities.Activity activity : activities) {
			for (int i = 0; i < gamesCategory.size(); i++) {
				if (gamesCategory.get(i).getId() == activity.getActivityType()) {
					activity.setIconUrl(gamesCategory.get(i).getIcon());
				}
			}
		}
	}
	
	/** 
	 * 根据游戏类型取得相关游戏图标
	 */
	public static void getActivityIcon(Activities.Activity activity) {
		List<Games.Game> gamesCategory = EntityTableUtil.getGamesList();
		for (int i = 0; i < gamesCategory.size(); i++) {
			if (gamesCategory.get(i).getId() == activity.getActivityType()) {
				activity.setIconUrl(gamesCategory.get(i).getIcon());
			}
		}
	}
	


	/**
	 * 检测活动创建人的用户类型,并设置标识
	 */
	public static void getSponsorType(List<Activities.Activity> activities) {
		// Returns at once; sponsor fields are written later on the worker thread, with no callback
		// telling the caller when they are done.
		CheckSponsorTypeTask checkTask = new CheckSponsorTypeTask();
		checkTask.execute(activities);
	}

	/**
	 * 异步从服务器上查询活动创建人的用户类型
	 */
	private static class CheckSponsorTypeTask extends
			AsyncTask<List<Activities.Activity>, Void, Void> {

		@Override
		protected Void doInBackground(List<Activities.Activity>... params) {
			// 逐个查询活动创建人的信息
			for (Activities.Activity activity : params[0]) {

				String sponsorUid = activity.getCreateUserUid();

				// 调用webservice上的方法,取得当前活动创建人的相关信息
				WebServiceUtil webServiceUtil = new WebServiceUtil();
				// One blocking query per activity, each with a new WebServiceUtil; a null result
				// leaves that activity as it was.
				User sponsor = webServiceUtil.queryUser(sponsorUid);
				
				// 查询到用户时设置其类型和店铺名
				if (sponsor != null) {
					// 取得群主的类型
					activity.setSponsorType(sponsor.getUserType());
					// 设置特权用户名称
					activity.setSpecialName(sponsor.getShopName());
				}
			}
			return null;
		}
	}
}
