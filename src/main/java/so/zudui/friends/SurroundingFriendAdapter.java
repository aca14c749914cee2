/*
 * Adds nothing to MyFriendsAdapter: the nearby list gets the same binding, recycling and
 * by-reference list handling under a separate type.
 */
package so.zudui.friends;

import android.content.Context;

import java.util.List;

import so.zudui.entity.Friends;

/**
 * 附近的人列表的Adapter，行与好友列表相同
 */
public class SurroundingFriendAdapter extends MyFriendsAdapter {

	public SurroundingFriendAdapter(Context context, List<Friends.Friend> surroundingsList) {
		super(context, surroundingsList);
	}
}
