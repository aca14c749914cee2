/*
 * Runs the publish and edit screens of an activity end to end against the backend. It covers the
 * InfoPickerPage form, its venue and invitee pickers, the time, duration and people wheels, photo
 * pick and crop, and the ChangeActivityInfoPage reached from the details page. setUp gives every
 * test a location of its own through the zudui.location property and clears the picks
 * EntityTableUtil keeps in statics between screens. The helpers act as a user would: each screen
 * is opened from the intent the one before started, wheels are dragged with touch events, and
 * gallery and crop results are handed back by hand. Outcomes are checked on the screens and by
 * reading back through the web service.
 */
package so.zudui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.baidumap.entity.Poi;
import so.zudui.baidumap.listener.PoiSearchListener;
import so.zudui.entity.Activities;
import so.zudui.entity.SignupEntity;
import so.zudui.entity.User;
import so.zudui.home.BaseHomePage;
import so.zudui.home.HomePage;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.scrollwheel.WheelView;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.webservice.WebServiceUtil;
import zudui.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Web service client used to set up users and activities and to read back what the screens
	 * sent.
	 */
	private WebServiceUtil ws;
	/** Every test stands at its own spot, hundreds of kilometres from the others', so that the nearest people and activities are its own. */
	private double lat;
	private double lon;

	@Before
	public void setUp() {
		TestEnv.init();
		ws = new WebServiceUtil(app);
		// The microsecond clock picks the spot, so lat falls in [30, 40) and lon in [120,
		// 127.777777). For example, 12,345,678,901 µs % 10,000,000 = 5,678,901, which gives lat
		// 35.678901.
		lat = 30 + (System.nanoTime() / 1000 % 10000000) / 1e6;
		lon = 120 + (System.nanoTime() / 1000 % 7777777) / 1e6;
		// The spot is published as zudui.location for the screens' location code;
		// pickVenueBeforeAFix swaps it for "0,0".
		System.setProperty("zudui.location", lat + "," + lon);
		// The venue and both invitee lists live in EntityTableUtil statics, and clearing them
		// keeps one test's picks out of the next test's form.
		EntityTableUtil.setPublishAddressPoi(null);
		EntityTableUtil.setMyFriendParticipantIdsList(null);
		EntityTableUtil.setMyFriendParticipantsAvatarsList(null);
		EntityTableUtil.setSurroundingParticipantIdsList(null);
		EntityTableUtil.setSurroundingParticipantsAvatarsList(null);
	}

	@After
	public void tearDown() {
		// The location property is removed, so later test classes see none.
		System.clearProperty("zudui.location");
		// the chat login and its message listener (made with this test's context) live in statics
		new MessageBoxUtil(app).logoutOpenFire();
		TestEnv.resetChatSession();
	}

	/** A user standing here, named apart from other tests' users. */
	private User userHere(String name) {
		// The suffix is about the last three digits of the latitude in millionths (901 for
		// 35.678901), which keeps names apart across tests. The location update must answer 1000.
		User user = TestEnv.signIn(name + (int) (lat * 1e6 % 1000));
		user.setLatitude(lat);
		user.setLongitude(lon);
		assertEquals(1000, ws.updateUserLocation(lon, lat, user.getUid()));
		return user;
	}

	/** Makes them friends as FriendSpacePage does. */
	private void befriend(User user, User friend) {
		// The friend's uid goes to the server with a trailing comma, and the same text is added to
		// the local user's friend ids so both sides agree.
		assertEquals(1000, ws.addFriend(friend.getUid() + ",", user.getUid()));
		user.addFriendIds(friend.getUid() + ",");
	}

	/** InfoPickerPage as HomePage's publish button starts it, with its views built. */
	private ActivityController<InfoPickerPage> publishPage() {
		// The form reads the publishing activity from EntityTableUtil, so an empty one owned by
		// the main user is put there first. The form is started with condition 75, as
		// publishFromHome shows HomePage's button sending.
		Activities.Activity publishing = new Activities.Activity();
		publishing.setCreateUserUid(EntityTableUtil.getMainUser().getUid());
		EntityTableUtil.setPublishingActivity(publishing);
		return built(Robolectric.buildActivity(InfoPickerPage.class,
				new Intent(app, InfoPickerPage.class).putExtra("condition", 75)).setup());
	}

	/** The form builds its views once the server time is in: till then the icon takes no click. */
	private static <T extends Activity> ActivityController<T> built(final ActivityController<T> controller) {
		// The publish form's icon and the edit page's icon have different ids, and the
		// controller's activity type picks which one to wait on.
		final boolean publishing = controller.get() instanceof InfoPickerPage;
		TestEnv.waitUntil(() -> controller.get().findViewById(publishing ? R.id.info_picker_page_imageview_icon
				: R.id.change_activity_info_page_imageview_icon).hasOnClickListeners());
		return controller;
	}

	/** My activity at the given start, published as InfoPickerPage publishes it, as the server gives it back. */
	private Activities.Activity publish(String name, int startTime) {
		// Fills every field with the spot's coordinates, an empty custom picture and no photos. It
		// then publishes through the same web service call the form uses, with the activity set in
		// EntityTableUtil.
		Activities.Activity a = new Activities.Activity();
		a.setCreateUserUid(EntityTableUtil.getMainUser().getUid());
		a.setName(name);
		a.setShopName("羽毛球馆(长安街店)");
		a.setAddress("北京市长安街1号");
		a.setCity("北京市");
		a.setStartTime(startTime);
		// 7200 s is two hours; publishChecksTheForm relies on this span to make a 10:30 start
		// clash with a 10:00 one.
		a.setDuration(7200);
		a.setPreNumber(4);
		a.setTelphone("13800001111");
		a.setIntroduce("一起打球");
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setCustomBase64String("");
		a.setCreateUserPhotos("");
		a.setNewActivityPhotosList(new ArrayList<String>());
		EntityTableUtil.setPublishingActivity(a);
		assertEquals(1000, ws.publishActivityWithPhotos());
		// The activity is read back as the server holds it, so callers get its id and stored
		// times.
		return ws.queryJustActivity(a.getCreateUserUid());
	}

	/** The next screen the page started; the gallery and crop screens started for results are passed over. */
	private static Intent started(Activity from) {
		Intent intent;
		do {
			// Implicit intents such as the gallery pick and the crop have no component and are
			// skipped; null means nothing is left to open.
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> build(Intent intent) {
		// A missing intent fails here with an assertion rather than a NullPointerException further
		// on.
		assertNotNull(intent);
		try {
			// The activity class comes from the intent's component name, so callers only name the
			// type they expect.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static <T extends Activity> T next(Activity from) {
		return PublishTest.<T>build(started(from)).get();
	}

	/** Waits for the page to start its next screen, and opens it. */
	private static <T extends Activity> T awaitNext(final Activity from) {
		// A one-element array lets the lambda keep the intent it found, since a lambda can't
		// assign a local variable.
		final Intent[] intent = new Intent[1];
		TestEnv.waitUntil(() -> (intent[0] = started(from)) != null);
		return PublishTest.<T>build(intent[0]).get();
	}

	private static void click(Activity page, int id) {
		// performClick returns false when the view has no click listener, so a button that does
		// nothing fails the test.
		assertTrue(page.findViewById(id).performClick());
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Publishes (or submits the edit), expecting the toast and the button back. */
	private static void submitRefused(Activity page, String toast) {
		// Toasts are cleared first so the wait sees this submit's toast and not one left over. The
		// function button must be shown again afterwards.
		ShadowToast.reset();
		click(page, R.id.actionbar_textview_function);
		TestEnv.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(page.findViewById(R.id.actionbar_textview_function).isShown());
	}

	private String string(int id) {
		return app.getString(id);
	}

	/** A picture file as the gallery or camera leaves it. */
	private File picture(String name, int color) throws Exception {
		// A 40x30 PNG filled with one colour, written to the cache directory.
		File file = new File(app.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Picks "从相册选取" in PicFromMediaUtil's dialog; the gallery hands back the file. */
	private static void pickFromAlbum(Activity page, File file) {
		// Item 0 of the latest list dialog starts an ACTION_PICK for a result, which is answered
		// with the file's URI as if the user chose it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The crop screen writes its square into the file PicFromMediaUtil named, and returns. */
	private void crop(Activity page) throws Exception {
		// The crop request follows the pick. A green picture is moved to the path
		// PicFromMediaUtil.getFile gives, and then success is reported with an empty intent.
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(picture("crop.png", 0xff00ff00).renameTo(PicFromMediaUtil.getFile()));
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Drags the wheel until the given item is in the middle, as a finger does. */
	private static void spin(int wheelId, int item) {
		// The wheel is looked up in the latest dialog, which the view clicked just before opened.
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(wheelId);
		long t = SystemClock.uptimeMillis();
		float y = 500;
		// A press at y 500, then 4-pixel moves, each 1000 ms after the last: upward while the
		// current item is below the target and downward while it is above. The release comes where
		// the wheel stopped.
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		while (wheel.getCurrentItem() != item) {
			y += wheel.getCurrentItem() < item ? -4 : 4;
			t += 1000;
			wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		t += 1000;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void confirm(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button must take the click and close the dialog.
		assertTrue(dialog.findViewById(buttonId).performClick());
		assertTrue(!dialog.isShowing());
	}

	/** Tomorrow at 10:30 in the time dialog the view opens. */
	private static void tomorrowHalfPastTen(Activity page, int timeViewId) {
		click(page, timeViewId);
		// Date item 1, hour item 10 and minute item 1; the assertion below shows that minute item
		// 1 reads 30.
		spin(R.id.timepicker_dialog_wheelview_date, 1);
		spin(R.id.timepicker_dialog_wheelview_hours, 10);
		spin(R.id.timepicker_dialog_wheelview_mins, 1);
		confirm(R.id.timepicker_dialog_btn);
		assertEquals("10:30", text(page, timeViewId));
	}

	/** The list's row showing the name, or null. */
	private static View row(AdapterView<?> list, int nameId, String name) {
		// Only laid-out children are searched, and rows without the name view, such as a list
		// header, are passed over.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameView = (TextView) list.getChildAt(i).findViewById(nameId);
			if (nameView != null && name.equals(nameView.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View person(AdapterView<?> list, User user) {
		return row(list, R.id.my_friend_textview_name, user.getUname());
	}

	private static ListView list(Activity page, int id) {
		// The pull-to-refresh view wraps the ListView that holds the rows.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** Publish from home with icon, a photo, the wheels, a venue and two invitees; invitations go out. */
	@Test
	public void publishFromHome() throws Exception {
		// Called before any client, including the friend's own below, connects to chat.
		TestEnv.ensureChat();
		final String name = "周末羽毛球" + (int) (lat * 1e6 % 1000);
		// Three users stand at the same spot. The sponsor is signed in last, so it is the main
		// user that publishes, as the check on the publishing activity's creator confirms.
		final User friend = userHere("好友甲");
		final User stranger = userHere("路人乙");
		// Only the stranger gets a device token, so BackendServer records its pushes under
		// "token-" plus its uid.
		ws.updateDevToken(stranger.getUid(), "token-" + stranger.getUid(), app);
		final User sponsor = userHere("发起人");
		befriend(sponsor, friend);
		// the friend is online and hears the invitation by chat; the stranger is offline and gets a push
		final List<String> heard = new ArrayList<String>();
		XMPPConnection friendChat = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "zudui"));
		friendChat.connect();
		friendChat.login(friend.getUid(), "1");
		friendChat.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The listener runs on the connection's thread, so the list is locked both here
				// and where the test reads it.
				synchronized (heard) {
					heard.add(((Message) packet).getBody());
				}
			}
		}, new PacketTypeFilter(Message.class));

		// home signs the sponsor in to chat (an earlier test may have closed the connection without logging out)
		new MessageBoxUtil(app).logoutOpenFire();
		TestEnv.resetChatSession();
		// A fresh HomePage logs the sponsor in to chat, and the publish button is used only after
		// isActive turns true.
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		TestEnv.waitUntil(() -> BaseHomePage.isActive);
		click(home, R.id.actionbar_textview_function);
		// peek leaves the intent in place, so started can take it next.
		assertEquals(75, shadowOf(home).peekNextStartedActivity().getIntExtra("condition", 0));
		ActivityController<InfoPickerPage> controller = built(PublishTest.<InfoPickerPage>build(started(home)));
		final InfoPickerPage page = controller.get();
		assertEquals(sponsor.getUid(), EntityTableUtil.getPublishingActivity().getCreateUserUid());
		type(page, R.id.info_picker_page_edittext_name, name);
		click(page, R.id.info_picker_page_imageview_icon);
		pickFromAlbum(page, picture("icon.png", 0xffff0000));
		crop(page);
		// a photo from the grid's add cell, then viewed
		final AdapterView<?> photos = (AdapterView<?>) page.findViewById(R.id.info_picker_page_gridview_photos);
		// With no photo, position 0 is the add cell and opens the picker. Once a photo is in, the
		// count is 2 and position 0 opens the viewer instead.
		photos.performItemClick(null, 0, 0);
		pickFromAlbum(page, picture("photo.png", 0xff0000ff));
		TestEnv.waitUntil(() -> photos.getAdapter().getCount() == 2);
		photos.performItemClick(null, 0, 0);
		Intent viewer = started(page);
		assertEquals(73, viewer.getIntExtra("condition", 0));
		// The viewer's pager holds one page, the one photo picked.
		ChooseImagePagerActivity pager = PublishTest.<ChooseImagePagerActivity>build(viewer).get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.photosPager)).getAdapter().getCount());
		// tomorrow 10:30, for 3 hours, 5 people
		tomorrowHalfPastTen(page, R.id.info_picker_page_textview_time);
		click(page, R.id.info_picker_page_textview_duration);
		// Duration item 1 reads 3 hours and people item 3 reads 5. The server later holds 3 * 3600
		// s and 5.
		spin(R.id.duration_dialog_wheelview, 1);
		confirm(R.id.duration_dialog_btn);
		assertEquals("3", text(page, R.id.info_picker_page_textview_duration));
		click(page, R.id.info_picker_page_pnum_area);
		spin(R.id.pnum_dialog_wheelview, 3);
		confirm(R.id.pnum_dialog_btn);
		assertEquals("5", text(page, R.id.info_picker_page_textview_pnum));

		// the venue: a place of the picker's list
		click(page, R.id.info_picker_page_imageview_address);
		// The form is paused while the picker is on top and resumed after it, as the system would
		// do. The address asserted below is only filled in after the resume.
		controller.pause();
		LocationPickerPage picker = next(page);
		final AdapterView<?> places = (AdapterView<?>) picker.findViewById(R.id.location_picker_page_listview_result);
		TestEnv.waitUntil(() -> places.getAdapter() != null && places.isShown());
		// Row 1 is the first shop result; row 0 is the user's own location, as pickVenue shows.
		shadowOf(places).performItemClick(1);
		click(picker, R.id.actionbar_textview_function);
		controller.resume();
		Poi venue = EntityTableUtil.getPublishAddressPoi();
		assertEquals(venue.getPoiAddress(), text(page, R.id.info_picker_page_edittext_address));

		// the invitees: my friend on the first tab, the stranger on the second
		click(page, R.id.info_picker_page_notify_area);
		controller.pause();
		ParticipantPickerPage participants = next(page);
		final ListView friends = list(participants, R.id.my_friend_listview);
		final ListView near = list(participants, R.id.surrounding_participant_listview);
		// Rows come from the server, so the test polls until both users are listed. The friend
		// appears only as a friend, not among the nearby people.
		TestEnv.waitUntil(() -> person(friends, friend) != null && person(near, stranger) != null);
		assertNull(person(near, friend));
		// Each invitee is chosen by the checkbox in its row, and confirm closes the picker.
		person(friends, friend).findViewById(R.id.my_friend_checkbox_add).performClick();
		person(near, stranger).findViewById(R.id.my_friend_checkbox_add).performClick();
		click(participants, R.id.notify_participant_button_confirm);
		assertTrue(participants.isFinishing());
		controller.resume();
		// Two invitees make two cells in the notify grid.
		assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.info_picker_page_gridview_notify)).getAdapter().getCount());

		type(page, R.id.info_picker_page_edittext_tel, "13800001111");
		type(page, R.id.info_picker_page_edittext_intro, "一起打球");
		click(page, R.id.actionbar_textview_function);
		// Submitting opens ActivityDetailsPage with the share dialog showing.
		ActivityDetailsPage details = awaitNext(page);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin_circle_btn));
		assertEquals(name, text(details, R.id.activity_details_textview_title));
		// The stored activity is read back by the id the app kept as the one just published.
		Activities.Activity published = ws.queryActivityByID(EntityTableUtil.getJustActivity().getId());
		assertEquals(sponsor.getUid(), published.getCreateUserUid());
		assertEquals(venue.getPoiName(), published.getShopName());
		assertEquals(5, published.getPreNumber());
		assertEquals(3 * 3600, published.getDuration());
		// One photo went up, so splitting on commas must give two pieces.
		assertEquals(1, published.getPhotos().split(",").length - 1);
		assertTrue(published.getCustomPicUrl().startsWith("http"));
		// The start is kept in seconds, and multiplying by 1000 gives milliseconds. Tomorrow at
		// 10:30 lies between now and two days from now.
		long start = 1000L * published.getStartTime();
		assertEquals("10:30", new SimpleDateFormat("HH:mm").format(new Date(start)));
		assertTrue(start > System.currentTimeMillis() && start < System.currentTimeMillis() + 2 * 86400000L);

		// The friend's client must hear a chat message made of the invite marker and the new id.
		final String invitation = "[-invite_activity-]" + published.getId();
		TestEnv.waitUntil(() -> {
			synchronized (heard) {
				return heard.contains(invitation);
			}
		});
		// The offline stranger gets the push text built from the sponsor's name and the activity
		// name.
		final String pushed = sponsor.getUname() + ":我发布了一个" + name + ",有兴趣的话请申请参与哦！";
		TestEnv.waitUntil(() -> BackendServer.pushes("token-" + stranger.getUid()).contains(pushed));
		friendChat.disconnect();

		// back home, the new activity is on the list
		click(details, R.id.actionbar_back);
		// next takes the HomePage intent the details page started on back.
		HomePage again = next(details);
		final ListView activities = list(again, R.id.home_activity_listview_activities);
		TestEnv.waitUntil(() -> row(activities, R.id.home_activity_item_textview_name, name) != null);

		// the next activity's form starts with no invitees and no venue, also once another page was on top
		click(again, R.id.actionbar_textview_function);
		ActivityController<InfoPickerPage> second = built(PublishTest.<InfoPickerPage>build(started(again)));
		// Pausing and resuming runs the form's resume once more, and it must not bring back the
		// first form's invitees or venue.
		second.pause().resume();
		assertEquals(0, ((AdapterView<?>) second.get().findViewById(R.id.info_picker_page_gridview_notify)).getAdapter().getCount());
		assertEquals("", text(second.get(), R.id.info_picker_page_edittext_address));
	}

	/** The details page of my activity, as it opens after publishing, and its edit page. */
	private ActivityController<ChangeActivityInfoPage> editPage(Activities.Activity mine) {
		// The details page reads the activity set as the just-published one. Because the user
		// created it, the page shows the update button, whose text is checked before the click.
		EntityTableUtil.setJustActivity(mine);
		ActivityDetailsPage details = Robolectric.buildActivity(ActivityDetailsPage.class,
				TestEnv.pageIntent(ActivityDetailsPage.class, 68, -1)).setup().get();
		assertEquals(string(R.string.text_btn_update_activity_info), text(details, R.id.activity_details_button_apply_text));
		click(details, R.id.activity_details_button_apply);
		return built(PublishTest.<ChangeActivityInfoPage>build(started(details)));
	}

	/** Edit my activity before it starts: fields prefilled, a new name and icon; the rest stays. */
	@Test
	public void editMyActivity() throws Exception {
		userHere("发起人");
		// The start is 90000 s ahead, which is 25 hours, so the hour differs from now's and the
		// edit is accepted.
		Activities.Activity before = publish("周末羽毛球", (int) (System.currentTimeMillis() / 1000) + 90000);
		ChangeActivityInfoPage page = editPage(before).get();
		assertEquals("周末羽毛球", text(page, R.id.change_activity_info_page_edittext_name));
		assertEquals("13800001111", text(page, R.id.change_activity_info_page_edittext_tel));
		assertEquals("一起打球", text(page, R.id.change_activity_info_page_edittext_intro));
		assertEquals("北京市长安街1号", text(page, R.id.change_activity_info_page_edittext_address));
		// The form opens with the stored values, and people reads 4 as publish set it.
		assertEquals("4", text(page, R.id.change_activity_info_page_textview_pnum));

		type(page, R.id.change_activity_info_page_edittext_name, "周日羽毛球");
		click(page, R.id.change_activity_info_page_imageview_icon);
		pickFromAlbum(page, picture("icon.png", 0xffff0000));
		crop(page);
		click(page, R.id.actionbar_textview_function);
		ActivityDetailsPage details = awaitNext(page);
		assertEquals("周日羽毛球", text(details, R.id.activity_details_textview_title));
		Activities.Activity after = ws.queryActivityByID(before.getId());
		assertEquals("周日羽毛球", after.getName());
		// Only the name and icon changed, so start, venue and coordinates must be as before, with
		// the latitude within 1e-6.
		assertEquals(before.getStartTime(), after.getStartTime());
		assertEquals(before.getShopName(), after.getShopName());
		assertEquals(before.getAddress(), after.getAddress());
		assertEquals(before.getLatitude(), after.getLatitude(), 1e-6);
		assertTrue(after.getCustomPicUrl().startsWith("http"));
	}

	/** Edits refused: a failed update, and a start at this very minute; the button comes back. */
	@Test
	public void editRefused() throws Exception {
		userHere("发起人");
		Activities.Activity gone = publish("桌游之夜", (int) (System.currentTimeMillis() / 1000) + 90000);
		ChangeActivityInfoPage page = editPage(gone).get();
		// The activity is deleted on the server after the page opened, so the update fails and the
		// button must come back.
		assertEquals(1000, ws.deleteActivity(gone.getId()));
		submitRefused(page, "更新失败,请检查网络");
		// the page compares only the hour and minute with the time it opened at
		while (Calendar.getInstance().get(Calendar.SECOND) > 45) {
			Thread.sleep(200);
		}
		// Published once the second is at most 45, which leaves at least 15 s to publish and open
		// the page in the same minute. The start is exactly 86400 s ahead, so it has the same hour
		// and minute as now.
		Activities.Activity mine = publish("桌游之夜", (int) (System.currentTimeMillis() / 1000) + 86400);
		submitRefused(editPage(mine).get(), "请选择更远的时间");
	}

	/** A row's text in the venue list. */
	private static String place(ListView places, int row, int textId) {
		return ((TextView) places.getChildAt(row).findViewById(textId)).getText().toString();
	}

	/** The venue picker: my location first, then places per shop name; a map move and relocate search again; a keyword search; confirm hands back the place marked. */
	@Test
	public void pickVenue() {
		userHere("发起人");
		ActivityController<InfoPickerPage> controller = publishPage();
		InfoPickerPage page = controller.get();
		click(page, R.id.info_picker_page_imageview_address);
		controller.pause();
		LocationPickerPage picker = next(page);
		final ListView places = (ListView) picker.findViewById(R.id.location_picker_page_listview_result);
		TestEnv.waitUntil(() -> places.isShown() && places.getChildCount() > 1);
		// One row for the user's own location plus three per shop name in EntityTableUtil's shop
		// list; two names, for example, give 7 rows.
		assertEquals(1 + 3 * EntityTableUtil.getShopsList().size(), places.getAdapter().getCount());
		assertEquals(string(R.string.text_my_location_name), place(places, 0, R.id.item_location_result_textview_shopname));
		assertTrue(place(places, 1, R.id.item_location_result_textview_shopname)
				.startsWith(EntityTableUtil.getShopsList().get(0).getName() + "("));
		// Row 0's location text is where the user stands, and the map move and relocate below are
		// checked against it.
		final String here = place(places, 0, R.id.item_location_result_textview_location);

		View map = picker.findViewById(R.id.location_picker_page_mapview);
		long t = SystemClock.uptimeMillis();
		// A drag of 200 by 150 pixels moves the map, so row 0 must show a different location.
		// Relocate must then bring the first one back.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 250, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 250, 0));
		TestEnv.waitUntil(() -> places.isShown() && !here.equals(place(places, 0, R.id.item_location_result_textview_location)));
		click(picker, R.id.location_picker_page_imageview_relocate);
		TestEnv.waitUntil(() -> places.isShown() && here.equals(place(places, 0, R.id.item_location_result_textview_location)));

		// Row 1 is marked, and then a keyword search replaces the list with the user's own
		// location and three results, with the mark back on row 0.
		shadowOf(places).performItemClick(1);
		type(picker, R.id.location_picker_page_edittext_search, "球场");
		click(picker, R.id.location_picker_page_btn_search);
		TestEnv.waitUntil(() -> places.isShown() && place(places, 1, R.id.item_location_result_textview_shopname).startsWith("球场("));
		assertEquals(4, places.getAdapter().getCount());
		assertTrue(places.getChildAt(0).findViewById(R.id.item_location_result_imageview_selected).isShown());
		// Confirm hands back row 0, the user's own spot, and the form shows its address after the
		// resume.
		click(picker, R.id.actionbar_textview_function);
		assertTrue(picker.isFinishing());
		controller.resume();
		assertEquals(here, EntityTableUtil.getPublishAddressPoi().getPoiAddress());
		assertEquals(here, text(page, R.id.info_picker_page_edittext_address));
	}

	/** The venue picker with no location fix yet: a map move, relocate and a keyword search do nothing; left, the picker holds up no later one. */
	@Test
	public void pickVenueBeforeAFix() {
		userHere("发起人");
		ActivityController<InfoPickerPage> controller = publishPage();
		InfoPickerPage page = controller.get();
		// Set after the form is built, so only the picker sees 0,0, which means no location is
		// known yet.
		System.setProperty("zudui.location", "0,0");
		click(page, R.id.info_picker_page_imageview_address);
		ActivityController<LocationPickerPage> first = build(started(page));
		LocationPickerPage picker = first.get();
		View map = picker.findViewById(R.id.location_picker_page_mapview);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 250, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 250, 0));
		click(picker, R.id.location_picker_page_imageview_relocate);
		type(picker, R.id.location_picker_page_edittext_search, "球场");
		click(picker, R.id.location_picker_page_btn_search);
		click(picker, R.id.actionbar_back);
		// The first picker is taken through pause, stop and destroy, as leaving it would do,
		// before the real spot is restored.
		first.pause().stop().destroy();
		System.setProperty("zudui.location", lat + "," + lon);
		click(page, R.id.info_picker_page_imageview_address);
		// The wait passes only if the second picker's list fills with more than one row.
		final ListView places = (ListView) PublishTest.<LocationPickerPage>next(page).findViewById(R.id.location_picker_page_listview_result);
		TestEnv.waitUntil(() -> places.isShown() && places.getChildCount() > 1);
	}

	/** The invitee picker: friends and nearby tabs; a row opens the space page, back from it the rows reload unchecked; a friend dropped since is among the nearby people. */
	@Test
	public void chooseInvitees() {
		User friend = userHere("好友丙");
		User stranger = userHere("路人丁");
		User sponsor = userHere("发起人");
		befriend(sponsor, friend);
		ActivityController<InfoPickerPage> controller = publishPage();
		InfoPickerPage page = controller.get();
		click(page, R.id.info_picker_page_notify_area);
		controller.pause();
		// The picker's controller is kept so it can be paused and resumed around the space page.
		ActivityController<ParticipantPickerPage> pickerController = build(started(page));
		ParticipantPickerPage picker = pickerController.get();
		final ListView friends = list(picker, R.id.my_friend_listview);
		final ListView near = list(picker, R.id.surrounding_participant_listview);
		TestEnv.waitUntil(() -> person(friends, friend) != null && person(near, stranger) != null);
		assertNull(person(near, friend));
		person(friends, friend).findViewById(R.id.my_friend_checkbox_add).performClick();
		person(near, stranger).findViewById(R.id.my_friend_checkbox_add).performClick();
		View row = person(friends, friend);
		// Clicking the row itself rather than its checkbox opens FriendSpacePage, with condition
		// 64 carried in the bundle extra.
		friends.performItemClick(row, friends.getPositionForView(row), 0);
		Intent space = started(picker);
		assertEquals(64, space.getBundleExtra("bundle").getInt("condition"));
		// The picker is paused while the space page is on top and resumed once that page finishes,
		// and the resume reloads the rows.
		pickerController.pause();
		FriendSpacePage spacePage = PublishTest.<FriendSpacePage>build(space).get();
		assertEquals(friend.getUname(), text(spacePage, R.id.friend_space_textview_name));
		spacePage.finish();
		pickerController.resume();
		TestEnv.waitUntil(() -> person(friends, friend) != null && person(near, stranger) != null);
		// Both checks made earlier were lost in the reload, so neither box is checked.
		assertTrue(!((CheckBox) person(friends, friend).findViewById(R.id.my_friend_checkbox_add)).isChecked());
		CheckBox strangerBox = (CheckBox) person(near, stranger).findViewById(R.id.my_friend_checkbox_add);
		assertTrue(!strangerBox.isChecked());
		// Only the stranger is checked this time, so the friend list ends empty and the nearby
		// list holds just the stranger's uid.
		strangerBox.performClick();
		click(picker, R.id.notify_participant_button_confirm);
		controller.resume();
		assertEquals(0, EntityTableUtil.getMyFriendParticipantIdsList().size());
		assertEquals("[" + stranger.getUid() + "]", EntityTableUtil.getSurroundingParticipantIdsList().toString());
		assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.info_picker_page_gridview_notify)).getAdapter().getCount());

		// dropped as a friend elsewhere (as FriendSpacePage does), the friend is among the nearby people
		assertEquals(1000, ws.deleteFriend(friend.getUid(), sponsor.getUid()));
		// The local friend ids become a lone comma, which matches the server after the deletion.
		sponsor.setFriendIds(",");
		click(page, R.id.info_picker_page_notify_area);
		// The form was resumed above, so the second picker is opened straight from it.
		picker = next(page);
		final ListView nearAgain = list(picker, R.id.surrounding_participant_listview);
		TestEnv.waitUntil(() -> person(nearAgain, friend) != null && person(nearAgain, stranger) != null);
	}

	/** The venue picker's searches that find nothing still hand a list to the page (else its spinner runs on). */
	@Test
	public void placeSearchesFindingNothingAnswer() {
		final List<Object> answers = new ArrayList<Object>();
		// One handler on the main looper takes both kinds of answer and records each one as
		// what:size.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				answers.add(msg.what + ":" + ((List<?>) msg.obj).size());
			}
		};
		// The listener gets the same handler twice, one keyword and a search object; no search
		// runs, and results are fed in directly.
		PoiSearchListener listener = new PoiSearchListener(
				handler, handler, new String[] { "桌游" }, new MKSearch());
		listener.setFlag(PoiSearchListener.POI_CUSTOM);
		// A null result with error 0 is fed in for each flag, the custom keyword search and the
		// circle search.
		listener.onGetPoiResult(null, 0, 100);
		listener.setFlag(PoiSearchListener.POI_CIRCLE);
		listener.onGetPoiResult(null, 0, 100);
		// The answers are posted messages, so the looper is idled before reading; both must be
		// code 141 with an empty list.
		ShadowLooper.idleMainLooper();
		assertEquals("[141:0, 141:0]", answers.toString());
	}

	/** The publish form's rules: phone prefilled for a phone user, the form's toasts in order, the time checks. */
	@Test
	public void publishChecksTheForm() throws Exception {
		// The number is 139 followed by 10000000 + x % 90000000, always eight digits, so it has 11
		// digits in all; x = 5, for example, gives 13910000005.
		String tel = "139" + (10000000 + System.nanoTime() / 1000 % 90000000);
		SignupEntity signup = new SignupEntity();
		signup.setTelNumber(tel);
		// The code is fetched from the web service itself, so signup goes through without an SMS.
		signup.setVerificationCode("" + ws.getSmsVerification(tel));
		signup.setUserName("手机用户");
		signup.setPassword("secret");
		signup.setGender(1);
		signup.setAvatar(new byte[] { 1, 2, 3 });
		EntityTableUtil.setSignupEntity(signup);
		assertEquals(1000, ws.signupViaPhone());
		// The account name is "tp_" followed by the number.
		assertEquals(1000, ws.signinViaPhone("tp_" + tel, "secret"));
		EntityTableUtil.setMainUser(ws.queryUser("tp_" + tel));
		Calendar tomorrowAtTen = Calendar.getInstance();
		tomorrowAtTen.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowAtTen.set(Calendar.HOUR_OF_DAY, 10);
		tomorrowAtTen.set(Calendar.MINUTE, 0);
		// Tomorrow at 10:00, with the seconds left as they are now, lasting two hours; the form's
		// 10:30 later falls inside it.
		publish("早场", (int) (tomorrowAtTen.getTimeInMillis() / 1000));
		ActivityController<InfoPickerPage> controller = publishPage();
		InfoPickerPage page = controller.get();
		// A phone user's number is put in the tel field.
		assertEquals(tel, text(page, R.id.info_picker_page_edittext_tel));

		// Each submit fixes one field and must then meet the next rule's toast, so the order of
		// the checks is tested too.
		submitRefused(page, string(R.string.text_enter_correct_activity_name));
		type(page, R.id.info_picker_page_edittext_name, "桌游之夜");
		submitRefused(page, string(R.string.text_enter_correct_addr));
		Poi venue = new Poi();
		venue.setPoiName("桌游(人民路店)");
		venue.setPoiAddress("北京市人民路8号");
		venue.setPoiGeoPoint(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
		EntityTableUtil.setPublishAddressPoi(venue);
		// The venue is set in EntityTableUtil, and pausing and resuming makes the form read it.
		controller.pause().resume();
		type(page, R.id.info_picker_page_edittext_tel, "");
		submitRefused(page, string(R.string.text_enter_tel));
		// Seven digits fail the number check.
		type(page, R.id.info_picker_page_edittext_tel, "1390000");
		submitRefused(page, string(R.string.text_enter_correct_tel));
		type(page, R.id.info_picker_page_edittext_tel, tel);
		submitRefused(page, string(R.string.text_enter_correct_intro));
		type(page, R.id.info_picker_page_edittext_intro, "来玩");
		// no time picked: it starts now
		submitRefused(page, "请选择更远的时间");
		// the time of my other activity
		tomorrowHalfPastTen(page, R.id.info_picker_page_textview_time);
		// 10:30 falls between 10:00 and 12:00, so this start clashes with the other activity.
		submitRefused(page, "您在本时间段已经有活动了");
	}

	/** The publish form's time dialog opened between 23:00 and midnight: today has no hour left, the start is the next day's 00 hour. */
	@Test
	public void publishLateInTheEvening() {
		// The default zone is JVM-wide, so the old one is kept and restored in finally. For GMT
		// hour h, the offset (47 - h) % 24 makes local time 23:xx; at 05:xx GMT that is (47 - 5) %
		// 24 = 18, GMT+18, and 5 + 18 = 23.
		TimeZone zone = TimeZone.getDefault();
		// the page reads the hour through Calendar: a zone where it is 23:xx now
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+"
				+ (47 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY)) % 24));
		try {
			userHere("发起人");
			TestEnv.ensureChat();
			// The sponsor is logged in to chat before the form opens.
			new MessageBoxUtil(app).loginInOpenFire();
			ActivityController<InfoPickerPage> controller = publishPage();
			InfoPickerPage page = controller.get();
			type(page, R.id.info_picker_page_edittext_name, "夜宵");
			Poi venue = new Poi();
			venue.setPoiAddress("北京市人民路8号");
			venue.setPoiGeoPoint(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
			EntityTableUtil.setPublishAddressPoi(venue);
			controller.pause().resume();
			type(page, R.id.info_picker_page_edittext_tel, "13800001111");
			type(page, R.id.info_picker_page_edittext_intro, "来吃");
			click(page, R.id.info_picker_page_textview_time);
			// The dialog is confirmed untouched, and its default start lands on the next day's 00
			// hour.
			confirm(R.id.timepicker_dialog_btn);
			assertTrue(text(page, R.id.info_picker_page_textview_time).startsWith("00:"));
			click(page, R.id.actionbar_textview_function);
			// Publishing must go through and open the next screen.
			awaitNext(page);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
