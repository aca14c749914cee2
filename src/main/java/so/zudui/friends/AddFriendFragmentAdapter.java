/*
 * Gives FixedFragmentPagerAdapter two fragment instances created fresh for each adapter. It also
 * passes the value of FriendSource.getFriendFrom(), which is read once, when the adapter is built.
 */
package so.zudui.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import so.zudui.base.FixedFragmentPagerAdapter;

/**
 * 添加好友页ViewPager的Adapter：0为附近的人，1为我的好友
 */
public class AddFriendFragmentAdapter extends FixedFragmentPagerAdapter {

	public AddFriendFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager, new Fragment[] { new SurroundingFriendFragment(),
				new MyFriendsFragment() }, FriendSource.getFriendFrom());
	}
}
