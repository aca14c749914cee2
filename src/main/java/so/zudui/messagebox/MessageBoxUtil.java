/*
 * Wraps the shared XMPP connection from XmppTool, covering login of the main user with an
 * incoming-message listener, logout, and sending chat messages to a uid at the "@zudui" domain.
 * Results are returned as the int codes declared here. sendMessageToSomeone also stores each sent
 * message in the local message table, while sendActionMessageToSomeone sends without storing.
 * Every method re-reads the connection from XmppTool, so the field only holds the last one seen.
 */
package so.zudui.messagebox;

import android.content.Context;
import android.widget.Toast;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

import so.zudui.database.MessageUtil;
import so.zudui.entity.MessageChat;
import so.zudui.entity.User;
import so.zudui.home.BaseHomePage;
import so.zudui.home.fragments.ActivitiesFragment;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.XmppTool;

public class MessageBoxUtil {

	/**
	 * Result codes returned below: XMPP_NO_CONN means no usable connection or, from the send
	 * methods, a failed send; XMPP_CONN_EXCEPTION means a failed login.
	 */
	public static final int XMPP_NO_CONN = 210;
	public static final int XMPP_CONN_BUILT = 211;
	public static final int XMPP_CONN_EXCEPTION = 212;
	public static final int XMPP_CONN_INTERRPUT = 214;
	public static final int XMPP_SEND_SUCCESS = 218;
	private Context context;
	private XMPPConnection connection;
	private User mainUser = null;

	public MessageBoxUtil(Context context) {
		this.context = context;
		this.mainUser = EntityTableUtil.getMainUser();
	}

	public int loginInOpenFire() {
		// Starts as the failure code, so any exception during login leaves it in place.
		int result = XMPP_CONN_EXCEPTION;
		XmppTool.connectXmpp();
		connection = XmppTool.getConnection();
		if (connection != null && connection.isConnected()) {
			/** 开始消息监听 处理新消息: before the login, since the chat server hands over the messages
			 * kept while this user was offline right after it. MessageBoxListener casts every packet
			 * to Message, so only messages reach it. */
			if (ActivitiesFragment.msgBoxListener == null)
				ActivitiesFragment.msgBoxListener = new MessageBoxListener(context);
			// The listener instance is created once and kept in ActivitiesFragment, so logout can
			// remove the same object.
			connection.addPacketListener(ActivitiesFragment.msgBoxListener, new PacketTypeFilter(Message.class));
			try {
				// An already authenticated connection, or no main user, skips login yet still
				// reports XMPP_CONN_BUILT.
				if (!connection.isAuthenticated() && mainUser != null) {
					connection.login(mainUser.getUid(), "1");
					// Available presence after login tells the server this session can receive
					// messages.
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
				}
				result = XMPP_CONN_BUILT;
			} catch (XMPPException | IllegalStateException e) {
				// login failed, result stays XMPP_CONN_EXCEPTION
			}
		} else {
			result = XMPP_NO_CONN;
		}
		return result;
	}

	public void logoutOpenFire() {
		// The listener is removed before closing, so no further packets reach MessageBoxListener;
		// presence is only sent while still connected, and nothing happens at all when XmppTool
		// holds no connection.
		connection = XmppTool.getConnection();
		if (connection != null) {
			if (ActivitiesFragment.msgBoxListener != null) {
				connection
						.removePacketListener(ActivitiesFragment.msgBoxListener);
			}
			if (connection.isConnected()) {
				Presence presence = new Presence(Presence.Type.unavailable);
				connection.sendPacket(presence);
			}
			XmppTool.closeConnection();
			BaseHomePage.isActive = false;
		}
	}

	/*
	 * send message which could be stored in database
	 */
	public int sendMessageToSomeone(String msg, String talkUid, Chat newChat) {
		// Stays XMPP_NO_CONN when there is no connection, which returns without a toast, or when
		// sending throws.
		int result = XMPP_NO_CONN;
		connection = XmppTool.getConnection();
		if (connection != null) {
			// Only warns; the send is still attempted, and its outcome decides the result.
			if (!connection.isConnected()) {
				Toast.makeText(context, "发送信息失败,请检查网络后等待重新连接",
						Toast.LENGTH_SHORT).show();
			}
			if (newChat == null) {
				ChatManager chatManager = XmppTool.getChatManager();
				// A new chat to talkUid@zudui with no per-chat listener; replies reach the
				// connection-wide packet listener registered at login.
				newChat = chatManager.createChat(talkUid + "@zudui", null);
			}
			try {
				newChat.sendMessage(msg);
				// Stored only after sendMessage returns, so a failed send leaves no record; the
				// date is in epoch seconds.
				MessageChat mess = new MessageChat();
				mess.setFromId(EntityTableUtil.getMainUser().getUid());
				mess.setToId(talkUid);
				mess.setContent(msg);
				int date = (int) (System.currentTimeMillis() / 1000L);
				mess.setDate(date);
				MessageUtil messageUtil = new MessageUtil(context);
				messageUtil.addNewMessage(mess);
				result = XMPP_SEND_SUCCESS;
			} catch (XMPPException | IllegalStateException e) {
				Toast.makeText(context, "发送信息失败,请连接网络", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}

	/*
	 * send msg which will not be put into database
	 */
	public int sendActionMessageToSomeone(String msg, String talkUid,
			Chat newChat) {
		// Same flow as sendMessageToSomeone, except nothing is written to the database and a
		// missing connection shows a toast.
		int result = XMPP_NO_CONN;
		connection = XmppTool.getConnection();
		if (XmppTool.getConnection() == null) {
			Toast.makeText(context, "发送信息失败,请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			if (!connection.isConnected()) {
				Toast.makeText(context, "发送信息失败,请检查网络后等待重新连接",
						Toast.LENGTH_SHORT).show();
			}
			if (newChat == null) {
				ChatManager chatManager = XmppTool.getChatManager();
				newChat = chatManager.createChat(talkUid + "@zudui", null);
			}
			try {
				newChat.sendMessage(msg);
				result = XMPP_SEND_SUCCESS;
			} catch (XMPPException | IllegalStateException e) {
				Toast.makeText(context, "发送信息失败,请连接网络", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}
}
