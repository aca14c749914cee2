/*
 * Gives the image pager a fixed title from a string resource for the user's own album; the Bundle
 * is ignored.
 */
package so.zudui.space;

import android.os.Bundle;

import so.zudui.base.BaseImagePagerActivity;
import so.zudui.launch.activity.R;

/**
 * 浏览大图:我的相册.
 */
public class MyImagePagerActivity extends BaseImagePagerActivity {

	@Override
	protected String getPagerTitle(Bundle bundle) {
		return getResources().getString(R.string.title_my_photos);
	}
}
