/*
 * Gives the image pager a title for a friend's album by formatting a string resource with the
 * FRIEND_NAME value from the Bundle.
 */
package so.zudui.space;

import android.os.Bundle;

import so.zudui.base.BaseImagePagerActivity;
import so.zudui.launch.activity.R;

/**
 * 浏览大图:好友的相册; FRIEND_NAME names the friend in the title.
 */
public class FriendImagePagerActivity extends BaseImagePagerActivity {

	@Override
	protected String getPagerTitle(Bundle bundle) {
		return getResources().getString(R.string.title_friend_photos, bundle.getString("FRIEND_NAME"));
	}
}
