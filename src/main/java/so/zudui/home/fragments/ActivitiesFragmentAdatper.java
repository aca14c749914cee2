/*
 * Binds nearby activities to list rows. getView recycles each row through a ViewHolder and picks
 * the custom picture or the icon. It derives a status label and time text from startTime and
 * duration through TimeUtil, adds a distance from DistanceUtil, and rebuilds the participant
 * avatar strip on every call. Images load through one ImageLoaderUtil, and the avatar pixel size
 * is fixed once from screen density in the constructor.
 */
package so.zudui.home.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.zudui.entity.Activities.Activity;
import so.zudui.launch.activity.R;
import so.zudui.util.DistanceUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.TimeUtil;

/**
 * 首页附近活动列表的Adapter：每行显示活动图标、名称、状态、时间、店名、距离和参与者头像
 */
public class ActivitiesFragmentAdatper extends BaseAdapter {

	// 每行最多显示的参与者头像数
	private static final int AVATARS_NUM_MAX = 6;
	// 参与者头像边长(dp)
	private static final int AVATAR_SIZE_DP = 30;

	private Context context;
	private List<Activity> activitiesList = null;
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private int avatarSize = 0;

	/**
	 * Keeps the given list by reference; ActivitiesFragment clears, fills and appends to it and
	 * then notifies.
	 */
	public ActivitiesFragmentAdatper(Context context, List<Activity> activitiesList) {
		this.context = context;
		this.activitiesList = activitiesList;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		// Converts 30 dp to pixels and truncates: density 2.0 gives 60, density 1.5 gives 45, and
		// density 1.33 gives 39.
		avatarSize = (int) (AVATAR_SIZE_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return activitiesList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewHolder viewHolder;
		// No recycled row: inflate one and cache its seven child views, so later reuse avoids
		// searching for them again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_home_activity, null);
			viewHolder.activityIconImageView = (ImageView) convertView
					.findViewById(R.id.home_activity_item_imageview_icon);
			viewHolder.activityNameTextView = (TextView) convertView
					.findViewById(R.id.home_activity_item_textview_name);
			viewHolder.activityStatusTextView = (TextView) convertView
					.findViewById(R.id.home_activity_item_textview_status);
			viewHolder.activityTimeTextView = (TextView) convertView
					.findViewById(R.id.home_activity_item_textview_time);
			viewHolder.activityShopTextView = (TextView) convertView
					.findViewById(R.id.home_activity_item_textview_shop);
			viewHolder.activityDistanceTextView = (TextView) convertView
					.findViewById(R.id.home_activity_item_textview_distance);
			viewHolder.participantsArea = (LinearLayout) convertView
					.findViewById(R.id.home_activity_item_participants_area);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取相关数据
		Activity activity = activitiesList.get(position);
		int startTime = activity.getStartTime();
		int duration = activity.getDuration();
		String iconUrl = activity.getIconUrl();
		String customPicUrl = activity.getCustomPicUrl();

		// 展示图片：有自定义图片则用自定义图片
		if (customPicUrl == null || "".equals(customPicUrl)) {
			imageLoader.displayImage(iconUrl,
					viewHolder.activityIconImageView, options);
		} else {
			imageLoader.displayImage(customPicUrl,
					viewHolder.activityIconImageView, options);
		}

		// 活动状态：180即将开始，181正在进行，182已结束
		int status = TimeUtil.getStatusOfActivity(startTime, duration);
		String activityTime;
		// A finished activity's time text is built from startTime alone; the others use both
		// startTime and duration.
		if (status == 182) {
			activityTime = TimeUtil.getFormatFinishedTime(startTime);
			viewHolder.activityStatusTextView.setText(R.string.text_activity_status_finished);
		} else {
			activityTime = TimeUtil.getFormatStartTime(startTime, duration);
			// Every status other than 181 and 182, including 180, shows the upcoming label.
			if (status == 181) {
				viewHolder.activityStatusTextView.setText(R.string.text_activity_status_ongoing);
			} else {
				viewHolder.activityStatusTextView.setText(R.string.text_activity_status_upcoming);
			}
		}

		DistanceUtil distanceUtil = new DistanceUtil();
		String distance = distanceUtil.getDistance(activity.getLatitude(),
				activity.getLongitude());

		// 展示其他相关信息
		viewHolder.activityNameTextView.setText(activity.getName());
		viewHolder.activityTimeTextView.setText(activityTime);
		viewHolder.activityShopTextView.setText(activity.getShopName());
		viewHolder.activityDistanceTextView.setText(distance);

		// 参与者头像(发起者在前)，由ActivitiesFragment在显示前查好
		viewHolder.participantsArea.removeAllViews();
		List<String> participantsAvatar = activity.getParticipantsAvatar();
		// Capped at AVATARS_NUM_MAX: with 9 avatars only the first 6 are drawn, and with 2, both
		// are.
		for (int i = 0; i < participantsAvatar.size() && i < AVATARS_NUM_MAX; i++) {
			ImageView avatarImageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					avatarSize, avatarSize);
			// The gap is one sixth of the edge, e.g. 10 px after a 60 px avatar at density 2.0;
			// integer division drops any remainder.
			layoutParams.rightMargin = avatarSize / 6;
			// CENTER_CROP fills the square without distortion by cutting off whatever overflows.
			avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.participantsArea.addView(avatarImageView, layoutParams);
			imageLoader.displayImage(participantsAvatar.get(i), avatarImageView, options);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views; the participant area keeps no per-avatar state because its
	 * children are rebuilt on every call.
	 */
	private static class ViewHolder {
		ImageView activityIconImageView;
		TextView activityNameTextView;
		TextView activityStatusTextView;
		TextView activityTimeTextView;
		TextView activityShopTextView;
		TextView activityDistanceTextView;
		LinearLayout participantsArea;
	}

}
