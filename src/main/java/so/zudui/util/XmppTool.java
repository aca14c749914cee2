/*
 * Holds one shared XMPP connection in a static field. connectXmpp must run first and creates the
 * connection only once, from the system properties or their defaults. It reconnects when the
 * connection is not connected. getConnection and getChatManager hand out that same object.
 * closeConnection disconnects it and clears the field, so the next connectXmpp builds a fresh
 * connection.
 */
package so.zudui.util;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 聊天服务器的唯一连接;服务器地址和端口由设置zudui.chat.host/zudui.chat.port给出,域为zudui
 */
public class XmppTool {

	private static XMPPConnection connection = null;

	//建立连接(在后台线程调用)
	public static void connectXmpp() {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					System.getProperty("zudui.chat.host", "203.0.113.10"),
					Integer.parseInt(System.getProperty("zudui.chat.port", "5222")), "zudui");
			connection = new XMPPConnection(config);
		}
		try {
			// A failed connect is only printed and the connection object is kept. Callers find out
			// through isConnected, and a later connectXmpp call retries the connect.
			if (!connection.isConnected()) {
				connection.connect();
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public static XMPPConnection getConnection() {
		return connection;
	}

	public static ChatManager getChatManager() {
		// Requires connectXmpp to have run since the last closeConnection, because the field is
		// null otherwise.
		return connection.getChatManager();
	}

	public static void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
