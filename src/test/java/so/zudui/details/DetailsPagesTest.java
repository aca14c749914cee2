/*
 * Robolectric tests of the activity-details screens against a live backend: adding, viewing and
 * deleting photos, the full participant list, and the ticket-check records. Each test signs users
 * in through TestEnv, publishes activities with DetailsBase's helpers, builds the page with
 * Robolectric and clicks its views. It then waits with TestEnv.waitUntil for asynchronous results
 * to reach adapters, toasts or the server, which it reads back through ws(). The signed-in user is
 * shared state: each later signIn changes who the next page is built for, so the order of sign-ins
 * decides what the pages show. The private helpers wrap the repeated gestures.
 */
package so.zudui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.activity.details.ActivityImagePager;
import so.zudui.activity.details.DetailParticipantsPage;
import so.zudui.activity.details.PayedInfoPage;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PicFromMediaUtil;
import zudui.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsPagesTest extends DetailsBase {

	/** The sponsor adds photos from the gallery and the camera, views them full screen and deletes one. */
	@Test
	public void addViewAndDeletePhotos() throws IOException {
		User sponsor = TestEnv.signIn("摄影师");
		// The activity starts with one base64-encoded PNG as its photo, so the grid shows one item
		// before anything is added.
		final Activities.Activity a = publish("外拍", DAY, 5, "", Base64.encode(TestEnv.png()));
		final ActivityDetailsPage page = openFromHome(a);
		final AdapterView<?> photos = (AdapterView<?>) page.findViewById(R.id.activity_details_gridview_photos);
		assertEquals(1, photos.getAdapter().getCount());

		// The gallery result points at a real PNG file, so the page can read it and upload it.
		File picked = new File(page.getCacheDir(), "picked.png");
		write(picked);
		ShadowActivity.IntentForResult pick = pickPhoto(page, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A cancelled result only toasts; the OK result carrying the file's URI is what triggers
		// the upload that grows the grid from 1 to 2.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("未读取图片", ShadowToast.getTextOfLatestToast());
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		TestEnv.waitUntil(() -> photos.getAdapter().getCount() == 2);
		// the camera wrote its picture to PicFromMediaUtil's file (starting the capture itself
		// needs the device's media provider, which Robolectric lacks)
		write(PicFromMediaUtil.getFile());
		// 1001 follows pickPhoto's request-code scheme of 1000 + item, with item 1 being the
		// second choice in the dialog.
		shadowOf(page).callOnActivityResult(1001, Activity.RESULT_OK, null);
		TestEnv.waitUntil(() -> photos.getAdapter().getCount() == 3);
		// The photos field is comma-separated with a leading separator, so ",a,b,c" splits into
		// four pieces (trailing empties are dropped) and 4 - 1 = 3 photos.
		assertEquals(3, ws().queryActivityByID(a.getId()).getPhotos().split(",").length - 1);
		// a QQ share's result is no photo: no toast, no upload
		ShadowToast.reset();
		shadowOf(page).callOnActivityResult(10103, Activity.RESULT_CANCELED, null);
		shadowOf(page).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Position 2 is the third photo; the pager must open on that same index, as the assertion
		// below checks.
		click(photos, 2);
		Intent full = nextStarted(page);
		// Robolectric does not launch started activities, so the captured intent is replayed into
		// a new ActivityImagePager.
		ActivityImagePager pager = Robolectric.buildActivity(ActivityImagePager.class, full).setup().get();
		assertEquals("外拍", text(pager, R.id.actionbar_title));
		assertEquals(3, ((ViewPager) pager.findViewById(R.id.photosPager)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.photosPager)).getCurrentItem());
		// Deleting the current photo in the pager also shrinks the details page's grid, which
		// shares that photo list, and removes the photo on the server: 3 becomes 2.
		deletePhoto(pager);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(2, ws().queryActivityByID(a.getId()).getPhotos().split(",").length - 1);

		// once the activity is gone the delete fails and the photo stays
		ws().deleteActivity(a.getId());
		// A fresh pager is built from the same intent; the test expects it to finish even though
		// the delete fails.
		deletePhoto(Robolectric.buildActivity(ActivityImagePager.class, full).setup().get());
		assertEquals("相片删除失败,请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(2, photos.getAdapter().getCount());
		// Under another user the pager hides its delete icon, so only the sponsor can delete.
		TestEnv.signIn("旁观者");
		pager = Robolectric.buildActivity(ActivityImagePager.class, full).setup().get();
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.actionbar_imageview_function).getVisibility());
	}

	/**
	 * Opens the chooser through the add-photo area, picks an item and returns the request it
	 * started. The request code must be 1000 + item, so item 0 gives 1000 and item 1 gives 1001.
	 */
	private static ShadowActivity.IntentForResult pickPhoto(Activity page, int item) {
		page.findViewById(R.id.activity_details_add_photo_area).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(item);
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(1000 + item, started.requestCode);
		return started;
	}

	/**
	 * Taps the action-bar button and blocks until the pager is finishing, so callers can check the
	 * grid and the server straight afterwards.
	 */
	private static void deletePhoto(final ActivityImagePager pager) {
		pager.findViewById(R.id.actionbar_imageview_function).performClick();
		TestEnv.waitUntil(() -> pager.isFinishing());
	}

	private static void write(File file) throws IOException {
		// The parent directory is created first because the target, such as PicFromMediaUtil's
		// file, may sit in a folder that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(TestEnv.png());
		}
	}

	/** The full participant list (other version): calls, spaces, and the creator removes a participant. */
	@Test
	public void participantsPage() {
		User joiner = TestEnv.signIn("队员");
		User second = TestEnv.signIn("二号队员");
		// The last sign-in is the current user, so the captain publishes the activity and owns it.
		User captain = TestEnv.signIn("队长");
		Activities.Activity a = publish("足球", DAY, 9, "");
		// The last argument pairs the joiner's uid with a phone number as "uid:phone".
		ws().approveToJoinWithTel(a.getId() + "", joiner.getUid(), joiner.getUid() + ":13900002222");
		ws().approveToJoinWithTel(a.getId() + "", second.getUid(), second.getUid() + ":13900003333");
		// The activity is read back for the server's participant field; the phone entry below is
		// appended only to this local copy.
		a = ws().queryActivityByID(a.getId());
		a.setTelJoinUserId(a.getTelJoinUserId() + "tel_13700003333_x_1_x_xx_x_电话队员,");
		// the state the details page leaves: the activity and its participants
		openFromHome(a);
		// The participants page is built without extras, so what it shows comes from openFromHome.
		DetailParticipantsPage page = Robolectric.buildActivity(DetailParticipantsPage.class).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.detail_participants_page_listview);
		String delete = page.getString(R.string.text_btn_delete);
		// rows joins each row's texts with "|". The captain's row has no delete text, while the
		// app joiners and the phone participant each show it to the creator.
		assertEquals(Arrays.asList("队长|", "队员|" + delete + "|", "二号队员|" + delete + "|", "电话队员|" + delete + "|"), rows(list));
		// Row 3 is the phone participant, so clicking it asks to call that number rather than
		// opening a space.
		click(list, 3);
		assertEquals("tel:13700003333", DetailsTest.call(page, "您确定要拨打电话 13700003333 吗?"));
		// Row 1 is an app user, so the click opens a friend space with that row's position, 1.
		click(list, 1);
		Intent space = nextStarted(page);
		assertEquals(FriendSpacePage.class.getName(), space.getComponent().getClassName());
		assertEquals(1, space.getBundleExtra("bundle").getInt("position"));

		// two rows deleted before the first answer comes
		list.getAdapter().getView(1, null, list).findViewById(R.id.detail_participants_page_btn_delete).performClick();
		list.getAdapter().getView(2, null, list).findViewById(R.id.detail_participants_page_btn_delete).performClick();
		// Both deletes must land even though the second was sent before the first answered,
		// leaving the captain and the phone row.
		TestEnv.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("队长|", "电话队员|" + delete + "|"), rows(list));
		// On the server both app joiners are gone, leaving only ",". The phone entry remains in
		// the shared local copy because it never reached the server.
		assertEquals(",", ws().queryActivityByID(a.getId()).getTelJoinUserId());
		assertEquals(",tel_13700003333_x_1_x_xx_x_电话队员,", EntityTableUtil.getActivityContainsDetails().getTelJoinUserId());
		TestEnv.signIn("别人");
		// Under a user who did not create the activity, no row offers delete.
		page = Robolectric.buildActivity(DetailParticipantsPage.class).setup().get();
		assertFalse(rows((ListView) page.findViewById(R.id.detail_participants_page_listview)).toString().contains(delete));
	}

	/** The user's pull from the top of a list and release. */
	private static void pullDown(View view) {
		// All events share one timestamp. The pointer goes down at y=10, moves in 10 px steps from
		// 40 to 1000 (97 moves) and lifts at 1000, which drags well past the top.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 1000; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** The ticket-check records of an activity (other version): none, then a list that a pull refreshes. */
	@Test
	public void payedInfoPage() {
		TestEnv.signIn("检票员");
		// The first activity has no records, so the page only toasts that there is no ticket
		// information.
		payedInfoPage(publish("音乐会", DAY, 9, ""));
		TestEnv.waitUntil(() -> "暂无验票信息".equals(ShadowToast.getTextOfLatestToast()));
		Activities.Activity a = publish("话剧", 2 * DAY, 9, "");
		// The record is seeded directly on the server before the page is opened, so the first load
		// shows it with the "已验证:" prefix.
		BackendServer.payedInfo(a.getId(), "checked", "A123", "13800001111");
		PullToRefreshListView records = (PullToRefreshListView) payedInfoPage(a).findViewById(R.id.payed_info_page_listview);
		final ListView list = records.getRefreshableView();
		TestEnv.waitUntil(() -> rows(list).contains("已验证:A123|13800001111|"));
		// This record is added after the page has loaded, so it can only appear through the
		// pull-to-refresh below.
		BackendServer.payedInfo(a.getId(), "paid", "B456", "13900002222");
		pullDown(records);
		TestEnv.waitUntil(() -> rows(list).contains("未验证|13900002222|"));
	}

	private static PayedInfoPage payedInfoPage(Activities.Activity a) {
		// The page finds its activity through the "activityId" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayedInfoPage.class).putExtra("activityId", a.getId());
		return Robolectric.buildActivity(PayedInfoPage.class, intent).setup().get();
	}
}
