/*
 * Binds a list of friends to ListView rows. getView recycles row views through a ViewHolder kept
 * in the view's tag. It then fills the avatar through the shared image loader, a gender icon, the
 * name and a distance string from DistanceUtil. getCount reads the list's live size, so any change
 * to the list shows after notifyDataSetChanged. SurroundingFriendAdapter reuses all of this for
 * nearby people.
 */
package so.zudui.friends;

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

import so.zudui.entity.Friends;
import so.zudui.launch.activity.R;
import so.zudui.util.DistanceUtil;
import so.zudui.util.ImageLoaderUtil;

/**
 * 好友列表的Adapter：每行显示头像、名字、性别和距离
 */
public class MyFriendsAdapter extends BaseAdapter {
	private Context context;
	private List<Friends.Friend> friendsList = null;
	// 图片缓存相关
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * Keeps the given list by reference; the fragment appends to it and notifies.
	 */
	public MyFriendsAdapter(Context context, List<Friends.Friend> friendsList) {
		this.context = context;
		this.friendsList = friendsList;
		// The loader and display options are fetched once here and shared by every row this
		// adapter draws.
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	@Override
	public int getCount() {
		return friendsList.size();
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
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		// No recycled row: inflate one and cache its four child views in a ViewHolder, so later
		// reuse skips the findViewById lookups.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// With a null root, the layout attributes on the item layout's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.item_friend, null, false);
			viewHolder.friendAvatar = (ImageView) convertView
					.findViewById(R.id.friend_item_imageview_avatar);
			viewHolder.friendGender = (ImageView) convertView
					.findViewById(R.id.friend_item_imageview_gender);
			viewHolder.friendName = (TextView) convertView
					.findViewById(R.id.friend_item_textview_name);
			viewHolder.friendDistance = (TextView) convertView
					.findViewById(R.id.friend_item_textview_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every view is set on each call, recycled or not, so a reused row never keeps the
		// previous friend's data.
		Friends.Friend friend = friendsList.get(position);
		DistanceUtil distanceUtil = new DistanceUtil();
		// Latitude goes first, then longitude, matching the order getDistance takes.
		String distance = distanceUtil.getDistance(friend.getLatitude(),
				friend.getLongitude());

		imageLoader.displayImage(friend.getUpicUrl(), viewHolder.friendAvatar,
				options);
		// 1 shows the male icon; any other value shows the female one.
		if (friend.getSex() == 1) {
			viewHolder.friendGender.setImageResource(R.drawable.pic_male);
		} else {
			viewHolder.friendGender.setImageResource(R.drawable.pic_female);
		}
		viewHolder.friendName.setText(friend.getUname());
		viewHolder.friendDistance.setText(distance);
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row can be refilled without searching its hierarchy
	 * again.
	 */
	private static class ViewHolder {
		ImageView friendAvatar;
		ImageView friendGender;
		TextView friendName;
		TextView friendDistance;
	}

}
