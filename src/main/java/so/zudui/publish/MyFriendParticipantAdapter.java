/*
 * Shows the friends passed in as rows with avatar, gender icon, name, distance and a checkbox, and
 * collects the checked ones. Checking a row sets the friend's checked flag and appends its uid and
 * avatar URL to two buffer lists; unchecking clears the flag and removes both by value. Callers
 * read the buffers through the getters, which hand out the live lists rather than copies.
 */
package so.zudui.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.zudui.entity.Friends;
import so.zudui.launch.activity.R;
import so.zudui.util.DistanceUtil;
import so.zudui.util.ImageLoaderUtil;

public class MyFriendParticipantAdapter extends BaseAdapter {
	private Context context;
	private List<Friends.Friend> checkedFriends = null;
	// 图片缓存相关
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	// 我的朋友Id列表
	private List<String> myFriendParticipantIdBufferList = new ArrayList<String>();
	// 我的朋友Avatar图片列表
	private List<String> myFriendParticipantAvatarBufferList = new ArrayList<String>();

	public List<String> getMyFriendParticipantIdBufferList() {
		return myFriendParticipantIdBufferList;
	}

	public List<String> getMyFriendParticipantAvatarBufferList() {
		return myFriendParticipantAvatarBufferList;
	}

	/**
	 * The image loader and display options both come from one ImageLoaderUtil built for this
	 * context.
	 */
	public MyFriendParticipantAdapter(Context context,
			List<Friends.Friend> checkedFriends) {
		this.context = context;
		this.checkedFriends = checkedFriends;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	@Override
	public int getCount() {
		return checkedFriends.size();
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
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_friend_checked, null,
					false);
			viewHolder.checkedFriendAvatar = (ImageView) convertView
					.findViewById(R.id.my_friend_imageview_avatar);
			viewHolder.checkedFriendGender = (ImageView) convertView
					.findViewById(R.id.my_friend_imageview_gender);
			viewHolder.checkedFriendName = (TextView) convertView
					.findViewById(R.id.my_friend_textview_name);
			viewHolder.checkedFriendDistance = (TextView) convertView
					.findViewById(R.id.my_friend_textview_distance);
			viewHolder.checkedFriendAddCheckBox = (CheckBox) convertView
					.findViewById(R.id.my_friend_checkbox_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Friends.Friend myFriend = checkedFriends.get(position);
		String avatarUrl = myFriend.getUpicUrl();
		String name = myFriend.getUname();
		String distance = getDistance(myFriend.getLatitude(),
				myFriend.getLongitude());

		imageLoader.displayImage(avatarUrl, viewHolder.checkedFriendAvatar,
				options);
		// Sex 1 shows the male icon; any other value shows the female icon.
		if (myFriend.getSex() == 1) {
			viewHolder.checkedFriendGender.setImageResource(R.drawable.pic_male);
		} else {
			viewHolder.checkedFriendGender
					.setImageResource(R.drawable.pic_female);
		}
		viewHolder.checkedFriendName.setText(name);
		viewHolder.checkedFriendDistance.setText(distance);

		// A new listener is made on each bind, so it refers to this row's friend even when the row
		// view is recycled.
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 复用的行重新绑定时状态已一致，不重复记录
				if (isChecked == myFriend.isChecked()) {
					return;
				}
				if (isChecked) {
					// 我的选定朋友Id
					myFriend.setChecked(true);
					myFriendParticipantIdBufferList.add(myFriend.getUid());
					// 我的选定朋友头像列表、
					myFriendParticipantAvatarBufferList.add(myFriend.getUpicUrl());
				} else {
					// 我的选定朋友Id
					myFriend.setChecked(false);
					// remove(Object) drops the first equal string, wherever it sits in the list.
					myFriendParticipantIdBufferList.remove(myFriend.getUid());
					// 我的选定朋友头像列表、
					myFriendParticipantAvatarBufferList.remove(myFriend.getUpicUrl());
				}
			}
		};
		// The listener is replaced before setChecked, so restoring the checkbox calls this row's
		// listener, which returns early because the state already matches; the listener of the
		// friend the recycled row showed before is never triggered.
		viewHolder.checkedFriendAddCheckBox
				.setOnCheckedChangeListener(onCheckedChangeListener);
		if(myFriend.isChecked()){
			viewHolder.checkedFriendAddCheckBox.setChecked(true);
		}else{
			viewHolder.checkedFriendAddCheckBox.setChecked(false);
		}
		return convertView;
	}

	private String getDistance(double latitude, double longitude) {
		DistanceUtil distanceUtil = new DistanceUtil();
		return distanceUtil.getDistance(latitude, longitude);
	}

	private static class ViewHolder {
		ImageView checkedFriendAvatar;
		ImageView checkedFriendGender;
		TextView checkedFriendName;
		TextView checkedFriendDistance;
		CheckBox checkedFriendAddCheckBox;
	}

}
