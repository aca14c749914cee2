/*
 * Robolectric tests of ActivityDetailsPage and the pages it starts (comment form, route map,
 * friend space), run against the live backend, the chat server and the push and remind records
 * read through inspect. Each test signs users in, publishes activities through DetailsBase, places
 * them in EntityTableUtil's shared slots or opens them from home, and builds the page from the
 * intents it started. Because Robolectric does not launch started activities, every next page is
 * rebuilt from nextStarted. Results are awaited with TestEnv.waitUntil. The static call helper,
 * which confirms a call dialog and returns the dialed URI, is also used by DetailsPagesTest.
 */
package so.zudui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.activity.details.PublishActivityCommentPage;
import so.zudui.baidumap.listener.CustomPoiSearchListener;
import so.zudui.baidumap.listener.RouteSearchListener;
import so.zudui.database.AppliedActivitiesUtil;
import so.zudui.database.HistoryTelUtil;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.publish.ChangeActivityInfoPage;
import so.zudui.publish.RoutePickerPage;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.TimeUtil;
import so.zudui.weibo.oauth.AccessTokenKeeper;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends DetailsBase {

	/** The page from each starter shows the info, the participants (a phone one too), the comments and the photos. */
	@Test
	public void viewFromEachStarter() {
		User joiner = TestEnv.signIn("小王");
		TestEnv.signIn("老李");
		// DAY is in seconds, as DAY * 1000L added to milliseconds in shareRouteAndCall shows. The
		// arguments are the title, the start offset, the capacity, the listed phone and an
		// optional base64 photo.
		Activities.Activity a = publish("周末羽毛球", DAY, 5, "13800001111", Base64.encode(TestEnv.png()));
		ws().approveToJoinWithTel(a.getId() + "", joiner.getUid(), joiner.getUid() + ":13900002222");
		ws().publishActivityComment(a.getId(), joiner.getUid(), "我来了");
		a = ws().queryActivityByID(a.getId());
		// someone who signed up by phone on the old web page
		a.setTelJoinUserId(a.getTelJoinUserId() + "tel_13700003333_x_2_x_xx_x_电话用户,");
		// The activity goes into every shared slot, so whichever starter condition opens the page
		// finds the same activity.
		EntityTableUtil.setInvitingActivity(a);
		EntityTableUtil.setCommentActivity(a);
		EntityTableUtil.setJustActivity(a);
		EntityTableUtil.setMyShowingActivitiesList(Arrays.asList(a));
		EntityTableUtil.setHomeActivitiesList(Arrays.asList(a));
		for (int condition : new int[] { 61, 62, 67, 72, 68 }) {
			// The second argument is 0 for conditions 61 and 62 and -1 for the others. Every
			// starter must produce identical content.
			final ActivityDetailsPage page = open(condition, condition == 61 || condition == 62 ? 0 : -1);
			assertEquals("周末羽毛球", text(page, R.id.activity_details_textview_title));
			// The expected text comes from TimeUtil itself, so the check follows its format rather
			// than fixing one.
			assertEquals(TimeUtil.getFormatStartTime(a.getStartTime(), 7200), text(page, R.id.activity_detail_textview_start_time));
			assertEquals("长安街1号(羽毛球馆)", text(page, R.id.activity_detail_textview_shop_address));
			assertEquals("13800001111", text(page, R.id.activity_detail_textview_tel));
			assertEquals("一起打球", text(page, R.id.activity_detail_textview_intro));
			// The order is the sponsor, then the approved app joiner, then the phone entry
			// appended locally.
			assertEquals(Arrays.asList("老李|", "小王|", "电话用户|"), rows((AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants)));
			final AdapterView<?> comments = (AdapterView<?>) page.findViewById(R.id.activity_details_listview_comment);
			// Comments load asynchronously, and the adapter stays null until they arrive.
			TestEnv.waitUntil(() -> comments.getAdapter() != null);
			// A comment row reads name|time|content|. The time varies, so it is matched with a
			// regex.
			assertTrue(rows(comments).get(0).matches("小王\\|.*\\|我来了\\|"));
			assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.activity_details_gridview_photos)).getAdapter().getCount());
			assertEquals(View.VISIBLE, page.findViewById(R.id.activity_details_add_photo_area).getVisibility());
		}
	}

	/** The apply dialog with the last phone, the join, the sponsor told by chat and push, and applied next time. */
	@Test
	public void joinWithPhone() throws Exception {
		TestEnv.ensureChat();
		// The sponsor signs in with a device, so pushes to them are recorded under "dev_" + uid.
		User sponsor = signInWithDevice("组织者");
		Activities.Activity a = publish("桌游之夜", DAY, 5, "");
		User joiner = TestEnv.signIn("报名者");
		// Logging out and back in gives the joiner a fresh chat connection, and the login must
		// report XMPP_CONN_BUILT.
		new MessageBoxUtil(RuntimeEnvironment.getApplication()).logoutOpenFire();
		assertEquals(MessageBoxUtil.XMPP_CONN_BUILT, new MessageBoxUtil(RuntimeEnvironment.getApplication()).loginInOpenFire());
		HistoryTelUtil historyTel = new HistoryTelUtil(RuntimeEnvironment.getApplication());
		// The stored last phone is what the apply dialog pre-fills, as asserted below.
		historyTel.refreshTel("13900002222");
		final ActivityDetailsPage page = openFromHome(a);
		TestEnv.waitUntil(() -> text(page, R.id.activity_details_comment_textview_loading).equals(page.getString(R.string.text_leave_msg_no_comment)));
		assertEquals(View.GONE, page.findViewById(R.id.activity_details_button_delete).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.activity_details_add_photo_area).getVisibility());
		final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants);

		page.findViewById(R.id.activity_details_button_apply).performClick();
		Dialog dialog = waitForDialog(R.id.prompt_edittext);
		EditText tel = (EditText) dialog.findViewById(R.id.prompt_edittext);
		assertEquals("13900002222", tel.getText().toString());
		// A seven-digit number is rejected with a toast and the dialog stays open for the next
		// attempt.
		tel.setText("1390000");
		dialog.findViewById(R.id.confirmBtn).performClick();
		assertEquals(page.getString(R.string.text_enter_correct_tel), ShadowToast.getTextOfLatestToast());
		tel.setText("13900004444");
		dialog.findViewById(R.id.confirmBtn).performClick();
		TestEnv.waitUntil(() -> rows(grid).equals(Arrays.asList("组织者|", "报名者|")));
		// The server's participant field is comma-delimited, so the joiner is matched as ",uid,".
		assertTrue(ws().queryActivityByID(a.getId()).getTelJoinUserId().contains("," + joiner.getUid() + ","));
		// The local applied record makes the next press show the has-applied dialog.
		assertTrue(new AppliedActivitiesUtil(page).checkAppliedActivity(a.getId()));
		// A successful join replaces the stored phone with the number just used.
		assertEquals("13900004444", historyTel.queryHistoryTel());
		dialog = waitForDialog(R.id.prompt_textview);
		assertEquals(page.getString(R.string.text_prompt_apply_success), text(dialog, R.id.prompt_textview));
		TestEnv.waitUntil(() -> inspect("push", "dev_" + sponsor.getUid()).contains("报名者:我参与了你的桌游之夜"));
		dialog.findViewById(R.id.share_back_to_home_btn).performClick();
		assertFalse(dialog.isShowing());

		// next time: the has-applied dialog; the server says joined already, and the sponsor is not told again
		page.findViewById(R.id.activity_details_button_apply).performClick();
		dialog = waitForDialog(R.id.prompt_edittext);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(page.getString(R.string.text_prompt_has_applied)));
		((EditText) dialog.findViewById(R.id.prompt_edittext)).setText("13900004444");
		dialog.findViewById(R.id.confirmBtn).performClick();
		TestEnv.waitUntil(() -> "已经参与该活动".equals(ShadowToast.getTextOfLatestToast()));

		// the sponsor comes online and gets the join notice (once)
		final List<String> received = new CopyOnWriteArrayList<String>();
		// The test connects straight to the chat server as the sponsor, using port 5222, service
		// "zudui" and password "1".
		XMPPConnection chat = new XMPPConnection(new ConnectionConfiguration(System.getProperty("zudui.chat.host"), 5222, "zudui"));
		chat.connect();
		// The listener is added before login, so messages held while the sponsor was offline and
		// delivered at login are caught.
		chat.addPacketListener(packet -> received.add(((Message) packet).getBody()), new PacketTypeFilter(Message.class));
		chat.login(sponsor.getUid(), "1");
		TestEnv.waitUntil(() -> received.contains("applywithoutapprove_" + a.getId() + "_13900004444"));
		chat.disconnect();
		// Exactly one notice arrived in chat and in push. Splitting the push log on the phrase
		// gives count + 1 pieces, so the second apply notified nobody.
		assertEquals(1, received.size());
		assertEquals(1, inspect("push", "dev_" + sponsor.getUid()).split("我参与了你的").length - 1);
	}

	/** Joins refused: the server's 32771/32772/32773 answers and the sponsor's own button. */
	@Test
	public void conflictExpiredFullAndSponsor() {
		TestEnv.signIn("球队长");
		Activities.Activity open = publish("篮球", DAY, 5, "");
		// This activity started three hours ago. The one below has capacity 1, which the test
		// expects to count as full for anyone else.
		Activities.Activity past = publish("昨天的篮球", -3 * 3600, 5, "");
		Activities.Activity full = publish("满员的篮球", 2 * DAY, 1, "");
		ActivityDetailsPage page = openFromHome(open);
		// For the sponsor the apply button becomes update-info and opens ChangeActivityInfoPage.
		assertEquals(page.getString(R.string.text_btn_update_activity_info), text(page, R.id.activity_details_button_apply_text));
		page.findViewById(R.id.activity_details_button_apply).performClick();
		assertEquals(ChangeActivityInfoPage.class.getName(), nextStarted(page).getComponent().getClassName());
		// A past activity shows the finished-time format and no delete button, and the sponsor's
		// apply only toasts.
		page = openFromHome(past);
		assertEquals(TimeUtil.getFormatFinishedTime(past.getStartTime()), text(page, R.id.activity_detail_textview_start_time));
		assertEquals(View.GONE, page.findViewById(R.id.activity_details_button_delete).getVisibility());
		page.findViewById(R.id.activity_details_button_apply).performClick();
		assertEquals(page.getString(R.string.text_is_sponsor), ShadowToast.getTextOfLatestToast());

		TestEnv.signIn("大忙人");
		// This party starts half an hour after `open`, so this user's join to `open` must be
		// refused as a conflict.
		publish("同一时间的聚会", DAY + 1800, 5, "");
		Object[][] cases = { { open, R.string.text_conflict }, { past, R.string.text_expire }, { full, R.string.text_full_praticipant } };
		for (Object[] c : cases) {
			page = openFromHome((Activities.Activity) c[0]);
			page.findViewById(R.id.activity_details_button_apply).performClick();
			final String toast = page.getString((Integer) c[1]);
			TestEnv.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The sponsor deletes from the home list and from the space; each list loses that row and no other. */
	@Test
	public void deleteFromHomeAndFromSpace() {
		// The location property is set for the home page's list and cleared in finally, so later
		// tests do not see it.
		System.setProperty("zudui.location", "30.001,120.002");
		try {
			TestEnv.signIn("删除者");
			Activities.Activity first = publish("第一个活动", DAY, 5, "");
			publish("第二个活动", 2 * DAY, 5, "");
			ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
			final ListView homeList = ((PullToRefreshListView) home.get().findViewById(R.id.home_activity_listview_activities)).getRefreshableView();
			// The first activity is opened only after the whole list, including the second, has
			// loaded.
			TestEnv.waitUntil(() -> rows(homeList).toString().contains("第二个活动"));
			ActivityDetailsPage page = openRow(home, homeList, "第一个活动");
			// The activity was published with an empty phone, so the page shows the no-tel text.
			assertEquals(page.getString(R.string.text_no_tel), text(page, R.id.activity_detail_textview_tel));
			deleteAndReturn(home, page);
			assertEquals(null, ws().queryActivityByID(first.getId()));
			assertFalse(texts(homeList).contains("第一个活动"));

			home.get().findViewById(R.id.home_page_tab_my_space).performClick();
			// The looper is idled so the tab switch completes before the upcoming filter is
			// clicked.
			ShadowLooper.idleMainLooper();
			home.get().findViewById(R.id.choose_status_upcoming).performClick();
			final ListView spaceList = (ListView) home.get().findViewById(R.id.myspace_activity_listview_activities);
			TestEnv.waitUntil(() -> spaceList.isShown() && rows(spaceList).toString().contains("第二个活动"));
			deleteAndReturn(home, openRow(home, spaceList, "第二个活动"));
			assertFalse(texts(spaceList).contains("第二个活动"));
			// The home list still holds the second activity: deleting from the space must not
			// touch the home list.
			assertTrue(texts(homeList).contains("第二个活动"));
		} finally {
			System.clearProperty("zudui.location");
		}
	}

	/**
	 * Clicks the first row containing name, then pauses home as leaving it would. The details page
	 * is built from the started intent and its title is checked. If no row matches, nothing is
	 * clicked.
	 */
	private static ActivityDetailsPage openRow(ActivityController<HomePage> home, ListView list, String name) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(name)) {
				click(list, i);
				break;
			}
		}
		home.pause();
		ActivityDetailsPage page = Robolectric.buildActivity(ActivityDetailsPage.class, nextStarted(home.get())).setup().get();
		assertEquals(name, text(page, R.id.activity_details_textview_title));
		return page;
	}

	/**
	 * The negative button is the one that confirms the delete; the page must then finish. Home is
	 * resumed and the looper idled for 100 ms so home can drop the row.
	 */
	private static void deleteAndReturn(ActivityController<HomePage> home, final ActivityDetailsPage page) {
		assertEquals(View.VISIBLE, page.findViewById(R.id.activity_details_button_delete).getVisibility());
		page.findViewById(R.id.activity_details_button_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除活动吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestEnv.waitUntil(() -> page.isFinishing());
		home.resume();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** A comment and a reply with their notices; comments come in pages of 20 with a footer for more. */
	@Test
	public void commentAndReply() {
		final User sponsor = signInWithDevice("主持人");
		final Activities.Activity a = publish("读书会", DAY, 5, "");
		// 20 comments fill exactly one page, so the list shows 20 rows plus a footer, 21 in all.
		for (int i = 1; i <= 20; i++) {
			ws().publishActivityComment(a.getId(), sponsor.getUid(), "第" + i + "条");
		}
		final User guest = signInWithDevice("访客");
		// The home list is set between build and setup(), so it is already in place when the page
		// is created.
		ActivityController<ActivityDetailsPage> controller = Robolectric.buildActivity(ActivityDetailsPage.class, TestEnv.pageIntent(ActivityDetailsPage.class, 61, 0));
		EntityTableUtil.setHomeActivitiesList(Arrays.asList(a));
		final ActivityDetailsPage page = controller.setup().get();
		final ListView comments = (ListView) page.findViewById(R.id.activity_details_listview_comment);
		TestEnv.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 21);
		// Position 20 is the footer. Clicking it asks for the next page, which is empty.
		comments.getAdapter().getView(20, null, comments).performClick();
		TestEnv.waitUntil(() -> "没有更多评论".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.activity_details_button_comment).performClick();
		PublishActivityCommentPage form = Robolectric.buildActivity(PublishActivityCommentPage.class, nextStarted(page)).setup().get();
		EditText content = (EditText) form.findViewById(R.id.publish_activity_comment_page_edittext_content);
		// Content of only spaces counts as empty.
		content.setText("  ");
		form.findViewById(R.id.actionbar_textview_function).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("一起去");
		// The counter shows the length against a 500-character limit: "一起去" is 3 characters, so it
		// reads 3/500.
		assertEquals("3/500", text(form, R.id.publish_activity_comment_page_textview_wordnum));
		send(form);
		TestEnv.waitUntil(() -> inspect("push", "dev_" + sponsor.getUid()).contains("访客:我评论了你"));
		// The sponsor's remind record holds one activity-comment entry built from the guest's uid
		// and the activity id.
		assertEquals("[\"[-activitycomment-" + guest.getUid() + "-]-" + a.getId() + "\"]", inspect("remind", sponsor.getUid()));
		controller.pause().resume();
		assertEquals(comments.getAdapter().getCount(), comments.getCount());  // the list is told the reload emptied it
		// The newest comment comes first. With 21 comments the first page again gives 20 + footer
		// = 21, and the footer then brings the 21st, making 22.
		TestEnv.waitUntil(() -> comments.getAdapter().getCount() == 21 && rows(comments).get(0).contains("一起去"));
		comments.getAdapter().getView(20, null, comments).performClick();
		TestEnv.waitUntil(() -> comments.getAdapter().getCount() == 22);

		// the sponsor replies to the guest; tapping his own comment does nothing
		EntityTableUtil.setMainUser(sponsor);
		ActivityDetailsPage sponsorPage = openFromHome(a);
		final ListView sponsorComments = (ListView) sponsorPage.findViewById(R.id.activity_details_listview_comment);
		TestEnv.waitUntil(() -> sponsorComments.getAdapter() != null && sponsorComments.getAdapter().getCount() == 21);
		// Row 1 is the sponsor's own comment, and tapping it starts nothing. Row 0 is the guest's,
		// and tapping it opens a reply form.
		click(sponsorComments, 1);
		assertEquals(null, nextStarted(sponsorPage));
		click(sponsorComments, 0);
		form = Robolectric.buildActivity(PublishActivityCommentPage.class, nextStarted(sponsorPage)).setup().get();
		content = (EditText) form.findViewById(R.id.publish_activity_comment_page_edittext_content);
		assertEquals("回复 访客: ", content.getHint().toString());
		content.setText("欢迎");
		send(form);
		TestEnv.waitUntil(() -> inspect("remind", guest.getUid()).contains("[-activitycommentreplay-" + sponsor.getUid() + "-]-" + a.getId()));
		TestEnv.waitUntil(() -> inspect("push", "dev_" + guest.getUid()).contains("主持人:我评论了你"));
		// The reply reminded only the guest: the sponsor's record still holds one comment entry.
		assertEquals(1, inspect("remind", sponsor.getUid()).split("activitycomment").length - 1);
		assertEquals(1000, ws().queryActivityComment(a.getId(), 0));
		// The saved reply carries the "回复 访客: " prefix from the hint in front of the typed text.
		assertEquals("回复 访客: 欢迎", EntityTableUtil.getActivityCommentsList().get(0).getContent());
	}

	private static void send(final PublishActivityCommentPage form) {
		form.findViewById(R.id.actionbar_textview_function).performClick();
		TestEnv.waitUntil(() -> form.isFinishing());
	}

	/** Share to WeChat, QQ and Weibo, the driving route, and calls to the listed phone and a phone participant. */
	@Test
	public void shareRouteAndCall() {
		TestEnv.signIn("分享者");
		// A stored Weibo token that stays valid for a day lets the Weibo share go ahead without a
		// login step.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid("1");
		token.setToken("t");
		token.setExpiresTime(System.currentTimeMillis() + DAY * 1000L);
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), token);
		Activities.Activity a = publish("登山", DAY, 5, "13800001111");
		// The second phone entry has fewer fields; the grid must still list it and dial it.
		a.setTelJoinUserId(",tel_13700003333_x_2_x_xx_x_电话用户,tel_13700004444_x_1,");  // the second with no avatar or name
		EntityTableUtil.setJustActivity(a);
		// This page shows the share dialog once opened. The loop waits for it, picks one target,
		// and reopens it from the action bar for the next target.
		ActivityDetailsPage page = open(68, -1);
		int[] targets = { R.id.share_weixin_circle_btn, R.id.share_weixin_friend_btn, R.id.share_qq_btn, R.id.share_sina_weibo_btn };
		for (int target : targets) {
			Dialog share = waitForDialog(R.id.share_qq_btn);
			assertEquals(page.getString(R.string.text_prompt_share), text(share, R.id.prompt_textview));
			share.findViewById(target).performClick();
			assertFalse(share.isShowing());
			page.findViewById(R.id.actionbar_imageview_function).performClick();
		}
		// The Weibo result arrives asynchronously, after the loop.
		TestEnv.waitUntil(() -> "分享至新浪微博成功".equals(ShadowToast.getTextOfLatestToast()));

		// a route page left before a location fix holds up no later one
		System.setProperty("zudui.location", "0,0");
		page.findViewById(R.id.activity_detail_imageview_map).performClick();
		Robolectric.buildActivity(RoutePickerPage.class, nextStarted(page)).setup().pause().stop().destroy();
		// The property is cleared before the second route page, so that page gets the normal fix.
		System.clearProperty("zudui.location");
		page.findViewById(R.id.activity_detail_imageview_map).performClick();
		final RoutePickerPage route = Robolectric.buildActivity(RoutePickerPage.class, nextStarted(page)).setup().get();
		assertEquals("羽毛球馆", text(route, R.id.actionbar_title));
		final MapView map = (MapView) route.findViewById(R.id.mapView);
		// A route was drawn once the first overlay spans a positive latitude.
		TestEnv.waitUntil(() -> map.getOverlays().size() > 0 && ((RouteOverlay) map.getOverlays().get(0)).getLatSpanE6() > 0);
		// a route page left once it has its fix (and toasts), before the results arrive: they find it gone
		page.findViewById(R.id.activity_detail_imageview_map).performClick();
		// The page is only created, not resumed. Main-looper tasks run one at a time until its
		// first toast, and then it is destroyed.
		ActivityController<RoutePickerPage> left = Robolectric.buildActivity(RoutePickerPage.class, nextStarted(page)).create();
		// The weak reference checks that after destroy, with the controller dropped, up to 20 GCs
		// can reclaim the page, so pending searches do not hold it.
		WeakReference<RoutePickerPage> gone = new WeakReference<RoutePickerPage>(left.get());
		ShadowToast.reset();
		while (ShadowToast.getTextOfLatestToast() == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		left.destroy();
		left = null;
		ShadowToast.reset();
		for (int i = 0; gone.get() != null && i < 20; i++) {
			System.gc();
		}
		assertTrue(gone.get() == null);
		// Idling delivers the late results to a page that is gone; the test continues only if none
		// of them throws.
		ShadowLooper.idleMainLooper();

		page.findViewById(R.id.activity_detail_textview_tel).performClick();
		assertEquals("tel:13800001111", call(page, "您确定要拨打电话 13800001111 吗?"));
		// Grid positions 1 and 2 are the phone entries. The second dials its number even without a
		// name.
		click((AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants), 1);
		assertEquals("tel:13700003333", call(page, "您确定要拨打电话 13700003333 吗?"));
		click((AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants), 2);
		assertEquals("tel:13700004444", call(page, "您确定要拨打电话 13700004444 吗?"));
		TestEnv.signIn("路人");
		page = open(68, -1);
		// For a user who is not the sponsor, a phone participant only toasts instead of offering a
		// call.
		click((AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants), 1);
		assertEquals(page.getString(R.string.text_is_tel_user), ShadowToast.getTextOfLatestToast());
		// Position 0 is the sponsor, an app user, so the click opens a friend space with condition
		// 66.
		click((AdapterView<?>) page.findViewById(R.id.activity_details_gridview_participants), 0);
		Intent space = nextStarted(page);
		assertEquals(FriendSpacePage.class.getName(), space.getComponent().getClassName());
		assertEquals(66, space.getBundleExtra("bundle").getInt("condition"));
	}

	/** A failed reverse geocode still leads on to the route search (a message without the city's 157). */
	@Test
	public void failedReverseGeocodes() {
		final List<Integer> codes = new ArrayList<Integer>();
		// Both listeners share one handler, which records each message's what code.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				codes.add(msg.what);
			}
		};
		// Each listener is handed a null result with error code 2.
		new RouteSearchListener(handler, handler).onGetAddrResult(null, 2);
		new CustomPoiSearchListener(RuntimeEnvironment.getApplication(), handler, handler).onGetAddrResult(null, 2);
		ShadowLooper.idleMainLooper();
		// Across both listeners exactly one message arrives, with what 0, and a search-error toast
		// is shown.
		assertEquals("[0]", codes.toString());
		assertEquals("搜索出错啦..", ShadowToast.getTextOfLatestToast());
	}

	/** Confirms the call dialog showing this message and returns the number the call dials. */
	static String call(Activity page, String message) {
		// Reads the latest alert dialog and checks its message. The negative button confirms the
		// call; after idling, the next started intent must be ACTION_CALL, and its data string
		// such as "tel:13800001111" is returned.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = nextStarted(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}
}
