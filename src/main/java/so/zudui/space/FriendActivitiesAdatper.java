/*
 * A list adapter shows a friend's activities as rows, each with a picture, a name and a formatted
 * start time. The image loader and its display options are fetched once in the constructor and
 * reused for every row. updateList swaps the backing list and asks the list view to redraw.
 * getCount and getView both read that list directly. Row views are recycled through a ViewHolder
 * stored in each view's tag.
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

import java.util.List;

import so.zudui.entity.Activities.Activity;
import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.TimeUtil;

public class FriendActivitiesAdatper extends BaseAdapter{

	private Context context = null;
	/**
	 * Stored by reference, so the adapter reflects whatever list it was last given; a null list
	 * would make getCount throw.
	 */
	private List<Activity> friendActivities = null;
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	public FriendActivitiesAdatper(Context context, List<Activity> friendActivities){
		this.context = context;
		this.friendActivities = friendActivities;
		
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	
	/**
	 * Replaces the list and calls notifyDataSetChanged so the attached list view asks for fresh
	 * counts and rows.
	 */
	public void updateList(List<Activity> newActivityList){
		this.friendActivities = newActivityList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return friendActivities.size();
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
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Child views are looked up only when a row is first inflated; recycled rows get their
		// cached lookups back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_space_activities, null);
			holder.activityIconImageView = (ImageView)convertView.findViewById(R.id.myspace_activity_imageview_logo);
			holder.activityNameTextView = (TextView)convertView.findViewById(R.id.myspace_activity_textview_activity_name);
			holder.activityTimeTextView = (TextView)convertView.findViewById(R.id.myspace_activity_textview_activity_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Activity currentActivity = friendActivities.get(position);
		String activityName = currentActivity.getName();
		// Combines the start time and duration into the display string shown in the time field.
		String activityTime = TimeUtil.getFormatStartTime(currentActivity.getStartTime(), 
				currentActivity.getDuration());
		String activityIconUrl = currentActivity.getIconUrl();
		String activityCustomPicUrl = currentActivity.getCustomPicUrl();
		// A non-null, non-empty custom picture URL takes priority; otherwise the activity's
		// default icon URL is loaded into the same view.
		if(activityCustomPicUrl != null && !"".equals(activityCustomPicUrl)){
			imageLoader.displayImage(activityCustomPicUrl, holder.activityIconImageView, options);
		}else{
			imageLoader.displayImage(activityIconUrl, holder.activityIconImageView, options);
		}
		holder.activityNameTextView.setText(activityName);
		holder.activityTimeTextView.setText(activityTime);
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter; it only caches the three child views of one
	 * row.
	 */
	private static class ViewHolder{
		public ImageView activityIconImageView;
		public TextView activityNameTextView;
		public TextView activityTimeTextView;
	}

}
