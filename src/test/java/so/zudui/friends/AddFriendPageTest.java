package so.zudui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import so.zudui.TestEnv;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.webservice.WebServiceUtil;

@RunWith(RobolectricTestRunner.class)
public class AddFriendPageTest {

	@Test
	public void nearbyAndMyFriendsTabsOpenSpaces() {
		double lon = 60 + Math.random() * 50, lat = 20 + Math.random() * 20;
		long t0 = System.currentTimeMillis();
		User near = TestEnv.signIn("附近甲");
		System.out.println("signin " + (System.currentTimeMillis() - t0));
		new WebServiceUtil().updateUserLocation(lon, lat + 0.001, near.getUid());
		User friend = TestEnv.signIn("好友乙");
		new WebServiceUtil().updateUserLocation(lon, lat + 0.002, friend.getUid());
		User me = TestEnv.signIn("我");
		me.setLongitude(lon);
		me.setLatitude(lat);
		new WebServiceUtil().updateUserLocation(lon, lat, me.getUid());
		assertEquals(1000, new WebServiceUtil().addFriend(friend.getUid() + ",", me.getUid()));
		me.addFriendIds(friend.getUid() + ",");

		System.out.println("setup " + (System.currentTimeMillis() - t0));
		AddFriendPage page = Robolectric.buildActivity(AddFriendPage.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendPage.class)).setup().get();
		System.out.println("built " + (System.currentTimeMillis() - t0));
		final ListView nearby = ((PullToRefreshListView) page.findViewById(R.id.surrounding_friend_listview)).getRefreshableView();
		TestEnv.waitUntil(() -> nearby.getAdapter() != null && nearby.getAdapter().getCount() > 2);
		System.out.println("count " + nearby.getAdapter().getCount());
		System.out.println("loaded " + (System.currentTimeMillis() - t0));
		View row = nearby.getAdapter().getView(1, null, nearby);
		assertEquals("附近甲", ((TextView) row.findViewById(R.id.friend_item_textview_name)).getText().toString());
		nearby.performItemClick(row, 1, 0);
		Intent space = shadowOf(page).getNextStartedActivity();
		assertEquals(FriendSpacePage.class.getName(), space.getComponent().getClassName());
		Bundle bundle = space.getBundleExtra("bundle");
		assertEquals(63, bundle.getInt("condition"));
		assertEquals(0, bundle.getInt("position"));
		FriendSpacePage spacePage = Robolectric.buildActivity(FriendSpacePage.class, space).setup().get();
		assertEquals("附近甲", ((TextView) spacePage.findViewById(R.id.friend_space_textview_name)).getText().toString());

		((ViewPager) page.findViewById(R.id.add_friend_viewpager)).setCurrentItem(1);
		final ListView friends = ((PullToRefreshListView) page.findViewById(R.id.my_friends_fragment_listview_friends)).getRefreshableView();
		TestEnv.waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 2);
		System.out.println("count " + friends.getAdapter().getCount());
	}
}
