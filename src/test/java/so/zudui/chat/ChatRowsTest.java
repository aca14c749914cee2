/*
 * Checks what tapping each kind of chat row opens: an invitation, a join notice carrying a phone
 * number, an avatar, and the message board's comment notices. The sponsor publishes a real
 * activity and the second user publishes two board messages on the server. Notices referring to
 * their ids are then written straight into the local store with rising dates, and two ChatPages
 * are opened on them. Each tap is checked through the started intent's target, its bundle's
 * condition, and the entity EntityTableUtil holds afterwards.
 */
package so.zudui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.entity.Activities;
import so.zudui.entity.LeaveMessages;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messageboard.LeaveMsgPage;
import so.zudui.messagebox.ChatPage;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/** What a tap on a chat row opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

	@Test
	public void rowsOpenTheActivityTheBoardMessageTheSpaceAndCall() {
		TestEnv.resetChatSession();
		User sponsor = TestEnv.signIn("发起人");
		int now = (int) (System.currentTimeMillis() / 1000);
		Activities.Activity activity = new Activities.Activity();
		activity.setName("羽毛球");
		activity.setCreateUserUid(sponsor.getUid());
		activity.setStartTime(now + 3600);
		activity.setDuration(3600);
		activity.setNewActivityPhotosList(new ArrayList<String>());
		EntityTableUtil.setPublishingActivity(activity);
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		// 1000 is the result code the publish calls return on success, here and below.
		assertEquals(1000, webServiceUtil.publishActivityWithPhotos());
		// The id is read back as the sponsor's latest activity, because publishing returns only a
		// code.
		int activityId = webServiceUtil.queryJustActivity(sponsor.getUid()).getId();

		// The second sign-in comes after publishing, so the activity belongs to the sponsor and
		// the board messages to this user.
		User me = TestEnv.signIn("我");
		LeaveMessages.LeaveMessage leaveMsg = new LeaveMessages.LeaveMessage();
		leaveMsg.setUid(me.getUid());
		leaveMsg.setContent("周末打球");
		leaveMsg.setCity("北京市");
		leaveMsg.setPublishLeaveMsgPhotosList(new ArrayList<String>());
		EntityTableUtil.setPublishingMsg(leaveMsg);
		assertEquals(1000, webServiceUtil.publishLeaveMsg());
		assertEquals(1000, webServiceUtil.publishLeaveMsg());
		// Loads page 0 of the board into EntityTableUtil; the list is newest first, so index 1 is
		// the first of the two messages published.
		webServiceUtil.queryLeaveMsgs(0);
		int leaveMsgId = EntityTableUtil.getLeaveMessagesList().get(1).getId();
		int laterLeaveMsgId = EntityTableUtil.getLeaveMessagesList().get(0).getId();

		Context context = RuntimeEnvironment.getApplication();
		// Dates rise from row to row, so the rows appear in this order; the contents are raw
		// notice strings that the page turns into the texts looked for below.
		ChatSupport.store(context, sponsor.getUid(), me.getUid(), "[-invite_activity-]" + activityId, now - 30);
		ChatSupport.store(context, sponsor.getUid(), me.getUid(), "applywithoutapprove_" + activityId + "_13800138000", now - 20);
		ChatSupport.store(context, "s_messageboard", me.getUid(), "[-activitycomment-" + sponsor.getUid() + "-]-" + activityId, now - 10);
		ChatSupport.store(context, "s_messageboard", me.getUid(), "[-activitycomment-s_nobody-]-" + activityId, now - 5);  // a commenter not found
		ChatSupport.store(context, "s_messageboard", me.getUid(), "[-messagereplay-" + sponsor.getUid() + "-]-" + leaveMsgId, now - 1);
		ChatSupport.store(context, "s_messageboard", me.getUid(), "[-messagereplay-" + sponsor.getUid() + "-]-" + laterLeaveMsgId, now);

		// the sponsor's chat: the invitation opens the activity, the phone button calls, the avatar opens the space
		ChatPage chat = Robolectric.buildActivity(ChatPage.class, ChatSupport.chatIntent(context, sponsor.getUid(), "发起人")).setup().get();
		// A second name for this page is needed because chat is reassigned below, and a lambda can
		// only capture an effectively final variable.
		ChatPage sponsorChat = chat;
		View root = chat.getWindow().getDecorView();
		// The invitation row shows text built from the activity's name instead of the stored
		// marker.
		String invitation = "我发布了一个羽毛球活动,有兴趣的话请申请参与哦，随时m我";
		TestEnv.waitUntil(() -> ChatSupport.findText(root, invitation) != null);
		ChatSupport.findText(root, invitation).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivityDetailsPage.class.getName(), next.getComponent().getClassName());
		assertEquals(67, next.getBundleExtra("bundle").getInt("condition"));
		assertEquals(activityId, EntityTableUtil.getInvitingActivity().getId());

		// The phone number in this row comes from the end of the stored join notice.
		View applyRow = ChatSupport.rowOf(root, "我参与了您的羽毛球活动, 我的电话:13800138000");
		applyRow.findViewById(R.id.chat_page_button_call).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is the one that goes on to call; idling the main looper lets the
		// posted call start.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:13800138000", next.getDataString());

		applyRow.findViewById(R.id.chat_page_imageview_avatar_in).performClick();
		Intent[] space = new Intent[1];
		// The space opens only after a lookup finishes, so the started intent is polled; the
		// one-element array lets the lambda keep what it found.
		TestEnv.waitUntil(() -> (space[0] = shadowOf(sponsorChat).getNextStartedActivity()) != null);
		assertEquals(FriendSpacePage.class.getName(), space[0].getComponent().getClassName());
		assertEquals(67, space[0].getBundleExtra("bundle").getInt("condition"));
		// The tapped row's sender becomes the chat friend the space shows.
		assertEquals(sponsor.getUid(), EntityTableUtil.getChatFriend().getUid());

		// the board's notices: a comment on my activity opens it (72), a comment on my message opens that one (67)
		chat = Robolectric.buildActivity(ChatPage.class, ChatSupport.chatIntent(context, "s_messageboard", "留言板")).setup().get();
		View board = chat.getWindow().getDecorView();
		String replied = "发起人 评论了你的留言, 点击查看";
		TestEnv.waitUntil(() -> ChatSupport.findText(board, replied) != null);
		// A comment whose commenter cannot be found stays as its raw stored text.
		assertNotNull(ChatSupport.findText(board, "[-activitycomment-s_nobody-]-" + activityId));
		ChatSupport.findText(board, "发起人 评论了您发布的羽毛球, 点击查看").performClick();
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivityDetailsPage.class.getName(), next.getComponent().getClassName());
		// A comment on an activity opens it with condition 72 and sets it as the comment activity.
		assertEquals(72, next.getBundleExtra("bundle").getInt("condition"));
		assertEquals(activityId, EntityTableUtil.getCommentActivity().getId());
		// Both reply notices show the same text. findText returns the first in view order, which
		// is the older row, so the earlier message is the one expected.
		ChatSupport.findText(board, replied).performClick();
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(LeaveMsgPage.class.getName(), next.getComponent().getClassName());
		assertEquals(67, next.getBundleExtra("bundle").getInt("condition"));
		assertEquals(leaveMsgId, EntityTableUtil.getNotifiedLeaveMsg().getId());
	}
}
