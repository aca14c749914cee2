/*
 * Binds message-board comments to list rows, showing each comment's avatar image, name, formatted
 * time and text. getView reuses rows through a view holder kept in each row's tag, and an avatar
 * tap starts a background lookup of the commenter by uid. When the lookup returns a friend, it is
 * stored through EntityTableUtil and the friend space page is started with a bundle carrying the
 * message-board condition; otherwise a short toast is shown.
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
import so.zudui.entity.LeaveMsgComments;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.TimeUtil;
import so.zudui.webservice.WebServiceUtil;

public class CommentListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list reference, so the adapter
	 * reads the caller's list directly.
	 */
	private List<LeaveMsgComments.LeaveMsgComment> comments = new ArrayList<LeaveMsgComments.LeaveMsgComment>();
	private Context context;
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public CommentListAdapter(Context context, List<LeaveMsgComments.LeaveMsgComment> comments) {
		this.context = context;
		this.comments = comments;
		imageLoaderUtil = new ImageLoaderUtil(context);
		// Replaces the field's initial ImageLoader with the one from ImageLoaderUtil; the options
		// fetched next are passed to every displayImage call in getView.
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
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		CommentViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a holder so that later reuse skips findViewById.
		if(convertView == null){
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.item_comment, null);				
			holder.commentAvatar = (ImageView)convertView.findViewById(R.id.comment_item_imageview_avatar);
			holder.commentName = (TextView)convertView.findViewById(R.id.comment_item_textview_name);
			holder.commentTime = (TextView)convertView.findViewById(R.id.comment_item_textview_time);
			holder.commentContent = (TextView)convertView.findViewById(R.id.comment_item_textview_content);	
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder)convertView.getTag();
		}	
	    LeaveMsgComments.LeaveMsgComment comment = comments.get(position);
        // Declared final so the anonymous click listener below can capture the uid.
        final String uid = comment.getUid();
		String avatarUrl = comment.getAvatarUrl();
		String name = comment.getName();
		final String content = comment.getContent();
		String time = TimeUtil.getFormatMsgBoardTime(comment.getDate());
		imageLoader.displayImage(avatarUrl, holder.commentAvatar,options);
		holder.commentName.setText(name);
		holder.commentTime.setText(time);
		holder.commentContent.setText(content);

        // Tapping the avatar opens the commenter's space page
        holder.commentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created per tap because an AsyncTask instance can run only once;
                // the listener is replaced on every bind, so a recycled row uses the current
                // comment's uid.
                new GetMsgBoardTask().execute(uid);
            }
        });

		return convertView;
	}

    private class GetMsgBoardTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Written by doInBackground on the worker thread and read in onPostExecute on the UI
         * thread; it stays null if the query gives nothing back.
         */
        Friends.Friend friend = null;
        @Override
        protected Void doInBackground(String... params) {
            String uid = params[0];
            WebServiceUtil webServiceUtil = new WebServiceUtil();
            friend = webServiceUtil.queryFriend(uid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if(friend != null)
            {
                // The friend is handed over through EntityTableUtil before the activity starts,
                // not inside the bundle.
                EntityTableUtil.setMsgBoardFriend(friend);

                Intent friendSpaceIntent = new Intent(context, FriendSpacePage.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", -1);
                bundle.putInt("condition", DetailConditions.MESSAGE_BOARD_PAGE);
                friendSpaceIntent.putExtra("bundle", bundle);
                context.startActivity(friendSpaceIntent);
            }
            else
            {
                // Reached when queryFriend returned null, so no page is opened.
                Toast.makeText(context, "查找用户失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Holds the four child views of one row so that a recycled row can be rebound without looking
	 * them up again.
	 */
	private static class CommentViewHolder{
		ImageView commentAvatar;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
	}
}
