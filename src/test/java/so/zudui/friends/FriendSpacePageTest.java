/*
 * Drives FriendSpacePage through Robolectric, using the app's own WebServiceUtil calls to create
 * users, photos, activities and friendships. Each test puts into EntityTableUtil the friend the
 * page is to show, then opens the page with a condition and position in its intent. It then checks
 * the header, the photo grid, the activity list under each state filter and the intents that taps
 * start. Adding and deleting a friend is checked on the server record, in memory, and through a
 * second XMPP session that receives the chat notice. It is also checked with chat unreachable. The
 * static helpers publish, open and activityName are also used by MySpaceFragmentTest.
 */
package so.zudui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import so.zudui.entity.Friends.Friend;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.util.XmppTool;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.ChatPage;
import so.zudui.space.FriendAvatarPagerActivity;
import so.zudui.space.FriendImagePagerActivity;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

@RunWith(RobolectricTestRunner.class)
public class FriendSpacePageTest {

	/**
	 * Fills only the name, creator, start, duration and an empty photo list, so the other fields
	 * keep their defaults. Times are Unix seconds; start now-60 with duration 3600 gives an
	 * activity that is under way. The activity is stored as EntityTableUtil's publishing activity
	 * just before the argument-less publish call, which the test requires to return 1000.
	 */
	static void publish(String uid, String name, int start, int duration) {
		Activities.Activity a = new Activities.Activity();
		a.setName(name);
		a.setCreateUserUid(uid);
		a.setStartTime(start);
		a.setDuration(duration);
		a.setNewActivityPhotosList(new ArrayList<String>());
		EntityTableUtil.setPublishingActivity(a);
		assertEquals(1000, new WebServiceUtil().publishActivityWithPhotos());
	}

	/**
	 * setup() runs the page through create, start and resume, so whatever the page reads from
	 * EntityTableUtil must be in place before this call.
	 */
	static FriendSpacePage open(int condition, int position) {
		return Robolectric.buildActivity(FriendSpacePage.class, TestEnv.pageIntent(FriendSpacePage.class, condition, position)).setup().get();
	}

	/**
	 * Builds the row view straight from the adapter with no parent layout, so rows that are not on
	 * screen can be read too.
	 */
	static String activityName(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.myspace_activity_textview_activity_name)).getText().toString();
	}

	@Test
	public void showsProfilePhotosAndActivitiesByState() {
		// The friend's photos, activities and location are all created before the viewer signs in
		// as "我".
		User friend = TestEnv.signIn("好友丙");
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		new WebServiceUtil().uploadUserShowImages(png, friend.getUid());
		new WebServiceUtil().uploadUserShowImages(png, friend.getUid());
		// Whole seconds, matching the int start times the activities take.
		int now = (int) (System.currentTimeMillis() / 1000);
		publish(friend.getUid(), "进行中", now - 60, 3600);
		publish(friend.getUid(), "将开始", now + 3600, 3600);
		// Ten activities that have ended, one second apart, each lasting 60 s: "已结束0" starts
		// first, at now-100000, and "已结束9" starts last.
		for (int i = 0; i < 10; i++) {
			publish(friend.getUid(), "已结束" + i, now - 100000 + i, 60);
		}
		// The friend stands 0.01 degree of latitude north of the viewer on the same longitude,
		// which is about 1.11 km; the header shows "1.1km".
		new WebServiceUtil().updateUserLocation(116.4, 39.91, friend.getUid());
		User me = TestEnv.signIn("我");
		me.setLongitude(116.4);
		me.setLatitude(39.9);
		// Set before the page is created, because the name assertion right after open already
		// needs this friend.
		EntityTableUtil.setChatFriend(new WebServiceUtil().queryFriend(friend.getUid()));
		FriendSpacePage page = open(67, -1);
		assertEquals("好友丙", ((TextView) page.findViewById(R.id.friend_space_textview_name)).getText().toString());
		assertEquals("1.1km", ((TextView) page.findViewById(R.id.friend_space_textview_distance)).getText().toString());
		ImageView gender = (ImageView) page.findViewById(R.id.friend_space_imageview_gender);
		assertEquals(R.drawable.pic_male, shadowOf(gender.getDrawable()).getCreatedFromResId());
		final GridView photos = (GridView) page.findViewById(R.id.friend_space_gridview_photos);
		// The photos arrive asynchronously, so the grid is polled until its adapter holds both
		// uploads.
		TestEnv.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		// Tapping position 1 must open the pager on the second of the two images, as the two
		// asserts below check.
		photos.performItemClick(null, 1, 1);
		Intent pager = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		FriendImagePagerActivity pagerPage = Robolectric.buildActivity(FriendImagePagerActivity.class, pager).setup().get();
		ViewPager pagerView = (ViewPager) pagerPage.findViewById(R.id.photosPager);
		assertEquals(2, pagerView.getAdapter().getCount());
		assertEquals(1, pagerView.getCurrentItem());

		final ListView activities = (ListView) page.findViewById(R.id.friend_space_listview_activities);
		// The default state lists 2 rows: the running and the upcoming activity, with the running
		// one first.
		TestEnv.waitUntil(() -> activities.getAdapter().getCount() == 2);
		assertEquals("进行中", activityName(activities, 0));
		page.findViewById(R.id.choose_status_finished).performClick();
		TestEnv.waitUntil(() -> activities.getAdapter().getCount() == 10);
		// The view at index 9 is the last row of the first load; clicking it grows the list to 11.
		// Clicking the new last row only shows the no-more toast, because all ten finished
		// activities are then listed.
		activities.getAdapter().getView(9, null, activities).performClick();
		TestEnv.waitUntil(() -> activities.getAdapter().getCount() == 11);
		activities.getAdapter().getView(10, null, activities).performClick();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// In the 11-row list, item 9 is the oldest finished activity. The details intent must
		// carry condition 62, and the shared showing list must hold that activity at the same
		// index.
		activities.performItemClick(null, 9, 9);
		Intent details = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityDetailsPage.class.getName(), details.getComponent().getClassName());
		assertEquals(62, details.getBundleExtra("bundle").getInt("condition"));
		assertEquals("已结束0", EntityTableUtil.getMyShowingActivitiesList().get(9).getName());
		// Switching to the upcoming state reloads the list, again with 2 rows, with the upcoming
		// activity first.
		page.findViewById(R.id.choose_status_upcoming).performClick();
		TestEnv.waitUntil(() -> activities.getAdapter().getCount() == 2);
		assertEquals("将开始", activityName(activities, 0));

		page.findViewById(R.id.friend_space_imageview_avatar).performClick();
		Intent avatar = shadowOf(page).getNextStartedActivity();
		// Only built and set up, to show the avatar pager starts from the page's intent.
		Robolectric.buildActivity(FriendAvatarPagerActivity.class, avatar).setup();
		page.findViewById(R.id.friend_space_btn_send_msg).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatPage.class.getName(), chat.getComponent().getClassName());
		// The two extra keys differ in case ("talkUid", "talkuname") and are checked exactly as
		// written.
		assertEquals(friend.getUid(), chat.getBundleExtra("bundle").getString("talkUid"));
		assertEquals("好友丙", chat.getBundleExtra("bundle").getString("talkuname"));
	}

	@Test
	public void addAndDeleteFriendWithChatNotice() throws Exception {
		// The friend gets its own XMPP session, logging in with its uid, password "1" and resource
		// "test". Each incoming message is recorded as "senderUid:body", where the sender is taken
		// from the from-address before "@".
		User friend = TestEnv.signIn("新朋友");
		// A copy-on-write list, because Smack adds to it from its listener thread while the test
		// thread polls it.
		final List<String> received = new CopyOnWriteArrayList<String>();
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "zudui");
		XMPPConnection friendChat = new XMPPConnection(config);
		friendChat.connect();
		friendChat.login(friend.getUid(), "1", "test");
		friendChat.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				received.add(packet.getFrom().split("@")[0] + ":" + ((Message) packet).getBody());
			}
		}, new PacketTypeFilter(Message.class));
		final User me = TestEnv.signIn("我");
		// Drops any connection left from earlier so that loginInOpenFire builds a new one for "我".
		XmppTool.closeConnection();
		assertEquals(MessageBoxUtil.XMPP_CONN_BUILT, new MessageBoxUtil(RuntimeEnvironment.getApplication()).loginInOpenFire());
		// The page opened next, with condition 63 and position 0, shows the one friend placed in
		// this list.
		EntityTableUtil.setSurroundingsListForSpace(new ArrayList<Friend>(Arrays.asList(new WebServiceUtil().queryFriend(friend.getUid()))));
		FriendSpacePage page = open(63, 0);
		ImageView function = (ImageView) page.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_imageview_function);
		assertEquals(R.drawable.pic_plus, shadowOf(function.getDrawable()).getCreatedFromResId());
		function.performClick();
		TestEnv.waitUntil(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.pic_minus, shadowOf(function.getDrawable()).getCreatedFromResId());
		// Friend ids are kept as a comma-wrapped list, so the whole-id check searches for ",uid,".
		// After the only friend is deleted, the list is just ",".
		assertTrue(new WebServiceUtil().queryUser(me.getUid()).getFriendIds().contains("," + friend.getUid() + ","));
		// The add must also reach the friend's session as a chat message from "我" with this body.
		TestEnv.waitUntil(() -> received.contains(me.getUid() + ":我加你为好友啦"));
		friendChat.disconnect();

		// A second tap, now on the minus icon, shows a confirmation dialog; the delete runs only
		// after its confirm button is pressed.
		function.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirmBtn).performClick();
		TestEnv.waitUntil(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.pic_plus, shadowOf(function.getDrawable()).getCreatedFromResId());
		assertEquals(",", new WebServiceUtil().queryUser(me.getUid()).getFriendIds());
		assertEquals(",", me.getFriendIds());
		XmppTool.closeConnection();
	}

	@Test
	public void addFriendWhileChatIsDown() {
		User friend = TestEnv.signIn("离线好友");
		User me = TestEnv.signIn("我");
		XmppTool.closeConnection();
		// The port property is set only while connectXmpp runs and is cleared in the finally
		// block, so later connections use the normal port again.
		System.setProperty("zudui.chat.port", "1");
		try {
			XmppTool.connectXmpp();
		} finally {
			System.clearProperty("zudui.chat.port");
		}
		EntityTableUtil.setChatFriend(new WebServiceUtil().queryFriend(friend.getUid()));
		FriendSpacePage page = open(67, -1);
		page.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_imageview_function).performClick();
		// The add must still succeed on the server; the only sign that chat is down is the
		// message-box network toast checked next.
		TestEnv.waitUntil(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("消息盒子网络异常, 请等待重新连接"));
		XmppTool.closeConnection();
	}

	@Test
	public void opensFromEachStarterAndTellsFriendsByWholeId() {
		User participant = TestEnv.signIn("参与者");
		User author = TestEnv.signIn("留言者");
		User me = TestEnv.signIn("我");
		EntityTableUtil.clearParticipantsList();
		EntityTableUtil.addParticipantsList(new WebServiceUtil().queryFriend(participant.getUid()));
		EntityTableUtil.setMsgBoardFriend(new WebServiceUtil().queryFriend(author.getUid()));
		// a friend whose id starts with the participant's id, and the author as a friend
		me.setFriendIds("," + participant.getUid() + "7," + author.getUid() + ",");

		// The friend list holds the participant's uid with a 7 appended, so a prefix match would
		// wrongly count the participant as a friend. The plus icon shows the page matches whole
		// ids.
		FriendSpacePage participantSpace = open(66, 0);
		assertEquals("参与者", ((TextView) participantSpace.findViewById(R.id.friend_space_textview_name)).getText().toString());
		ImageView function = (ImageView) participantSpace.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_imageview_function);
		assertEquals(R.drawable.pic_plus, shadowOf(function.getDrawable()).getCreatedFromResId());

		// The author's uid appears whole in the list, so the page shows the minus icon.
		FriendSpacePage authorSpace = open(69, -1);
		assertEquals("留言者", ((TextView) authorSpace.findViewById(R.id.friend_space_textview_name)).getText().toString());
		function = (ImageView) authorSpace.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_imageview_function);
		assertEquals(R.drawable.pic_minus, shadowOf(function.getDrawable()).getCreatedFromResId());
	}
}
