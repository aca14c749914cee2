/*
 * Groups chat messages by sender key and creates each sender's list on first use.
 */
package so.zudui.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按发送者存放收到的聊天消息
 */
public class ChatContent {

	private Map<String, List<ChatMsg>> chats = new HashMap<String, List<ChatMsg>>();

	public ChatContent() {

	}

	public void addChat(String from, ChatMsg chatMsg) {
		// A null here means this sender has no list yet; HashMap also accepts a null key.
		List<ChatMsg> chatMsgs = chats.get(from);
		if (chatMsgs == null) {
			chatMsgs = new ArrayList<ChatMsg>();
			chats.put(from, chatMsgs);
		}
		chatMsgs.add(chatMsg);
	}

}
