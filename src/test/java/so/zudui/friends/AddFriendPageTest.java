/*
 * Robolectric tests of AddFriendPage's two ViewPager tabs, the nearby-user list and the friend
 * list, against the live backend. Users are placed with updateUserLocation, the current user's own
 * location and friend ids are set locally, and the page is then built through open(). The lists
 * load in background tasks, so the tests wait for them before reading rows through name(). In both
 * lists position 0 and the last position are extra rows, so people sit at positions 1 to count-2.
 * Tapping a person opens FriendSpacePage, with a condition that depends on the tab.
 */
package so.zudui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import so.zudui.TestEnv;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.webservice.WebServiceUtil;

@RunWith(RobolectricTestRunner.class)
public class AddFriendPageTest {

	/**
	 * Builds the page with an explicit intent to AddFriendPage and runs it through setup().
	 */
	static AddFriendPage open() {
		return Robolectric.buildActivity(AddFriendPage.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendPage.class)).setup().get();
	}

	/**
	 * Inflates the row at the given position and reads its name text.
	 */
	static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.friend_item_textview_name)).getText().toString();
	}

	@Test
	public void nearbyAndMyFriendsTabsOpenSpaces() throws Exception {
		// The point is random, with longitude in [60, 110) and latitude in [20, 40). The two other
		// users are placed 0.001 and 0.0005 degrees of latitude from it.
		double lon = 60 + Math.random() * 50, lat = 20 + Math.random() * 20;
		User near = TestEnv.signIn("附近甲");
		new WebServiceUtil().updateUserLocation(lon, lat + 0.001, near.getUid());
		User friend = TestEnv.signIn("好友乙");
		new WebServiceUtil().updateUserLocation(lon, lat + 0.0005, friend.getUid());
		User me = TestEnv.signIn("我");
		me.setLongitude(lon);
		me.setLatitude(lat);
		// The friend ids are comma-delimited and set only on the local user object.
		me.setFriendIds("," + friend.getUid() + ",");

		AddFriendPage page = open();
		ViewPager pager = (ViewPager) page.findViewById(R.id.add_friend_viewpager);
		for (int item : new int[] {1, 0, 1, 0}) {
			pager.setCurrentItem(item);  // swiped back and forth while the lists load: each shows each person once
		}
		final ListView nearby = ((PullToRefreshListView) page.findViewById(R.id.surrounding_friend_listview)).getRefreshableView();
		final View friendsProgress = page.findViewById(R.id.my_friends_fragment_progressbar);
		final ListView friends = ((PullToRefreshListView) page.findViewById(R.id.my_friends_fragment_listview_friends)).getRefreshableView();
		// SERIAL_EXECUTOR runs tasks in order, so the countdown runs after the loads queued before
		// it. The wait is capped at 15 s and its result is ignored, and idling then delivers the
		// results to the views.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);  // runs after the loads started before it
		loaded.await(15, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		// One friend plus the two extra rows makes 3.
		assertEquals(3, friends.getAdapter().getCount());
		assertEquals("附近甲", name(nearby, 1));
		// The friend must never show among the nearby users, and the nearby user must appear only
		// once despite the repeated swipes.
		for (int i = 2; i < nearby.getAdapter().getCount() - 1; i++) {
			assertNotEquals("好友乙", name(nearby, i));
			assertNotEquals("附近甲", name(nearby, i));
		}
		// List position 1 maps to space position 0, because row 0 is not a person.
		nearby.performItemClick(null, 1, 0);
		Intent space = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendSpacePage.class.getName(), space.getComponent().getClassName());
		assertEquals(63, space.getBundleExtra("bundle").getInt("condition"));
		assertEquals(0, space.getBundleExtra("bundle").getInt("position"));
		FriendSpacePage spacePage = Robolectric.buildActivity(FriendSpacePage.class, space).setup().get();
		assertEquals("附近甲", ((TextView) spacePage.findViewById(R.id.friend_space_textview_name)).getText().toString());

		pager.setCurrentItem(1);
		TestEnv.waitUntil(() -> friendsProgress.getVisibility() == View.GONE && friends.getAdapter().getCount() == 3);
		assertEquals("好友乙", name(friends, 1));
		friends.performItemClick(null, 1, 0);
		space = shadowOf(page).getNextStartedActivity();
		assertEquals(64, space.getBundleExtra("bundle").getInt("condition"));
		spacePage = Robolectric.buildActivity(FriendSpacePage.class, space).setup().get();
		assertEquals("好友乙", ((TextView) spacePage.findViewById(R.id.friend_space_textview_name)).getText().toString());
	}

	/** A user's pull up at the end of the list: a drag to scroll to the end, then one past it. */
	static void pullUp(PullToRefreshListView ptr) {
		// 60 steps of 30 px (1800 px) scroll to the end, and a further 10 steps (300 px) pull past
		// it.
		drag(ptr, 60);
		drag(ptr, 10);
	}

	private static void drag(View view, int steps) {
		// The drag starts 10 px above the bottom, at the horizontal centre, and moves up 30 px
		// every 100 ms. The looper is then idled for a second so the list can react.
		float x = view.getWidth() / 2, y = view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 100, MotionEvent.ACTION_UP, x, y - steps * 30, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void myFriendsPullUpForMore() {
		StringBuilder ids = new StringBuilder(",");
		// 21 friends is one more than the first page holds: 20 people + 2 extra rows = 22, and the
		// pull-up brings 23.
		for (int i = 0; i < 21; i++) {
			ids.append(TestEnv.signIn("好友" + i).getUid()).append(",");
		}
		User me = TestEnv.signIn("我");
		me.setFriendIds(ids.toString());
		AddFriendPage page = open();
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.my_friends_fragment_listview_friends);
		final ListView friends = ptr.getRefreshableView();
		final View progress = page.findViewById(R.id.my_friends_fragment_progressbar);
		TestEnv.waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 22);
		((ViewPager) page.findViewById(R.id.add_friend_viewpager)).setCurrentItem(1);
		TestEnv.waitUntil(() -> progress.getVisibility() == View.GONE && friends.getAdapter().getCount() == 22);
		pullUp(ptr);
		TestEnv.waitUntil(() -> friends.getAdapter().getCount() == 23);
		Set<String> names = new HashSet<String>();
		for (int i = 1; i <= 21; i++) {
			names.add(name(friends, i));
		}
		// All 21 names must differ, so the second page repeats no one from the first.
		assertEquals(21, names.size());
	}

	@Test
	public void noFriendsViewAndFailureToasts() {
		User me = TestEnv.signIn("孤单");
		AddFriendPage page = open();
		final View progress = page.findViewById(R.id.my_friends_fragment_progressbar);
		final View noFriend = page.findViewById(R.id.my_friends_fragment_textview_no_friend);
		// A user with no friend ids ends with the progress bar hidden and the no-friend text
		// shown.
		TestEnv.waitUntil(() -> progress.getVisibility() == View.GONE && noFriend.getVisibility() == View.VISIBLE);

		// A friend id is set so the friend list tries a fetch, which fails against the unreachable
		// server set below.
		me.setFriendIds(",s_1,");
		String server = System.getProperty("zudui.server");
		// Pointing the server property at port 1 on the loopback address makes both loads fail.
		// The old value is put back in finally.
		System.setProperty("zudui.server", "http://127.0.0.1:1");
		try {
			open();
			TestEnv.waitUntil(() -> ShadowToast.showedToast("查找附近用户失败") && ShadowToast.showedToast("获取好友列表失败"));
		} finally {
			System.setProperty("zudui.server", server);
		}
	}
}
