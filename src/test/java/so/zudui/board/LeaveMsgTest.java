/*
 * Tests one board message page end to end. The owner registers a device token and posts with two
 * photos, a second user adds 21 comments through WebServiceUtil, and a third user opens
 * LeaveMsgPage with the 67 intent. The viewer then looks at the photos, pages through the
 * comments, comments, replies and opens a commenter's space. What the server did in return is
 * checked through BackendServer's reminders and pushes for the owner's uid and token. send is also
 * used by BoardTest.
 */
package so.zudui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messageboard.LeaveMsgPage;
import so.zudui.messageboard.LeaveMsgPhotosPager;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;
import zudui.backend.BackendServer;

/** A board message with its photos and comments; comment and reply. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMsgTest {

	@Before
	public void setUp() {
		TestEnv.init();
	}

	static String text(LeaveMsgPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static void send(LeaveMsgPage page, String text) {
		((EditText) page.findViewById(R.id.leave_msg_page_edittext)).setText(text);
		page.findViewById(R.id.leave_msg_page_btn_send).performClick();
	}

	@Test
	public void fromANoticeWithPhotosCommentsPagesAndReplies() {
		User owner = TestEnv.signIn("楼主");
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		// A token unique to this owner, so the pushes found under it belong only to this test.
		String token = "token-" + owner.getUid();
		assertEquals(1000, webServiceUtil.updateDevToken(owner.getUid(), token, RuntimeEnvironment.getApplication()));
		LeaveMessage msg = BoardTest.post("周六有人去爬山吗", 2);
		User commenter = TestEnv.signIn("评论者");
		// 21 comments is one more than a page of 20.
		for (int i = 1; i <= 21; i++) {
			assertEquals(1000, webServiceUtil.sendLeaveMsgComment(commenter.getUid(), msg.getId(), "评论" + i));
		}
		User viewer = TestEnv.signIn("看客");

		// a chat notice: the notice's message was looked up, then the row opens the page with 67
		assertEquals(1000, webServiceUtil.queryLeaveMsgById(msg.getId()));
		final LeaveMsgPage page = Robolectric.buildActivity(LeaveMsgPage.class, TestEnv.pageIntent(LeaveMsgPage.class, 67, -1)).setup().get();
		assertEquals("周六有人去爬山吗", text(page, R.id.leave_msg_page_textview_content));
		assertEquals("楼主", text(page, R.id.leave_msg_page_textview_name));
		// The count "21" is shown as soon as the page is built, independent of the comment list
		// loading.
		assertEquals("21", text(page, R.id.leave_msg_page_textview_comment_num));

		// the photos, and a tap opens them full size at the one tapped
		GridView photos = (GridView) page.findViewById(R.id.leave_msg_page_gridview_photos);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(2, photos.getAdapter().getCount());
		// Position 1 is the second photo.
		photos.performItemClick(null, 1, 1);
		Intent photosIntent = shadowOf(page).getNextStartedActivity();
		String[] urls = photosIntent.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES");
		assertEquals(2, urls.length);
		// Photo URLs point into the test server's files path.
		assertTrue(urls[1].startsWith(System.getProperty("zudui.server") + "/files/"));
		LeaveMsgPhotosPager pager = Robolectric.buildActivity(LeaveMsgPhotosPager.class, photosIntent).setup().get();
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.photosPager);
		assertEquals(2, viewPager.getAdapter().getCount());
		// The pager opens at the photo that was tapped.
		assertEquals(1, viewPager.getCurrentItem());

		// the first 20 comments, newest first, then the "more" footer
		final ListView comments = (ListView) page.findViewById(R.id.leave_msg_page_listview_comment);
		// 20 comments plus the footer; there is no pull header here, unlike the board.
		TestEnv.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 21);
		assertEquals("评论者", BoardTest.text(comments, 0, R.id.comment_item_textview_name));
		assertEquals("评论21", BoardTest.text(comments, 0, R.id.comment_item_textview_content));

		// an empty comment is refused
		send(page, "  ");
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());

		// a comment goes on top, the count goes up, the owner gets a reminder and a push
		send(page, "算我一个");
		// 21 comments plus the footer.
		TestEnv.waitUntil(() -> comments.getAdapter().getCount() == 22);
		assertEquals("算我一个", BoardTest.text(comments, 0, R.id.comment_item_textview_content));
		assertEquals("看客", BoardTest.text(comments, 0, R.id.comment_item_textview_name));
		assertEquals("22", text(page, R.id.leave_msg_page_textview_comment_num));
		// The tag is built from the commenting viewer's uid and the message id.
		String tag = "[-messagereplay-" + viewer.getUid() + "-]-" + msg.getId();
		assertEquals(tag, BackendServer.reminders(owner.getUid()).get(0));
		final String push = "看客:" + page.getString(R.string.text_notify_comment);
		// Waited for rather than asserted, because the push may arrive after the comment shows;
		// its text is the sender's name, ":" and the notify string.
		TestEnv.waitUntil(() -> BackendServer.pushes(token).contains(push));

		// the footer loads the rest: the comment added here does not count as a loaded one
		comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments).performClick();
		// The rows are now "算我一个", then "评论21" down to "评论1", then the footer: 23 in all, with
		// only "评论1" added and no row repeated.
		TestEnv.waitUntil(() -> comments.getAdapter().getCount() == 23);
		assertEquals("评论1", BoardTest.text(comments, 21, R.id.comment_item_textview_content));
		assertEquals("评论2", BoardTest.text(comments, 20, R.id.comment_item_textview_content));

		// a tap on someone's comment replies to them: the hint goes before the text
		comments.performItemClick(null, 1, 0);
		assertEquals("回复 评论者: ", ((EditText) page.findViewById(R.id.leave_msg_page_edittext)).getHint().toString());
		send(page, "好的");
		TestEnv.waitUntil(() -> comments.getAdapter().getCount() == 24);
		// The reply hint is put in front of the typed text, and the server stores it that way too.
		assertEquals("回复 评论者: 好的", BoardTest.text(comments, 0, R.id.comment_item_textview_content));
		assertEquals("23", text(page, R.id.leave_msg_page_textview_comment_num));
		assertEquals(tag, BackendServer.reminders(commenter.getUid()).get(0));
		// The owner now has two reminders: one for the comment and one for the reply.
		assertEquals(2, BackendServer.reminders(owner.getUid()).size());
		assertEquals(1000, webServiceUtil.queryLeaveMsgComments(msg.getId(), 0));
		assertEquals("回复 评论者: 好的", EntityTableUtil.getCommentsList().get(0).getContent());

		// a commenter's avatar opens their space
		BoardTest.avatar(comments, 2, R.id.comment_item_imageview_avatar).performClick();
		TestEnv.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent space = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendSpacePage.class.getName(), space.getComponent().getClassName());
		assertEquals(69, space.getBundleExtra("bundle").getInt("condition"));
		assertEquals(commenter.getUid(), EntityTableUtil.getMsgBoardFriend().getUid());
	}
}
