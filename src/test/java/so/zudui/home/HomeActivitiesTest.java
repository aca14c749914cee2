/*
 * Tests HomePage's nearby-activities list against the app's own WebServiceUtil. The location and
 * city come from system properties and a static filter field, and restore resets them after each
 * test. Helpers read rows through the HeaderViewListAdapter, find the "查看更多" footer and send a
 * real pull gesture. stepUntil runs the main looper one task at a time, so a test can stop right
 * after a particular step. The tests cover listing, opening and deleting an activity, tab
 * switching, city filtering with load-more and pull-to-refresh, and the empty list. They also
 * cover failures: a failed location update, and the server going away after the listing but before
 * the avatars.
 */
package so.zudui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import so.zudui.TestEnv;
import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.constants.HandlerConditions;
import so.zudui.database.InsertUserInfoUtil;
import so.zudui.database.Users;
import so.zudui.entity.Activities;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.messagebox.MessageBoxUtil;
import so.zudui.service.NetWorkService;
import so.zudui.start.Start;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.XmppTool;
import so.zudui.webservice.WebServiceUtil;

/** HomePage with its nearby activities (ActivitiesFragment). Each test stands at its own spot. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivitiesTest {

	/**
	 * One day in seconds, matching the int second timestamps the activities use.
	 */
	private static final int DAY = 86400;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restore() throws Exception {
		setCityFilter("全部");
		System.clearProperty("zudui.location");
		System.clearProperty("zudui.location.city");
	}

	/** An activity published through the app's own call, filled as InfoPickerPage fills it. */
	static void publish(String sponsorUid, String name, String city, double lat, double lon) {
		Activities.Activity a = new Activities.Activity();
		a.setName(name);
		a.setShopName("桌游吧");
		a.setAddress(city + "中心路1号");
		// Starts one day from now, so every activity published here is upcoming.
		a.setStartTime((int) (System.currentTimeMillis() / 1000) + DAY);
		a.setDuration(3600);
		a.setPreNumber(5);
		a.setCity(city);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setCreateUserUid(sponsorUid);
		a.setCreateUserPhotos("");
		a.setNewActivityPhotosList(new ArrayList<String>());
		a.setTelphone("");
		a.setIntroduce("");
		EntityTableUtil.setPublishingActivity(a);
		assertEquals(1000, new WebServiceUtil().publishActivityWithPhotos());
	}

	/** The home page's city filter; this version has no screen that sets it. */
	static void setCityFilter(String city) throws Exception {
		// A private static field written by reflection; renaming the field in EntityTableUtil
		// breaks this helper with NoSuchFieldException.
		Field field = EntityTableUtil.class.getDeclaredField("cityFilter");
		field.setAccessible(true);
		field.set(null, city);
	}

	static PullToRefreshListView activitiesView(HomePage home) {
		return (PullToRefreshListView) home.findViewById(R.id.home_activity_listview_activities);
	}

	/** Activity rows in the list (without the pull header and the footers). */
	static int rows(PullToRefreshListView ptr) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) ptr.getRefreshableView().getAdapter();
		// The list wraps its adapter because it has a pull header and footers; before the first
		// load there is no adapter, which counts as 0 rows.
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	static View row(PullToRefreshListView ptr, int index) {
		ListView list = ptr.getRefreshableView();
		// index + 1 skips the one pull header, so index 0 is the first activity.
		return list.getAdapter().getView(index + 1, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The footer "查看更多". */
	static View moreFooter(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Footers take the last getFootersCount positions; the first of them that is a TextView is
		// taken to be the "查看更多" footer.
		for (int i = adapter.getCount() - adapter.getFootersCount(); i < adapter.getCount(); i++) {
			View footer = adapter.getView(i, null, list);
			if (footer instanceof TextView) {
				return footer;
			}
		}
		throw new AssertionError("no footer");
	}

	/** A user's pull on the list. */
	static void pull(PullToRefreshListView ptr) {
		// ACTION_DOWN at y 50, then ACTION_MOVE every 30 px from 60 to 630 (twenty moves), then
		// ACTION_UP at 650. The times rise with the y values, and the 600 px drag must leave the
		// view refreshing.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 30) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
		assertTrue(ptr.isRefreshing());
	}

	/** Runs the main looper task by task until the condition holds, at most 15 s. */
	static void stepUntil(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		// Ends silently after 15 s; the caller has to assert what it needs afterwards.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				// The main looper is idle while background work is still running, so the loop
				// sleeps until that work posts something.
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}

	@Test
	public void homeListsNearbyActivitiesAndOpensOne() {
		User me = TestEnv.signIn("近处的人");
		new InsertUserInfoUtil(app).insertUserInfo();
		new MessageBoxUtil(app).logoutOpenFire();
		// "lat,lon" equal to the published activity's position, so the first row shows a distance
		// of "0m".
		System.setProperty("zudui.location", "25.04,102.71");
		publish(me.getUid(), "周末桌游", "昆明市", 25.04, 102.71);

		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		assertEquals(NetWorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		final PullToRefreshListView ptr = activitiesView(home);
		// Rows, the end of the refresh and the isActive flag all come asynchronously, so all three
		// are awaited together.
		TestEnv.waitUntil(() -> rows(ptr) > 0 && !ptr.isRefreshing() && BaseHomePage.isActive);
		// chat login on start
		assertTrue(XmppTool.getConnection().getUser().startsWith(me.getUid() + "@"));
		// the fix went to the server and the local user table
		assertEquals(25.04, new WebServiceUtil().queryUser(me.getUid()).getLatitude(), 1e-9);
		Cursor cursor = app.getContentResolver().query(Users.CONTENT_URI, new String[] { "latitude", "longitude" },
				"uid=?", new String[] { me.getUid() }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(102.71, cursor.getDouble(1), 1e-9);
		cursor.close();
		// the nearest row: its game icon, state, distance and the sponsor's avatar
		View first = row(ptr, 0);
		assertEquals("周末桌游", text(first, R.id.home_activity_item_textview_name));
		assertEquals(home.getString(R.string.text_activity_status_upcoming), text(first, R.id.home_activity_item_textview_status));
		assertEquals("桌游吧", text(first, R.id.home_activity_item_textview_shop));
		assertEquals("0m", text(first, R.id.home_activity_item_textview_distance));
		// One avatar in the participants area, for the sponsor, who is the only participant.
		assertEquals(1, ((LinearLayout) first.findViewById(R.id.home_activity_item_participants_area)).getChildCount());
		Activities.Activity shown = EntityTableUtil.getHomePageActivities().getActivities().get(0);
		assertEquals(EntityTableUtil.getGamesList().get(0).getIcon(), shown.getIconUrl());

		// the row opens the details page; deleting there removes the row here (162)
		int before = rows(ptr);
		// List position 1 is the first row after the header, and the details bundle carries
		// position 0 with condition 61.
		ptr.getRefreshableView().performItemClick(first, 1, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityDetailsPage.class.getName(), next.getComponent().getClassName());
		Bundle bundle = next.getBundleExtra("bundle");
		assertEquals(61, bundle.getInt("condition"));
		assertEquals(0, bundle.getInt("position"));
		final ActivityDetailsPage details = Robolectric.buildActivity(ActivityDetailsPage.class, next).setup().get();
		details.findViewById(R.id.activity_details_button_delete).performClick();
		// The test confirms the deletion with the dialog's negative button, then waits for the
		// details page to finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestEnv.waitUntil(() -> details.isFinishing());
		// Lets the home page's queued work remove the row before the count is compared.
		ShadowLooper.idleMainLooper();
		assertEquals(before - 1, rows(ptr));
		assertFalse(Start.describe(home).contains("周末桌游"));
		assertNull(new WebServiceUtil().queryActivityByID(shown.getId()));
	}

	@Test
	public void tabsAndNewMessageMark() {
		TestEnv.signIn("换标签的人");
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		TextView title = (TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
		View publish = home.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview_function);
		View mark = home.findViewById(R.id.home_page_tab_message_mark);
		home.findViewById(R.id.home_page_tab_msg_board).performClick();
		assertEquals(home.getString(R.string.text_home_tab_msg_board), title.getText().toString());
		assertTrue(publish.isShown());
		// Posting GET_MSGS to the static handler while the message-board tab is shown must make
		// the new-message mark visible; opening the message tab hides it.
		HomePage.receiveMsgHandler.sendEmptyMessage(HandlerConditions.GET_MSGS);
		ShadowLooper.idleMainLooper();
		assertTrue(mark.isShown());
		home.findViewById(R.id.home_page_tab_message).performClick();
		assertFalse(mark.isShown());
		assertFalse(publish.isShown());
		assertTrue(HomePage.messageFragment.isVisible());
		home.findViewById(R.id.home_page_tab_activities).performClick();
		assertTrue(activitiesView(home).isShown());
	}

	@Test
	public void cityListRefreshesAndLoadsMore() throws Exception {
		User sponsor = TestEnv.signIn("城里的发起人");
		for (int i = 1; i <= 12; i++) {
			// Twelve activities in one city, 0.001 degree of latitude apart north of the viewer's
			// 23.0,100.0, so "城里活动1" is nearest. "别处活动" sits at the viewer's own spot but in
			// another city, and the filter must still hide it.
			publish(sponsor.getUid(), "城里活动" + i, "测试二市", 23.0 + 0.001 * i, 100.0);
		}
		publish(sponsor.getUid(), "别处活动", "别的市", 23.0, 100.0);
		TestEnv.signIn("城里的人");
		System.setProperty("zudui.location", "23.0,100.0");
		setCityFilter("测试二市");

		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		final PullToRefreshListView ptr = activitiesView(home);
		// The first page holds 10 rows, nearest first.
		TestEnv.waitUntil(() -> rows(ptr) == 10 && !ptr.isRefreshing());
		assertEquals("城里活动1", text(row(ptr, 0), R.id.home_activity_item_textview_name));
		assertFalse(Start.describe(home).contains("别处活动"));

		// the footer loads the rest, then says there is no more
		final View more = moreFooter(ptr);
		more.performClick();
		// The footer is disabled while it loads, so waiting for it to be enabled again ensures the
		// load of the last 2 has finished.
		TestEnv.waitUntil(() -> rows(ptr) == 12 && more.isEnabled());
		assertEquals("城里活动12", text(row(ptr, 11), R.id.home_activity_item_textview_name));
		more.performClick();
		// A second tap finds nothing more; it shows the toast and leaves 12 rows.
		TestEnv.waitUntil(() -> "没有更多活动了".equals(ShadowToast.getTextOfLatestToast()) && more.isEnabled());
		assertEquals(12, rows(ptr));

		// a pull relocates and reloads the first page, now with the new nearest activity; the list
		// is told at once, before the avatars come
		publish(sponsor.getUid(), "新的活动", "测试二市", 23.0, 100.0);
		pull(ptr);
		// Stops at the first main-looper task that changes the row count, so the next assert sees
		// the state right after the data is replaced.
		stepUntil(() -> rows(ptr) != 12);
		ListView list = ptr.getRefreshableView();
		// The ListView's own count, minus header and footers, must already equal the adapter's row
		// count at that moment.
		assertEquals(rows(ptr), list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		TestEnv.waitUntil(() -> !ptr.isRefreshing());
		assertEquals(10, rows(ptr));
		// The new activity sits at the viewer's spot, so it heads the reloaded first page of 10.
		assertEquals("新的活动", text(row(ptr, 0), R.id.home_activity_item_textview_name));
	}

	/**
	 * A new sponsor publishes a farther activity; the refresh starts and the server goes away after
	 * the listing, before the new sponsor's avatar is fetched.
	 */
	private static void serverGoesAfterListing(String sponsorName, String name, double lat, Runnable refresh)
			throws InterruptedException {
		User other = TestEnv.signIn(sponsorName);
		publish(other.getUid(), name, "测试三市", lat, 99.0);
		TestEnv.signIn("空城的人");
		// Kept by reference, so the loop below can notice when the listing replaces the object.
		Activities listed = EntityTableUtil.getHomePageActivities();
		// The city is cleared, so it becoming non-empty again marks the end of the location task.
		EntityTableUtil.getMainUser().setCity("");
		refresh.run();
		// the main looper runs task by task until the location task is done (it sets the city)
		stepUntil(() -> !"".equals(EntityTableUtil.getMainUser().getCity()));
		long end = System.currentTimeMillis() + 15000;
		while (EntityTableUtil.getHomePageActivities() == listed && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		// Moved only after the new listing has arrived, so only the avatar fetch fails and
		// produces the toast awaited next.
		System.setProperty("zudui.server", "http://127.0.0.1:9");
		TestEnv.waitUntil(() -> "获取参与者头像失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyAndFailedAnswers() throws Exception {
		TestEnv.signIn("空城的人");
		// a home page left before a location fix holds up no later one
		System.setProperty("zudui.location", "0,0");
		Robolectric.buildActivity(HomePage.class).setup().pause().stop().destroy();
		System.setProperty("zudui.location", "22.0,99.0");
		setCityFilter("测试三市");
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		final PullToRefreshListView ptr = activitiesView(home);
		final View none = home.findViewById(R.id.home_page_textview_no_activities);
		// With no activity in "测试三市" yet, the empty text is shown once the first refresh has
		// ended.
		TestEnv.waitUntil(() -> none.isShown() && !ptr.isRefreshing());

		// tapping the empty text refreshes
		User sponsor = TestEnv.signIn("空城的发起人");
		publish(sponsor.getUid(), "空城活动", "测试三市", 22.0, 99.0);
		TestEnv.signIn("空城的人");
		// Tapping the empty text starts a refresh, which now finds the one activity.
		none.performClick();
		TestEnv.waitUntil(() -> rows(ptr) == 1 && !ptr.isRefreshing());
		assertTrue(Start.describe(home).contains("空城活动"));

		// Saved so that every exit path puts the server address back in the finally block.
		String server = System.getProperty("zudui.server");
		try {
			// the location update fails
			System.setProperty("zudui.server", "http://127.0.0.1:9");
			pull(ptr);
			TestEnv.waitUntil(() -> !ptr.isRefreshing());
			// A pull while the server is unreachable must end the refresh with the "位置更新失败" toast.
			assertEquals("位置更新失败", ShadowToast.getTextOfLatestToast());
			System.setProperty("zudui.server", server);

			serverGoesAfterListing("另一个发起人", "远一点的活动", 22.01, () -> pull(ptr));
			// the refresh ends and the listing shows
			assertFalse(ptr.isRefreshing());
			assertTrue(Start.describe(home).contains("远一点的活动"));

			// the same on a new page's first load: the listing shows, not the progress bar
			System.setProperty("zudui.server", server);
			ShadowToast.reset();
			// A one-element holder, because the lambda cannot assign a local variable.
			HomePage[] fresh = new HomePage[1];
			serverGoesAfterListing("第三个发起人", "更远的活动", 22.02,
					() -> fresh[0] = Robolectric.buildActivity(HomePage.class).setup().get());
			// Three rows in "测试三市": "空城活动", "远一点的活动" and "更远的活动".
			assertEquals(3, rows(activitiesView(fresh[0])));
			// The first load must leave the progress bar hidden even though its avatar fetch
			// failed.
			assertFalse(fresh[0].findViewById(R.id.home_page_progressbar).isShown());
		} finally {
			System.setProperty("zudui.server", server);
		}
	}
}
