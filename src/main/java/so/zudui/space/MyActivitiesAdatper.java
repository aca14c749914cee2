/*
 * Fills a list view with rows of activities, each showing a picture, the activity name and a
 * formatted start time. The constructor builds one image loader and one set of display options,
 * which every row then shares. getView inflates a row or reuses a recycled one, keeps its child
 * views in a ViewHolder stored as the row's tag, and fills them from the activity at that
 * position.
 */
package so.zudui.space;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.zudui.entity.Activities.Activity;
import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.TimeUtil;

public class MyActivitiesAdatper extends BaseAdapter {

	private Context context;
	private List<Activity> activitiesList = new ArrayList<Activity>();
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * Keeps the given list by reference rather than copying it, so the adapter reads whatever that
	 * list holds at draw time.
	 */
	public MyActivitiesAdatper(Context context,	List<Activity> activitiesList) {
		this.context = context;
		this.activitiesList = activitiesList;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	public void updateList(List<Activity> activitiesList) {
		// Replaces the list reference that getCount and getView read from.
		this.activitiesList = activitiesList;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the list, so the list must not be null.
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
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// child views are looked up once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_space_activities, null);
			viewHolder.activityIconImageView = (ImageView) convertView
					.findViewById(R.id.myspace_activity_imageview_logo);
			viewHolder.activityNameTextView = (TextView) convertView
					.findViewById(R.id.myspace_activity_textview_activity_name);
			viewHolder.activityTimeTextView = (TextView) convertView
					.findViewById(R.id.myspace_activity_textview_activity_time);
			// Storing the holder as the tag lets recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取相关数据
		Activity activity = activitiesList.get(position);
		String activityName = activity.getName();
		// The time text is built by TimeUtil from both the start time and the duration.
		String activityTime = TimeUtil.getFormatStartTime(
				activity.getStartTime(), activity.getDuration());
		String iconUrl = activity.getIconUrl();
		String customPicUrl = activity.getCustomPicUrl();

		// 展示图片
		if (customPicUrl == null || "".equals(customPicUrl)) {
			// The icon URL is used only when the custom picture URL is null or empty; otherwise
			// the custom picture is shown.
			imageLoader.displayImage(iconUrl,
					viewHolder.activityIconImageView, options);
		} else {
			imageLoader.displayImage(customPicUrl,
					viewHolder.activityIconImageView, options);
		}
		// 展示其他相关信息
		viewHolder.activityNameTextView.setText(activityName);
		viewHolder.activityTimeTextView.setText(activityTime);
		return convertView;
	}

	private static class ViewHolder {
		ImageView activityIconImageView;
		TextView activityNameTextView;
		TextView activityTimeTextView;
	}

}
