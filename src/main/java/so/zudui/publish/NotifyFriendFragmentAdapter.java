/*
 * Pages two fixed fragments, my friends first and then nearby people, and passes
 * ParticipantSource.getParticipantFrom() to the base adapter as its third argument.
 */
package so.zudui.publish;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import so.zudui.base.FixedFragmentPagerAdapter;

/**
 * 选择邀请人页ViewPager的Adapter：0为我的好友，1为附近的人
 */
public class NotifyFriendFragmentAdapter extends FixedFragmentPagerAdapter {

	public NotifyFriendFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager, new Fragment[] { new MyFriendParticipantFragment(),
				new SurroundingParticipantFragment() }, ParticipantSource.getParticipantFrom());
	}
}
