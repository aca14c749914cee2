// Stand-in for the app's lost backend (a small working replacement): the old backend shared its users
// with the chat server. This part creates a chat account (password "1") for each new user by in-band
// registration and sends comment reminders as chat messages from the message-board account.
package zudui.backend;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/** Chat server side of the backend (Smack 3.2.1); every failure is ignored: no chat server, no chat. */
public class ChatAccounts {

	private static XMPPConnection open() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("zudui.chat.host", "127.0.0.1"),
				Integer.parseInt(System.getProperty("zudui.chat.port", "5222")), "zudui");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	private static void close(XMPPConnection connection) {
		try {
			if (connection != null && connection.isConnected()) connection.disconnect();
		} catch (RuntimeException ignored) {
		}
	}

	/** Registers uid with password "1"; an existing account ("conflict") or no server is fine. */
	public static void create(String uid) {
		XMPPConnection connection = null;
		try {
			connection = open();
			new AccountManager(connection).createAccount(uid, "1");
		} catch (Exception ignored) {
		} finally {
			close(connection);
		}
	}

	/** Sends body to uid@zudui from the message-board account (created first if needed). */
	public static synchronized void sendFromBoard(String toUid, String body) {
		create(Store.BOARD);
		XMPPConnection connection = null;
		try {
			connection = open();
			connection.login(Store.BOARD, "1", "backend");
			Message message = new Message(toUid + "@zudui", Message.Type.chat);
			message.setBody(body);
			connection.sendPacket(message);
		} catch (Exception ignored) {
		} finally {
			close(connection);
		}
	}
}
