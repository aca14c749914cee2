/*
 * Helpers the chat tests share: a second XMPP client on the local chat server that plays the other
 * user, direct writes to the local message store, and the intent ChatPage is started with. It also
 * has ways to read and drive the chat list through its views. The view searches see only what has
 * been laid out and shown, so callers poll them with TestEnv.waitUntil.
 */
package so.zudui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.shadows.ShadowLooper;

import so.zudui.database.MessageUtil;
import so.zudui.entity.ChatMsg;
import so.zudui.entity.MessageChat;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.ChatPage;

/** What the chat tests share: the other user's own chat client, the local store, finding rows. */
public class ChatSupport {

	/** A second client of the same chat server logged in as uid; the messages it gets go to received. */
	public static XMPPConnection peer(String uid, final BlockingQueue<Message> received) throws XMPPException {
		XMPPConnection peer = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "zudui"));
		peer.connect();
		// The listener is added before login, so messages the server kept while the user was
		// offline, and delivers at login, are queued too.
		peer.addPacketListener(packet -> received.add((Message) packet), new PacketTypeFilter(Message.class));
		peer.login(uid, "1");
		return peer;
	}

	public static void send(XMPPConnection from, String toUid, String body) {
		// The address is the uid at the zudui service name that the peer's configuration uses.
		Message message = new Message(toUid + "@zudui", Message.Type.chat);
		message.setBody(body);
		from.sendPacket(message);
	}

	/** Stores a received message as MessageBoxListener does (unread). */
	static void store(Context context, String fromUid, String toUid, String content, int date) {
		MessageChat message = new MessageChat();
		message.setFromId(fromUid);
		message.setToId(toUid);
		message.setContent(content);
		message.setDate(date);
		message.setTag(0);
		new MessageUtil(context).addNewMessage(message);
	}

	/** The intent a friend's space and the conversation list build for ChatPage. */
	static Intent chatIntent(Context context, String talkUid, String talkUname) {
		Intent intent = new Intent(context, ChatPage.class);
		Bundle bundle = new Bundle();
		bundle.putString("talkUid", talkUid);
		// The two keys differ in case, talkUid and talkuname, inside the one "bundle" extra.
		bundle.putString("talkuname", talkUname);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	/** The texts of the chat's rows, oldest first. */
	static List<String> texts(ChatPage chat) {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_page_listview_messages)).getRefreshableView();
		// The pull-to-refresh list carries a header, so ListView wraps the real adapter in a
		// HeaderViewListAdapter; unwrapping it keeps the header out of the count and the casts.
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((ChatMsg) adapter.getItem(i)).getMsg());
		}
		return texts;
	}

	/** The user scrolls the list to its top and pulls it down. */
	static void pullDown(PullToRefreshListView list) {
		// Selecting row 0 and running pending layout puts the list at its top, where a pull can
		// start.
		list.getRefreshableView().setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// The gesture starts at y = 50 and moves in 10 px steps from 60 to 650, which is 60 moves
		// with event times t + y. It then lifts at 650 at t + 700, a 600 px drag in all.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** The shown TextView under root whose text is text, or null. */
	static TextView findText(View root, String text) {
		// The search is depth-first in child order: the first shown TextView whose text matches
		// exactly wins, and hidden ones are passed over.
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row (a direct child of its list) that shows text. */
	static View rowOf(View root, String text) {
		View view = findText(root, text);
		// Climbs until the parent is a list, so the view returned is the row itself; the result is
		// null when the text is not shown.
		while (view != null && !(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
