/*
 * Builds the user's own photo grid from the main user's comma-separated image string and keeps an
 * add-button entry pinned last; addPicToList inserts new photos just before it.
 */
package so.zudui.space;

import android.content.Context;

import java.util.ArrayList;

import so.zudui.base.BasePhotosAdapter;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;

/**
 * 我的相册:主用户的秀照片,最后一格为添加按钮
 */
public class MyPhotosAdatper extends BasePhotosAdapter {
	private static final String ADD_BUTTON_URI = "drawable://" + R.drawable.pic_plus;

	public MyPhotosAdatper(Context context) {
		super(context, new ArrayList<String>());

		// showImages is a comma list such as ",a.jpg,b.jpg,"; the empty pieces are skipped
		String showImages = EntityTableUtil.getMainUser().getShowImages();
		if (showImages != null) {
			String[] photoUrls = showImages.split(",");
			for (int i = 0; i < photoUrls.length; i++) {
				if (!photoUrls[i].equals("")) {
					photoUrlList.add(photoUrls[i]);
				}
			}
		}
		photoUrlList.add(ADD_BUTTON_URI);
	}

	/**
	 * Puts the uri in front of the add button: [a, +] plus b gives [a, b, +].
	 */
	public void addPicToList(String uri) {
		photoUrlList.add(photoUrlList.size() - 1, uri);
	}

}
