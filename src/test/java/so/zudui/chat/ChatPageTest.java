/*
 * Drives one chat page end to end against a live chat server, with a second client acting as the
 * friend, and checks history paging against the local message store. The first test signs both
 * users in and opens the home page so the app logs in to chat. It then reaches ChatPage through
 * the friend's space and sends, receives, refreshes and goes offline in one long sequence, where
 * each step relies on the messages stored before it. The second test fills the store directly and
 * needs no server.
 */
package so.zudui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.database.MessageUtil;
import so.zudui.entity.User;
import so.zudui.home.BaseHomePage;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.ChatPage;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.HttpUtil;
import so.zudui.webservice.WebServiceUtil;
import zudui.backend.BackendServer;

/** One-to-one chat between the app's user and a friend on a second client of the same chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

	@Test
	public void twoUsersChatFromTheFriendsSpace() throws Exception {
		TestEnv.ensureChat();
		TestEnv.resetChatSession();
		Context context = RuntimeEnvironment.getApplication();
		// The friend signs in first so a device token can be registered for it; the later sign-in
		// is the user whose pages are opened below.
		User friend = TestEnv.signIn("小红");
		String token = "device-" + friend.getUid();
		new WebServiceUtil().updateDevToken(friend.getUid(), token, context);
		User me = TestEnv.signIn("小明");
		new MessageBoxUtil(context).logoutOpenFire();  // an earlier test's user
		Robolectric.buildActivity(HomePage.class).setup();
		TestEnv.waitUntil(() -> BaseHomePage.isActive);
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		// The peer is logged in as the friend, so everything the app sends to the friend lands in
		// received.
		XMPPConnection peer = ChatSupport.peer(friend.getUid(), received);

		// the friend's space (opened from a chat row, 67) -> 发消息
		EntityTableUtil.setChatFriend(new WebServiceUtil().queryFriend(friend.getUid()));
		FriendSpacePage space = Robolectric.buildActivity(FriendSpacePage.class, TestEnv.pageIntent(FriendSpacePage.class, 67, 0)).setup().get();
		space.findViewById(R.id.friend_space_btn_send_msg).performClick();
		// ChatPage is built from the intent the space actually started, so it gets exactly the
		// extras the send button put there.
		ActivityController<ChatPage> chatPage = Robolectric.buildActivity(ChatPage.class, shadowOf(space).getNextStartedActivity()).setup();
		ChatPage chat = chatPage.get();
		View root = chat.getWindow().getDecorView();
		EditText input = (EditText) chat.findViewById(R.id.chat_page_edittext);

		input.setText("你好");
		chat.findViewById(R.id.chat_page_button_send).performClick();
		// poll returns null if nothing arrives within 10 seconds, and getBody then throws, which
		// fails the test.
		assertEquals("你好", received.poll(10, TimeUnit.SECONDS).getBody());
		TestEnv.waitUntil(() -> ChatSupport.findText(root, "你好") != null);
		// A successful send empties the input box.
		assertEquals("", input.getText().toString());

		// received while open, after a pull for older messages: the new one scrolls into view
		PullToRefreshListView messages = (PullToRefreshListView) chat.findViewById(R.id.chat_page_listview_messages);
		ChatSupport.pullDown(messages);
		// After a pull the list stops following new rows (normal transcript mode); the next
		// incoming message must switch it back to always scroll.
		assertEquals(ListView.TRANSCRIPT_MODE_NORMAL, messages.getRefreshableView().getTranscriptMode());
		ChatSupport.send(peer, me.getUid(), "收到");
		TestEnv.waitUntil(() -> ChatSupport.findText(root, "收到") != null);
		assertEquals(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, messages.getRefreshableView().getTranscriptMode());

		// a join notice and a message close together: each shown once, in the order sent
		ChatSupport.send(peer, me.getUid(), "applywithoutapprove_0");
		// Three stored messages (the greeting, the reply and the notice) show the notice has been
		// handled before the next message is sent, so the order check below means something.
		TestEnv.waitUntil(() -> new MessageUtil(context).getMessageNum(me.getUid(), friend.getUid()) == 3);
		ChatSupport.send(peer, me.getUid(), "等你消息");
		// The notice is shown as readable text instead of its raw body, and the list must hold
		// each message exactly once, in the order sent.
		TestEnv.waitUntil(() -> ChatSupport.texts(chat).equals(Arrays.asList("你好", "收到", "此活动已经被取消", "等你消息")));

		input.setText("  ");
		chat.findViewById(R.id.chat_page_button_send).performClick();
		// Input that is only whitespace is rejected with a toast instead of being sent.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());

		// offline: the message waits on the chat server and is pushed to the friend's device
		peer.disconnect();
		// The presence lookup must report the friend offline before sending, or the message could
		// go to the live client instead of being kept and pushed.
		TestEnv.waitUntil(() -> HttpUtil.queryStringForGet(friend.getUid()).equals("Unavailable\r\n"));
		input.setText("在吗");
		chat.findViewById(R.id.chat_page_button_send).performClick();
		TestEnv.waitUntil(() -> !BackendServer.pushes(token).isEmpty());
		// The push text is the sender's name, a colon, then the body.
		assertEquals(Arrays.asList("小明:在吗"), BackendServer.pushes(token));
		// Reconnecting as the friend delivers the message the server kept; ChatSupport.peer adds
		// its listener before login, so that message is caught.
		peer = ChatSupport.peer(friend.getUid(), received);
		assertEquals("在吗", received.poll(10, TimeUnit.SECONDS).getBody());
		peer.disconnect();
		TestEnv.waitUntil(() -> ChatSupport.texts(chat).equals(Arrays.asList("你好", "收到", "此活动已经被取消", "等你消息", "在吗")));

		// another chat page opened over this one, then closed: this one shows what it sends and ends its own pull
		chatPage.pause();
		Robolectric.buildActivity(ChatPage.class, ChatSupport.chatIntent(context, "s_other", "别人")).setup().pause().stop().destroy();
		chatPage.resume();
		input.setText("回来了");
		chat.findViewById(R.id.chat_page_button_send).performClick();
		TestEnv.waitUntil(() -> ChatSupport.findText(root, "回来了") != null);
		ChatSupport.pullDown(messages);
		// The pull must end on its own; a page that never stopped refreshing would make this wait
		// time out.
		TestEnv.waitUntil(() -> !messages.isRefreshing());
	}

	@Test
	public void historyShowsTheLast20AndMoreOnPull() {
		TestEnv.resetChatSession();
		Context context = RuntimeEnvironment.getApplication();
		User me = TestEnv.signIn("小明");
		// Dates are whole seconds since the epoch.
		int now = (int) (System.currentTimeMillis() / 1000);
		for (int i = 1; i <= 25; i++) {
			// With i = 24 and i = 25 both dated now - 76, the test still expects 第25条 to come
			// last.
			ChatSupport.store(context, "s_friend", me.getUid(), "第" + i + "条", now - 100 + Math.min(i, 24));  // the last two in one second
		}
		ChatPage chat = Robolectric.buildActivity(ChatPage.class, ChatSupport.chatIntent(context, "s_friend", "朋友")).setup().get();
		// Only the newest 20 of the 25 load at first: messages 6 through 25, oldest at the top.
		TestEnv.waitUntil(() -> ChatSupport.texts(chat).size() == 20);
		assertEquals("第6条", ChatSupport.texts(chat).get(0));
		assertEquals("第25条", ChatSupport.texts(chat).get(19));
		ChatSupport.pullDown((PullToRefreshListView) chat.findViewById(R.id.chat_page_listview_messages));
		TestEnv.waitUntil(() -> ChatSupport.texts(chat).size() == 25);
		// The pull loads the remaining five above them.
		assertEquals("第1条", ChatSupport.texts(chat).get(0));
	}
}
