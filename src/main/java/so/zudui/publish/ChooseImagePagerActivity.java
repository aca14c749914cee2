/*
 * Opens the shared image pager on the photos chosen before publishing. Its only own behaviour is
 * the title, which comes from a string resource.
 */
package so.zudui.publish;

import android.os.Bundle;

import so.zudui.base.BaseImagePagerActivity;
import so.zudui.launch.activity.R;

/**
 * 浏览大图:发布前已选的照片 (condition 73 from InfoPickerPage, 74 from PublishLeaveMsgPage). The
 * IMAGES extra holds the grid's display uris (http, content or file), which load as they are;
 * the page only shows them.
 */
public class ChooseImagePagerActivity extends BaseImagePagerActivity {

	@Override
	protected String getPagerTitle(Bundle bundle) {
		return getResources().getString(R.string.title_choose_image_pager);
	}
}
