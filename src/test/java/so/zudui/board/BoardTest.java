/*
 * Tests the message board tab of HomePage against the test server. Messages are posted directly
 * through WebServiceUtil, then the tab is opened and checked for failure handling, paging,
 * pull-to-refresh and what happens when a row or an avatar is tapped. The helpers here are shared
 * with LeaveMsgTest and PublishLeaveMsgTest. The adapter has a pull header at position 0 and two
 * footers at the end, so row positions are offset by one and counts are two more than the rows
 * plus one. Rows are built through getView rather than taken from the visible children, so
 * positions off screen can be read too.
 */
package so.zudui.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messageboard.LeaveMsgPage;
import so.zudui.messageboard.MsgBoardFragment;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/** The board in HomePage's board tab. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@Before
	public void setUp() {
		TestEnv.init();
	}

	/** Posts a message as the main user, as PublishLeaveMsgPage hands it to WebServiceUtil; returns it as the board lists it. */
	static LeaveMessage post(String content, int photos) {
		// Needs a signed-in main user (TestEnv.signIn); the message is posted under that uid.
		User user = EntityTableUtil.getMainUser();
		LeaveMessage msg = new LeaveMessage();
		msg.setUid(user.getUid());
		msg.setContent(content);
		// Fixed coordinates; the distance the board shows is derived from them.
		msg.setLongitude(116.404);
		msg.setLatitude(39.925);
		msg.setCity("北京市");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < photos; i++) {
			// Each photo is the TestEnv PNG as a Base64 string.
			list.add(Base64.encode(TestEnv.png()));
		}
		msg.setPublishLeaveMsgPhotosList(list);
		// publishLeaveMsg takes no arguments and sends the message set here, so this call has to
		// come first.
		EntityTableUtil.setPublishingMsg(msg);
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		assertEquals(1000, webServiceUtil.publishLeaveMsg());
		// Reloads the first page into EntityTableUtil's list; index 0 is the newest message,
		// checked by its content.
		assertEquals(1000, webServiceUtil.queryLeaveMsgs(0));
		LeaveMessage listed = EntityTableUtil.getLeaveMessagesList().get(0);
		assertEquals(content, listed.getContent());
		// The listed copy is returned because it carries fields set by the server, such as the id
		// and picture URL used by other tests.
		return listed;
	}

	/** HomePage as the sign-in starts it, once it has the user's location. */
	static ActivityController<HomePage> home() {
		ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
		// A latitude of 0 means the location has not arrived yet.
		TestEnv.waitUntil(() -> EntityTableUtil.getMainUser().getLatitude() != 0);
		return home;
	}

	/** The text of view id in the row at adapter position i (the pull header counts). */
	static String text(ListView list, int i, int id) {
		// With a null convertView, each call inflates a fresh row.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View avatar(ListView list, int i, int id) {
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	/** The "more" footer the board adds (the pull footer comes after it). */
	static View footer(ListView list) {
		// The pull footer is last, so count minus 2 is the board's own footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
	}

	@Test
	public void boardPagesRefreshesAndOpensMessagesAndAuthors() {
		User author = TestEnv.signIn("作者");
		// 21 messages is one more than a page of 20, so exactly one is left for the second page.
		for (int i = 1; i <= 21; i++) {
			post("留言" + i, 0);
		}
		TestEnv.signIn("看客");
		// A static flag, so it keeps any value set by another test unless it is cleared here.
		MsgBoardFragment.isAfterPublish = false;
		ActivityController<HomePage> home = home();
		HomePage page = home.get();

		// the first load fails: toast and the empty view; a tap on it loads again
		String server = System.getProperty("zudui.server");
		System.setProperty("zudui.server", "http://127.0.0.1:9");
		page.findViewById(R.id.home_page_tab_msg_board).performClick();
		TestEnv.waitUntil(() -> ShadowToast.showedToast("更新留言失败,请检查网络"));
		final TextView empty = (TextView) page.findViewById(R.id.message_board_page_textview_no_msg);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// Restored before the tap, so the retry reaches the server.
		System.setProperty("zudui.server", server);
		empty.performClick();
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.message_board_page_listview_msgs);
		final ListView list = ptr.getRefreshableView();
		// a page of 20 between the pull header and the two footers
		TestEnv.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 23);
		assertEquals(View.GONE, empty.getVisibility());
		// Position 1 is the first row after the header: the newest message, "留言21".
		assertEquals("留言21", text(list, 1, R.id.msg_board_item_textview_content));
		assertEquals("作者", text(list, 1, R.id.msg_board_item_textview_name));
		assertEquals("刚刚", text(list, 1, R.id.msg_board_item_textview_time));
		assertEquals("1.1km", text(list, 1, R.id.msg_board_item_textview_distance));
		assertEquals("0", text(list, 1, R.id.msg_board_item_textview_comment_num));

		// the footer loads the next page
		footer(list).performClick();
		// The second page adds the one remaining message, so the count goes from 23 to 24.
		TestEnv.waitUntil(() -> list.getAdapter().getCount() > 23);
		// Position 21 is the 21st row, the oldest message.
		assertEquals("留言1", text(list, 21, R.id.msg_board_item_textview_content));

		// pull to refresh: a new message comes on top, the list starts again
		EntityTableUtil.setMainUser(author);
		post("新留言", 0);
		ptr.setRefreshing(true);
		TestEnv.waitUntil(() -> "新留言".equals(text(list, 1, R.id.msg_board_item_textview_content)));
		// Back to 23, so refreshing replaced the list with the first page instead of appending to
		// it.
		assertEquals(23, list.getAdapter().getCount());

		// a row opens the message
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(LeaveMsgPage.class.getName(), intent.getComponent().getClassName());
		Bundle bundle = intent.getBundleExtra("bundle");
		// The page gets the list index without the header: adapter position 2 minus 1 is 1.
		assertEquals(1, bundle.getInt("position"));
		assertEquals(69, bundle.getInt("condition"));
		LeaveMsgPage msgPage = Robolectric.buildActivity(LeaveMsgPage.class, intent).setup().get();
		assertEquals("留言21", ((TextView) msgPage.findViewById(R.id.leave_msg_page_textview_content)).getText().toString());
		// a comment there counts on the board too
		LeaveMsgTest.send(msgPage, "顶");
		// Row 2's count becomes "1" without any refresh of the board.
		TestEnv.waitUntil(() -> "1".equals(text(list, 2, R.id.msg_board_item_textview_comment_num)));

		// an avatar opens the author's space
		avatar(list, 1, R.id.msg_board_item_imageview_avatar).performClick();
		TestEnv.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		intent = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendSpacePage.class.getName(), intent.getComponent().getClassName());
		assertEquals(69, intent.getBundleExtra("bundle").getInt("condition"));
		// The tap stores the author in EntityTableUtil for the space page.
		assertEquals(author.getUid(), EntityTableUtil.getMsgBoardFriend().getUid());
		FriendSpacePage space = Robolectric.buildActivity(FriendSpacePage.class, intent).setup().get();
		assertEquals("作者", ((TextView) space.findViewById(R.id.friend_space_textview_name)).getText().toString());

		// a pull that fails empties the board it cleared (the rows no longer stand for messages)
		System.setProperty("zudui.server", "http://127.0.0.1:9");
		ShadowToast.reset();
		ptr.setRefreshing(true);
		TestEnv.waitUntil(() -> ShadowToast.showedToast("更新留言失败,请检查网络"));
		System.setProperty("zudui.server", server);
		// Unlike the first failed load, this failure leaves the empty view showing over the rows
		// it cleared.
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
}
