/*
 * Binds message board entries to list rows and opens a poster's space page when their avatar is
 * tapped. getView picks one of two row layouts for each message, depending on whether it has a
 * picture URL. It fills in the texts and loads the avatar, and the picture if any, through the
 * image loader. Each avatar tap starts a GetMsgBoardTask, which looks up the poster through the
 * web service off the main thread, stores the result in EntityTableUtil and only then launches
 * FriendSpacePage. A failed lookup shows a toast instead.
 */
package so.zudui.messageboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.zudui.constants.DetailConditions;
import so.zudui.entity.Friends;
import so.zudui.entity.LeaveMessages;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.DistanceUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.TimeUtil;
import so.zudui.webservice.WebServiceUtil;

public class MsgBoardAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * The constructor replaces this with the caller's own list, not a copy, so rows added to that
	 * list appear once the owner calls notifyDataSetChanged; getCount reads its size directly.
	 */
	private List<LeaveMessages.LeaveMessage> leaveMsgsList = new ArrayList<LeaveMessages.LeaveMessage>();

	private ImageLoaderUtil imageLoaderUtil = null;
	/**
	 * Replaced in the constructor by the loader from ImageLoaderUtil, which also supplies the
	 * display options used for every image.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MsgBoardAdapter(Context context, List<LeaveMessages.LeaveMessage> leaveMsgList) {
		super();
		this.context = context;
		this.leaveMsgsList = leaveMsgList;

		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	@Override
	public int getCount() {
		return leaveMsgsList.size();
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
		View view = null;

		TextViewHolder textViewHolder = null;
		PicViewHolder picViewHolder = null;

		// position must be within the list, and each message's picUrl must be non-null, since
		// equals is called on it below.
		LeaveMessages.LeaveMessage leaveMsg = leaveMsgsList.get(position);
		// Final so the avatar click listener can capture it.
		final String uid = leaveMsg.getUid();
		String picUrl = leaveMsg.getPicUrl();
		String distance = getDistance(leaveMsg.getLatitude(),
				leaveMsg.getLongitude());
		String time = TimeUtil.getFormatMsgBoardTime(leaveMsg.getDate());
		String content = leaveMsg.getContent();
		String avatarUrl = leaveMsg.getUpicurl();
		String name = leaveMsg.getUname();
		// The count is turned into text first because TextView.setText with an int would treat it
		// as a resource id.
		String commentNum = String.valueOf(leaveMsg.getCommentNum());

		// An empty picture URL selects the text-only layout; any other value selects the picture
		// layout, which loads both the picture and the avatar.
		if (picUrl.equals("")) {
			// Both holders start null on each call, so this branch runs every time and a new row
			// is inflated; convertView is not reused.
			if (null == textViewHolder) {
				textViewHolder = new TextViewHolder();
				view = inflater.inflate(R.layout.item_message_board, null);
				textViewHolder.leaveMsgAvatar = (ImageView) view
						.findViewById(R.id.msg_board_item_imageview_avatar);
				textViewHolder.leaveMsgDistance = (TextView) view
						.findViewById(R.id.msg_board_item_textview_distance);
				textViewHolder.leaveMsgTime = (TextView) view
						.findViewById(R.id.msg_board_item_textview_time);
				textViewHolder.leaveMsgContent = (TextView) view
						.findViewById(R.id.msg_board_item_textview_content);
				textViewHolder.leaveMsgName = (TextView) view
						.findViewById(R.id.msg_board_item_textview_name);
				textViewHolder.leaveMsgCommentNum = (TextView) view
						.findViewById(R.id.msg_board_item_textview_comment_num);
				// The holder is stored as the view's tag so the row keeps references to its child
				// views.
				view.setTag(textViewHolder);
			}
			imageLoader.displayImage(avatarUrl, textViewHolder.leaveMsgAvatar,
					options);
			textViewHolder.leaveMsgDistance.setText(distance);
			textViewHolder.leaveMsgTime.setText(time);
			textViewHolder.leaveMsgContent.setText(content);
			textViewHolder.leaveMsgName.setText(name);
			textViewHolder.leaveMsgCommentNum.setText(commentNum);

			// Only the avatar, not the whole row, opens the poster's space; each bind sets a new
			// listener, replacing any earlier one.
			textViewHolder.leaveMsgAvatar
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new GetMsgBoardTask().execute(uid);
						}

					});
		} else {
			if (null == picViewHolder) {
				picViewHolder = new PicViewHolder();
				view = inflater.inflate(R.layout.item_message_board_pic, null);
				picViewHolder.picLeaveMsgPic = (ImageView) view
						.findViewById(R.id.pic_msg_board_item_imageview_img);
				picViewHolder.picLeaveMsgAvatar = (ImageView) view
						.findViewById(R.id.pic_msg_board_item_imageview_avatar);
				picViewHolder.picLeaveMsgDistance = (TextView) view
						.findViewById(R.id.pic_msg_board_item_textview_distance);
				picViewHolder.picLeaveMsgTime = (TextView) view
						.findViewById(R.id.pic_msg_board_item_textview_time);
				picViewHolder.picLeaveMsgContent = (TextView) view
						.findViewById(R.id.pic_msg_board_item_textview_content);
				picViewHolder.picLeaveMsgName = (TextView) view
						.findViewById(R.id.pic_msg_board_item_textview_name);
				picViewHolder.picLeaveMsgCommentNum = (TextView) view
						.findViewById(R.id.pic_msg_board_item_textview_comment_num);
				view.setTag(picViewHolder);
			}
			imageLoader.displayImage(picUrl, picViewHolder.picLeaveMsgPic,
					options);
			imageLoader.displayImage(avatarUrl,
					picViewHolder.picLeaveMsgAvatar, options);
			picViewHolder.picLeaveMsgDistance.setText(distance);
			picViewHolder.picLeaveMsgTime.setText(time);
			picViewHolder.picLeaveMsgContent.setText(content);
			picViewHolder.picLeaveMsgName.setText(name);
			picViewHolder.picLeaveMsgCommentNum.setText(commentNum);

			picViewHolder.picLeaveMsgAvatar
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new GetMsgBoardTask().execute(uid);
						}

					});
		}

		return view;
	}

	/**
	 * Turns the message's coordinates into display text, using a new DistanceUtil for every row.
	 */
	private String getDistance(double latitude, double longitude) {
		DistanceUtil distanceUtil = new DistanceUtil();
		return distanceUtil.getDistance(latitude, longitude);
	}

	/**
	 * Child view references for the text-only row layout.
	 */
	private static class TextViewHolder {
		ImageView leaveMsgAvatar;
		TextView leaveMsgDistance;
		TextView leaveMsgTime;
		TextView leaveMsgContent;
		TextView leaveMsgName;
		TextView leaveMsgCommentNum;
	}

	/**
	 * Same fields as TextViewHolder plus the picture ImageView, for the picture row layout.
	 */
	private static class PicViewHolder {
		ImageView picLeaveMsgPic;
		ImageView picLeaveMsgAvatar;
		TextView picLeaveMsgDistance;
		TextView picLeaveMsgTime;
		TextView picLeaveMsgContent;
		TextView picLeaveMsgName;
		TextView picLeaveMsgCommentNum;
	}

	/**
	 * Looks up one user by uid; a new task is created for each tap because an AsyncTask instance
	 * can be executed only once.
	 */
	private class GetMsgBoardTask extends AsyncTask<String, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
		 * thread after the background step ends.
		 */
		Friends.Friend friend = null;

		@Override
		protected Void doInBackground(String... params) {
			String uid = params[0];

			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// Runs the network query off the main thread; a null result leads to the failure toast
			// below.
			friend = webServiceUtil.queryFriend(uid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null != friend) {
				// The friend reaches FriendSpacePage through EntityTableUtil, not the intent, so
				// it must be stored before the activity starts.
				EntityTableUtil.setMsgBoardFriend(friend);

				Intent intent = new Intent(context, FriendSpacePage.class);
				Bundle bundle = new Bundle();
				// position is -1 rather than a list index, and the condition marks the message
				// board as the caller.
				bundle.putInt("position", -1);
				bundle.putInt("condition", DetailConditions.MESSAGE_BOARD_PAGE);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			} else {
				// A null friend ends here with a short toast and no navigation.
				Toast.makeText(context, "查找用户失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
