/*
 * Renders a conversation as list rows, choosing an incoming or outgoing layout from each ChatMsg's
 * from flag and loading the matching avatar through the shared image loader. Incoming rows that
 * match activity notices, message-board notices or phone-number messages become clickable, and
 * hand their entity to EntityTableUtil before starting the target page. Tapping an incoming avatar
 * runs QueryFriendTask, which fetches the friend over the web service off the UI thread and then
 * opens their space page. setTalkUid must be called before rows are drawn, because incoming
 * avatars are looked up by that uid and not by each message's sender.
 */
package so.zudui.messagebox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.constants.DetailConditions;
import so.zudui.database.MessageUtil;
import so.zudui.entity.Activities;
import so.zudui.entity.ChatMsg;
import so.zudui.entity.Friends;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messageboard.LeaveMsgPage;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.PhoneCallDialogUtil;
import so.zudui.webservice.WebServiceUtil;

public class ChatPageAdapter extends BaseAdapter {

	/**
	 * Replaced by the list passed to the constructor, which is held by reference, so the caller's
	 * later changes show on the next redraw.
	 */
	private List<ChatMsg> chatMessagesList = new ArrayList<ChatMsg>();
	/**
	 * Read once at construction; outgoing rows take their picture URL from it, so the main user
	 * must already be set when the adapter is built.
	 */
	private User mainUser = EntityTableUtil.getMainUser();
	/**
	 * Static, so one holder is shared by every row and every adapter; getView overwrites its
	 * fields on each call, and the click listeners capture final locals instead, so no row relies
	 * on the holder after getView returns.
	 */
	private static ViewHolder viewHolder = new ViewHolder();
	private Context context;
	/**
	 * Uid of the other side of the conversation, used only to look up the avatar for incoming
	 * rows.
	 */
	private String talkUid;

	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private MessageUtil messageUtil = null;

	public ChatPageAdapter(Context context, List<ChatMsg> chatMsgsList) {
		this.context = context;
		this.chatMessagesList = chatMsgsList;

		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();

		messageUtil = new MessageUtil(context);
	}

	public void setTalkUid(String talkUid) {
		this.talkUid = talkUid;
	}

	@Override
	public int getCount() {
		return chatMessagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// convertView is never reused: each call inflates a fresh row, so a date area or
		// phone-call area made visible for an earlier row never carries over.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		final ChatMsg chatMsg = chatMessagesList.get(position);
		final Activities.Activity tempActivity = chatMsg.getActivity();
		final String userId = chatMsg.getUserId();// msg from Uid
		final String msgContent = chatMsg.getMsg();
		if (chatMsg.getFrom().equals("IN")) {// incoming message from the friend
			view = inflater.inflate(R.layout.item_chat_page_in, null);
			viewHolder.avatar = (ImageView) view
					.findViewById(R.id.chat_page_imageview_avatar_in);
			viewHolder.dateTextView = (TextView) view
					.findViewById(R.id.chat_page_textview_date_in);
			viewHolder.msgTextView = (TextView) view
					.findViewById(R.id.chat_page_textview_message_in);
			viewHolder.dateArea = (LinearLayout) view
					.findViewById(R.id.chat_page_date_area_in);

			// The avatar comes from the local user table keyed by talkUid, so every incoming row
			// in one conversation shows the same picture.
			String avatarUrl = messageUtil.queryUserPicByUid(talkUid);
			imageLoader.displayImage(avatarUrl, viewHolder.avatar, options);
			viewHolder.msgTextView.setText(msgContent);

			// activity-related messages link to the activity details page
			if ((msgContent.startsWith("我发布了一个") && msgContent
					.endsWith("随时m我"))
					|| (msgContent.startsWith("我申请了您的") && msgContent
							.endsWith("望批准")) || userId.equals("s_admin")
					|| msgContent.startsWith("我参与了您的")) {
				// Reached for the fixed notice wordings, matched by prefix and suffix, for the
				// fixed participation prefix, or for any message from s_admin. The tap only acts
				// when the message carries an activity, which it hands over through
				// EntityTableUtil with position -1.
				viewHolder.msgTextView.setTextColor(context.getResources()
						.getColor(R.color.text_chat_page_msg_in_link));
				viewHolder.msgTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tempActivity != null) {
							EntityTableUtil.setInvitingActivity(tempActivity);
							Intent intent = new Intent(context,
									ActivityDetailsPage.class);
							Bundle bundle = new Bundle();
							bundle.putInt("condition", DetailConditions.CHAT_PAGE_INVITE);
							bundle.putInt("position", -1);
							intent.putExtra("bundle", bundle);
							context.startActivity(intent);
						}
					}
				});
			}

			if (userId.equals("s_messageboard")) {// message board notification
				viewHolder.msgTextView.setTextColor(context.getResources()
						.getColor(R.color.text_chat_page_msg_in_link));
				// A message that comes from s_messageboard and also matches the notice wordings
				// above gets this listener instead, since a view keeps only its last click
				// listener. A leave message without an activity opens the message board; any
				// message with an activity opens it in comment mode.
				viewHolder.msgTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tempActivity == null && chatMsg.getLeaveMsg() != null) {
							EntityTableUtil.setNotifiedLeaveMsg(chatMsg.getLeaveMsg());
							Intent intent = new Intent(context,
									LeaveMsgPage.class);
							Bundle bundle = new Bundle();
							bundle.putInt("condition", DetailConditions.CHAT_PAGE_INVITE);
							bundle.putInt("position", -1);
							intent.putExtra("bundle", bundle);
							context.startActivity(intent);
						} else if (tempActivity != null) {// comment on an activity
								EntityTableUtil.setCommentActivity(tempActivity);
								Intent intent = new Intent(context,
										ActivityDetailsPage.class);
								Bundle bundle = new Bundle();
								bundle.putInt("condition", DetailConditions.CHAT_PAGE_ACTIVITY_COMMENT);
								bundle.putInt("position", -1);
								intent.putExtra("bundle", bundle);
								context.startActivity(intent);
						}
					}
				});
			}

			if (userId.equals("s_admin")
					|| msgContent.contains(" 我的电话:")) {// if we receive a
															// phone number
				viewHolder.phoneCallArea = (RelativeLayout) view
						.findViewById(R.id.chat_page_phone_call_area);
				// Only made visible here, and because rows are always freshly inflated, it never
				// stays visible on another row.
				viewHolder.phoneCallArea.setVisibility(View.VISIBLE);
				viewHolder.phoneCallBtn = (ImageButton) view
						.findViewById(R.id.chat_page_button_call);
				viewHolder.phoneCallBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhoneCallDialogUtil phoneCallDialogUtil = new PhoneCallDialogUtil(
								context);
						// The whole message text is passed to the dialog helper, not an extracted
						// number.
						phoneCallDialogUtil.getPhoneCallDialog(msgContent);
					}
				});
			}

			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new task per tap, looking up the message's own sender rather than talkUid.
					new QueryFriendTask().execute(userId);
				}
			});
		} else {// outgoing message from me
			view = inflater.inflate(R.layout.item_chat_page_out, null);
			viewHolder.avatar = (ImageView) view
					.findViewById(R.id.chat_page_imageview_avatar_out);
			viewHolder.dateTextView = (TextView) view
					.findViewById(R.id.chat_page_textview_date_out);
			viewHolder.msgTextView = (TextView) view
					.findViewById(R.id.chat_page_textview_message_out);
			viewHolder.dateArea = (LinearLayout) view
					.findViewById(R.id.chat_page_date_area_out);
			// Outgoing rows always show the main user's own picture.
			imageLoader.displayImage(mainUser.getUpicUrl(), viewHolder.avatar,
					options);
			viewHolder.msgTextView.setText(msgContent);
		}
		//set date info
		if (position == 0) {
			// The first row always shows its date.
			viewHolder.dateArea.setVisibility(View.VISIBLE);
			viewHolder.dateTextView.setText(timeStampToDate(chatMsg.getDate()));
		} else {
			// Later rows show a date only when more than 300 seconds have passed since the
			// previous row: stamps 1000 and 1301 differ by 301 and show it, while 1000 and 1300 do
			// not. Both dates are parsed as int epoch seconds, so a non-numeric date throws
			// NumberFormatException.
			if(position<chatMessagesList.size()){
				if (Integer.parseInt(chatMsg.getDate())
						- Integer.parseInt(chatMessagesList.get(position-1).getDate()) > 300) {
					viewHolder.dateArea.setVisibility(View.VISIBLE);
					viewHolder.dateTextView.setText(timeStampToDate(chatMsg
							.getDate()));
				}
			}
		}
		return view;
	}

	/**
	 * Multiplies by 1000 because Date takes milliseconds, then formats in the device's default
	 * time zone and locale.
	 */
	private String timeStampToDate(String timeStampString) {// transfer time
															// stamp to date
		Long timeStamp = Long.parseLong(timeStampString) * 1000;
		String date = new SimpleDateFormat("MM月dd日 HH:mm:ss")
				.format(new Date(timeStamp));
		return date;
	}

	/**
	 * Holds the views of the row being built; phoneCallArea and phoneCallBtn are only set for
	 * incoming rows that show the call area.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView dateTextView;
		TextView msgTextView;
		LinearLayout dateArea;
		RelativeLayout phoneCallArea;
		ImageButton phoneCallBtn;
	}

	/**
	 * Fetches a friend by uid on a background thread and opens their space page on the UI thread;
	 * chatFriend carries the result between the two steps.
	 */
	private class QueryFriendTask extends AsyncTask<String, Void, Void> {
		Friends.Friend chatFriend = null;

		@Override
		protected Void doInBackground(String... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			chatFriend = webServiceUtil.queryFriend(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null result only shows a toast and opens nothing.
			if (chatFriend == null) {
				Toast.makeText(context, "查找好友信息失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The friend is handed over through EntityTableUtil, not the intent; only the
				// condition travels in the bundle.
				EntityTableUtil.setChatFriend(chatFriend);
				Intent intent = new Intent(context, FriendSpacePage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("condition", DetailConditions.CHAT_PAGE_INVITE);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		}
	}
}
