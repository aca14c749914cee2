/*
 * Shows a message's photos full-size in the shared image pager, with the page title taken from a
 * string resource.
 */
package so.zudui.messageboard;

import android.os.Bundle;

import so.zudui.base.BaseImagePagerActivity;
import so.zudui.launch.activity.R;

/**
 * 浏览大图:留言的照片.
 */
public class LeaveMsgPhotosPager extends BaseImagePagerActivity {

	@Override
	protected String getPagerTitle(Bundle bundle) {
		return getResources().getString(R.string.title_leave_msg_photos);
	}
}
