/*
 * Builds the home page's conversation list from the local messages table. queryMessages walks the
 * messages that involve the main user, newest first. For each counterpart it keeps the first
 * (latest) message in an insertion-ordered map and counts that counterpart's unread incoming
 * messages, and the adapter then renders msgsList. Every load goes through reloadTable, which
 * posts to the main-thread handler, so msgsList and the adapter only change there; onResume
 * reloads each time the page returns. Tapping a row opens ChatPage with the counterpart's uid and
 * name.
 */
package so.zudui.messagebox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.zudui.database.Messages;
import so.zudui.database.QueryAvatarAndNameUtil;
import so.zudui.entity.MessagePageMsg;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;

/**
 * 主页的消息页：每个聊天对象一行(头像、名字、最后一条消息、未读数)，点击进入聊天
 */
public class MessageFragment extends Fragment {

	/**
	 * Taken from the activity in onCreate and used for the content resolver, the user lookup and
	 * inflating rows, so it is null before onCreate runs.
	 */
	private Context context = null;
	private ListView msgsListView = null;
	private TextView noMsgTextView = null;
	private MessagePageAdapter msgPageAdapter = null;
	/**
	 * queryMessages refills this list in place, and the adapter and the click listener read it by
	 * position; it holds one entry per counterpart, newest conversation first.
	 */
	private List<MessagePageMsg> msgsList = new ArrayList<MessagePageMsg>();
	// Created with the fragment on the main thread, so posts run there.
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View msgPageView = inflater.inflate(R.layout.layout_fragment_message,
				container, false);
		noMsgTextView = (TextView) msgPageView
				.findViewById(R.id.message_page_textview_no_msg);
		msgsListView = (ListView) msgPageView
				.findViewById(R.id.message_page_listview_msgs);
		// The no-messages text shows whenever msgsList is empty, including before the first load
		// finishes.
		msgsListView.setEmptyView(noMsgTextView);
		msgPageAdapter = new MessagePageAdapter();
		msgsListView.setAdapter(msgPageAdapter);
		msgsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No headers are added to this list view, so position indexes msgsList directly.
				User talkUser = msgsList.get(position).getFromUser();
				Intent intent = new Intent(context, ChatPage.class);
				Bundle bundle = new Bundle();
				// The counterpart is passed as two strings inside a nested Bundle stored under the
				// extra key bundle, not as direct intent extras.
				bundle.putString("talkUid", talkUser.getUid());
				bundle.putString("talkuname", talkUser.getUname());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		return msgPageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageFragment");
		// 从聊天页返回后未读数已清空
		reloadTable();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageFragment");
	}

	/**
	 * 重新加载消息列表。MessageBoxListener calls this on the chat connection's thread, so the
	 * list and the adapter are only touched on the main thread.
	 */
	public void reloadTable() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Not shown yet (or any more): onCreateView and onResume load it then.
				if (msgPageAdapter == null || getActivity() == null) {
					return;
				}
				// The list is refilled before the adapter is notified, so the list view never asks
				// for positions past the new size.
				queryMessages();
				msgPageAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 从本地消息表中按时间倒序读出与主用户有关的消息，每个聊天对象取最后一条，并数出其未读消息
	 */
	private void queryMessages() {
		// Needs a stored main user. Its uid is bound to both placeholders and also tells incoming
		// rows from outgoing ones.
		String myUid = EntityTableUtil.getMainUser().getUid();
		Map<String, MessagePageMsg> talkMsgsMap = new LinkedHashMap<String, MessagePageMsg>();
		String[] projection = new String[] { Messages.FROM_ID, Messages.TO_ID,
				Messages.CONTENT, Messages.TAG };
		String selection = Messages.FROM_ID + "=? or " + Messages.TO_ID + "=?";
		String[] selectionArgs = new String[] { myUid, myUid };
		// Sorted newest first, with the row id breaking ties between messages that share a date,
		// so the first row seen for each counterpart is its latest message.
		Cursor cursor = context.getContentResolver().query(Messages.CONTENT_URI,
				projection, selection, selectionArgs,
				Messages.DATE + " desc, " + Messages.ID + " desc");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String fromId = cursor.getString(0);
			String toId = cursor.getString(1);
			// The counterpart is whichever side is not the main user; for example, a row from 42
			// to 7 read by user 7 is filed under 42.
			String talkUid = myUid.equals(fromId) ? toId : fromId;
			MessagePageMsg msg = talkMsgsMap.get(talkUid);
			// 第一次遇到的即为与此人的最后一条消息
			if (msg == null) {
				// The user lookup runs once per counterpart, not once per row. The unread count
				// starts at 0, and this same row can still raise it below.
				msg = new MessagePageMsg(queryTalkUser(talkUid), 0, cursor.getString(2));
				talkMsgsMap.put(talkUid, msg);
			}
			// 收到的消息tag为0即未读，ChatPage打开时置为1
			if (myUid.equals(toId) && cursor.getInt(3) == 0) {
				// Only rows addressed to the main user with tag 0 reach here, so messages the main
				// user sent never add to the count.
				msg.setUnreadNum(msg.getUnreadNum() + 1);
			}
			cursor.moveToNext();
		}
		cursor.close();
		// The list is cleared and refilled rather than replaced, because the adapter and the click
		// listener hold this same list; the map's order becomes the row order.
		msgsList.clear();
		msgsList.addAll(talkMsgsMap.values());
	}

	/**
	 * 从本地用户表中取得聊天对象的头像和名字
	 */
	private User queryTalkUser(String talkUid) {
		QueryAvatarAndNameUtil queryAvatarAndNameUtil = new QueryAvatarAndNameUtil(context);
		queryAvatarAndNameUtil.queryAvatarAndName(talkUid);
		// Only uid, name and avatar are set. This User is the row's fromUser even when the latest
		// message was sent by the main user.
		User talkUser = new User();
		talkUser.setUid(talkUid);
		talkUser.setUname(queryAvatarAndNameUtil.getName());
		talkUser.setUpicUrl(queryAvatarAndNameUtil.getAvatarUrl());
		return talkUser;
	}

	/**
	 * 消息列表的Adapter
	 */
	private class MessagePageAdapter extends BaseAdapter {
		/**
		 * Obtained once per adapter from ImageLoaderUtil, together with the display options
		 * applied to every avatar.
		 */
		private ImageLoader imageLoader = null;
		private DisplayImageOptions options = null;

		MessagePageAdapter() {
			ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(context);
			imageLoader = imageLoaderUtil.getInstance();
			options = imageLoaderUtil.getOptions();
		}

		@Override
		public int getCount() {
			return msgsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from msgsList directly, so the item and the id are never used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag, which skips the four
			// findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_message_page, null);
				viewHolder.avatarImageView = (ImageView) convertView
						.findViewById(R.id.message_page_item_imageview_avatar);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.message_page_item_textview_name);
				viewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.message_page_item_textview_content);
				viewHolder.unreadTextView = (TextView) convertView
						.findViewById(R.id.message_page_item_textview_unread);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MessagePageMsg msg = msgsList.get(position);
			User talkUser = msg.getFromUser();
			imageLoader.displayImage(talkUser.getUpicUrl(),
					viewHolder.avatarImageView, options);
			viewHolder.nameTextView.setText(talkUser.getUname());
			viewHolder.contentTextView.setText(msg.getContent());
			// Visibility is set in both branches because a recycled row may still show another
			// conversation's badge; for example, 3 unread shows "3" and 0 hides the badge.
			if (msg.getUnreadNum() > 0) {
				viewHolder.unreadTextView.setText(String.valueOf(msg.getUnreadNum()));
				viewHolder.unreadTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.unreadTextView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Static, so a row's holder keeps no reference to the fragment.
	 */
	private static class ViewHolder {
		ImageView avatarImageView;
		TextView nameTextView;
		TextView contentTextView;
		TextView unreadTextView;
	}
}
