/*
 * Reuses the friend adapter unchanged for the nearby-people list. The two getters just forward to
 * the inherited buffer getters, so selections come back in the same form and from the same
 * buffers.
 */
package so.zudui.publish;

import android.content.Context;

import java.util.List;

import so.zudui.entity.Friends;

/**
 * 附近的人的可选行，与好友的可选行相同；选中的Id和头像由下面两个方法取得
 */
public class SurroundingParticipantAdapter extends MyFriendParticipantAdapter {

	public SurroundingParticipantAdapter(Context context,
			List<Friends.Friend> surroundings) {
		super(context, surroundings);
	}

	public List<String> getSurroundingParticipantIdBufferList() {
		return getMyFriendParticipantIdBufferList();
	}

	public List<String> getSurroundingParticipantAvatarBufferList() {
		return getMyFriendParticipantAvatarBufferList();
	}
}
