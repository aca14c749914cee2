/*
 * Covers messages that reach the app outside any chat page, and the local content providers behind
 * them. The first test sends from a peer client before the user is online and lets HomePage log in
 * to chat. It then follows the message through the store, the tab mark, the conversation row and
 * its unread count, into a ChatPage and back. Finally it logs out from the sliding menu, checking
 * the presence string the server reports at each end. The second test inserts, reads and deletes
 * one row in each local table through the item uri the insert returns.
 */
package so.zudui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.LinkedBlockingQueue;

import so.zudui.TestEnv;
import so.zudui.database.Activities;
import so.zudui.database.AppliedActivities;
import so.zudui.database.HistoryTel;
import so.zudui.database.MessageUtil;
import so.zudui.database.Messages;
import so.zudui.entity.User;
import so.zudui.home.BaseHomePage;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.ChatPage;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.HttpUtil;
import so.zudui.util.XmppTool;

/** Messages received in the background, the conversation list, logging out of chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	@Test
	public void backgroundMessagesFillTheConversationList() throws Exception {
		TestEnv.ensureChat();
		TestEnv.resetChatSession();
		Context context = RuntimeEnvironment.getApplication();
		User stranger = TestEnv.signIn("小刚");
		User me = TestEnv.signIn("小明");
		new MessageBoxUtil(context).logoutOpenFire();  // an earlier test's user
		XMPPConnection peer = ChatSupport.peer(stranger.getUid(), new LinkedBlockingQueue<Message>());
		ChatSupport.send(peer, me.getUid(), "第一条");  // kept by the chat server until I log in

		// HomePage logs in to chat: the kept message is stored, its sender looked up and stored
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		HomePage home = controller.get();
		TestEnv.waitUntil(() -> BaseHomePage.isActive);
		// The presence lookup answers with the status text followed by a CRLF.
		assertEquals("Available\r\n", HttpUtil.queryStringForGet(me.getUid()));
		// Exactly one message between the two users shows the kept message was stored once.
		TestEnv.waitUntil(() -> new MessageUtil(context).getMessageNum(me.getUid(), stranger.getUid()) == 1);
		assertFalse(new MessageUtil(context).isNewUser(stranger));

		// on the activities tab the message tab is marked
		ChatSupport.send(peer, me.getUid(), "第二条");
		View mark = home.findViewById(R.id.home_page_tab_message_mark);
		// A message arriving while another tab is shown sets the mark.
		TestEnv.waitUntil(() -> mark.getVisibility() == View.VISIBLE);

		// the message tab: one row for the sender with the last message and the unread count, refreshed as messages come
		home.findViewById(R.id.home_page_tab_message).performClick();
		// Opening the message tab hides the mark at once, and later messages leave it hidden while
		// the tab is open.
		assertEquals(View.GONE, mark.getVisibility());
		View root = home.getWindow().getDecorView();
		TestEnv.waitUntil(() -> ChatSupport.findText(root, "第二条") != null);
		ChatSupport.send(peer, me.getUid(), "第三条");
		TestEnv.waitUntil(() -> ChatSupport.findText(root, "第三条") != null);
		View row = ChatSupport.rowOf(root, "小刚");
		TextView unread = (TextView) row.findViewById(R.id.message_page_item_textview_unread);
		// All three messages from the sender are unread, so the count is 3.
		assertEquals("3", unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());
		// A row shows only the last message, so the second one is no longer on screen.
		assertNull(ChatSupport.findText(root, "第二条"));
		assertEquals(View.GONE, mark.getVisibility());
		peer.disconnect();

		// the row opens the chat, which clears the unread count
		ListView list = (ListView) home.findViewById(R.id.message_page_listview_msgs);
		// indexOfChild gives the row's place among the visible children; adding the first visible
		// position turns it into the adapter position that performItemClick needs.
		int position = list.indexOfChild(row) + list.getFirstVisiblePosition();
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent chatIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(stranger.getUid(), chatIntent.getBundleExtra("bundle").getString("talkUid"));
		// The home page is paused while the chat is open and resumed after it finishes. The row is
		// then looked up again instead of reusing the old view.
		controller.pause();
		ChatPage chat = Robolectric.buildActivity(ChatPage.class, chatIntent).setup().get();
		TestEnv.waitUntil(() -> ChatSupport.texts(chat).size() == 3);
		chat.finish();
		controller.resume();
		TestEnv.waitUntil(() -> ChatSupport.rowOf(root, "小刚") != null);
		assertEquals(View.GONE, ChatSupport.rowOf(root, "小刚").findViewById(R.id.message_page_item_textview_unread).getVisibility());

		// logging out (the sliding menu's last row) closes the chat connection
		ListView menu = (ListView) home.findViewById(R.id.list1);
		// Row 3 of the menu is logout; it asks for confirmation in a dialog first.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirmBtn).performClick();
		TestEnv.waitUntil(() -> XmppTool.getConnection() == null && EntityTableUtil.getMainUser() == null);  // the receivers act for no one
		assertFalse(BaseHomePage.isActive);
		// The server reports the user offline after logout.
		assertEquals("Unavailable\r\n", HttpUtil.queryStringForGet(me.getUid()));
	}

	/** The local tables: the item uri an insert returns reads and deletes that row; an activity's name by its id. */
	@Test
	public void localRowsByTheirIds() {
		TestEnv.resetChatSession();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// One column per table, matched by index with the uris below: a message body, an activity
		// id, an applied activity's id and a phone number.
		String[][] rows = { { "content", "你好" }, { "id", "7" }, { "activity_id", "7" }, { "history_tel", "13800000000" } };
		Uri[] tables = { Messages.CONTENT_URI, Activities.CONTENT_URI, AppliedActivities.CONTENT_URI, HistoryTel.CONTENT_URI };
		for (int i = 0; i < tables.length; i++) {
			ContentValues values = new ContentValues();
			values.put(rows[i][0], rows[i][1]);
			// The uri an insert returns names the new row; querying it must give exactly that row,
			// and deleting it must remove one.
			Uri item = resolver.insert(tables[i], values);
			Cursor cursor = resolver.query(item, null, null, null, null);
			// The uri is the failure message, so a failing table is named.
			assertEquals(item.toString(), 1, cursor.getCount());
			cursor.close();
			assertEquals(item.toString(), 1, resolver.delete(item, null, null));
		}
		ContentValues activity = new ContentValues();
		activity.put("id", 8);
		activity.put("name", "周末羽毛球");
		resolver.insert(Activities.CONTENT_URI, activity);
		// The name is looked up by the activity id given as a string.
		assertEquals("周末羽毛球", new MessageUtil(RuntimeEnvironment.getApplication()).queryActivityName("8"));
	}
}
