/*
 * Handles each incoming XMPP message packet. A message with a body is added to the in-memory chat
 * container, its sender is cached in the local user table if new, and the message is stored with
 * an epoch-second time. The open chat page and the message list are then told to refresh. Whatever
 * the body, the home page handler is sent GET_MSGS at the end.
 */
package so.zudui.messagebox;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import so.zudui.constants.HandlerConditions;
import so.zudui.database.MessageUtil;
import so.zudui.entity.ChatContent;
import so.zudui.entity.ChatMsg;
import so.zudui.entity.MessageChat;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * The message reception class, need to implement PacketListener interface
 */
public class MessageBoxListener implements PacketListener {

	private static Chat chat;
	private Context context;

	public MessageBoxListener(Context context) {
		this.context = context;
	}

	public static Chat getChat() {
		return chat;
	}

	@Override
	public void processPacket(Packet packet) {
		// The cast relies on the Message-type filter this listener is registered with.
		Message message = (Message) packet;
		if (message.getBody() != null) {// if there is message
			//put message into a container
			ChatContent cc = new ChatContent();
			// Kept in memory with a 12-hour clock time string, while the stored copy below uses
			// epoch seconds.
			cc.addChat(
					message.getFrom(),
					new ChatMsg(message.getFrom(), message.getBody(),
							new SimpleDateFormat("hh:mm:ss")
									.format(new Date()), "IN"));
			//insert friend information into database
			User user = new User();
			// The uid is the part of the sender's JID before the first '@'; a sender
			// "42@zudui/Smack" yields "42".
			user.setUid(message.getFrom().split("@")[0]);
			MessageUtil messageUtil = new MessageUtil(context);
			if (messageUtil.isNewUser(user)) {
				WebServiceUtil webServiceUtil = new WebServiceUtil();
				// A blocking web-service call; if it returns null the sender is not cached, but
				// the message is still stored.
				user = webServiceUtil.queryUser(message.getFrom().split("@")[0]);
				if (user != null) {
					messageUtil.insertUserInfo(user);
				}
			}
			//insert chat info into database
			MessageChat mess = new MessageChat();
			mess.setFromId(message.getFrom().split("@")[0]);
			mess.setToId(EntityTableUtil.getMainUser().getUid());
			mess.setContent(message.getBody());
			int date = (int) (System.currentTimeMillis() / 1000L);
			mess.setDate(date);
			// Tag 0 is set only on received messages; sendMessageToSomeone never sets a tag.
			mess.setTag(0);
			messageUtil.addNewMessage(mess);
			if (HomePage.chatPage != null) {
				HomePage.chatPage.receiveAndSendMessageHandler.sendEmptyMessage(HandlerConditions.CHAT_PAGE_GET_MESSAGE);
			}
			if (HomePage.messageFragment != null) {
				HomePage.messageFragment.reloadTable();
			}
		}
		// Sent for every packet, including ones without a body.
		android.os.Message handlerMsg = HomePage.receiveMsgHandler
				.obtainMessage(HandlerConditions.GET_MSGS);
		HomePage.receiveMsgHandler.sendMessage(handlerMsg);
	}

}
