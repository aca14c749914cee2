/*
 * Shows an activity's comments as list rows, each with the commenter's avatar, name, formatted
 * time and text, reusing row views through a tag-held view holder. Tapping an avatar starts a
 * background lookup of that commenter by uid. When the lookup returns a user, it is stored through
 * EntityTableUtil and FriendSpacePage is opened; otherwise a toast reports the failure.
 */
package so.zudui.activity.details;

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
import so.zudui.entity.ActivityComments;
import so.zudui.entity.Friends;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.TimeUtil;
import so.zudui.webservice.WebServiceUtil;

public class ActivityCommentListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor argument, so the adapter reads the caller's list itself and sees
	 * its later changes once notifyDataSetChanged is called.
	 */
	private List<ActivityComments.ActivityComment> comments = new ArrayList<ActivityComments.ActivityComment>();
	
	private ImageLoaderUtil imageLoaderUtil = null;
	/**
	 * Overwritten in the constructor with the loader from ImageLoaderUtil, together with the
	 * display options used for every avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Caches the four child views of a row so a recycled row skips findViewById.
	 */
	private static class CommentViewHolder {
		ImageView commentAvatar;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
	}
	
	public ActivityCommentListAdapter(Context context, List<ActivityComments.ActivityComment> comments) {
		this.context = context;
		this.comments = comments;
		
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	@Override
	public int getCount() {
		return comments.size();
	}
	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		CommentViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is stored as the view tag; otherwise the tag holder from an earlier call is
		// reused.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.item_comment_dark, null);
			holder.commentAvatar = (ImageView) convertView.findViewById(R.id.comment_item_imageview_avatar);
			holder.commentName = (TextView) convertView.findViewById(R.id.comment_item_textview_name);
			holder.commentTime = (TextView) convertView.findViewById(R.id.comment_item_textview_time);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_item_textview_content);
			convertView.setTag(holder);
		}
		else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		ActivityComments.ActivityComment comment = comments.get(position);
		
		// Final so the click listener below can capture it.
		final String uid = comment.getUid();
		String avatarUrl = comment.getAvatarUrl();
		String name = comment.getName();
		String content = comment.getContent();
		String time = TimeUtil.getFormatMsgBoardTime(comment.getDate());
		
		imageLoader.displayImage(avatarUrl, holder.commentAvatar, options);
		holder.commentName.setText(name);
		holder.commentTime.setText(time);
		holder.commentContent.setText(content);
		
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row opens the commenter it now shows.
		holder.commentAvatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new GetMsgBoardTask().execute(uid);
			}
		});
		return convertView;
	}
	
	/**
	 * Runs the friend query off the main thread; onPostExecute then runs on the main thread, where
	 * the toast and startActivity calls are made.
	 */
	private class GetMsgBoardTask extends AsyncTask<String, Void, Void> {
		Friends.Friend friend = null;
		@Override
		protected Void doInBackground(String... uid) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			friend = webServiceUtil.queryFriend(uid[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (friend != null) {
				// The friend is stored before the page is started; only the position and condition
				// values travel in the intent, inside a bundle under the key "bundle".
				EntityTableUtil.setMsgBoardFriend(friend);
				Intent intent = new Intent(context, FriendSpacePage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", -1);
				bundle.putInt("condition", DetailConditions.MESSAGE_BOARD_PAGE);
				
				intent.putExtra("bundle", bundle);
	            context.startActivity(intent);
			}
			else {
				Toast.makeText(context, "查找用户失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
