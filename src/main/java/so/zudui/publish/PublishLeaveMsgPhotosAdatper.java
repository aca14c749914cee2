/*
 * Works the same way as the publish-activity grid but starts with no photos. photoUrlList begins
 * as just the add button, PublishLeaveMsgPage inserts each picked uri in front of it, and getView
 * hides the button once eight photos fill indexes 0 to 7.
 */
package so.zudui.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import so.zudui.base.BasePhotosAdapter;
import so.zudui.launch.activity.R;

/**
 * 发布留言页的照片墙,最后一格为添加按钮,最多8张. The grid (photoUrlList) shows the picked photos'
 * content/file uris, then the add button.
 */
public class PublishLeaveMsgPhotosAdatper extends BasePhotosAdapter {
	private static final int PHOTO_NUM_MAX = 8;
	private static final String ADD_BUTTON_URI = "drawable://" + R.drawable.pic_plus;

	/**
	 * The Base64 strings of the photos to upload, in grid order, added by PublishLeaveMsgPage.
	 * Static, so each constructor call starts it again with the grid.
	 */
	private static List<String> allPhotos = new ArrayList<String>();

	public PublishLeaveMsgPhotosAdatper(Context context) {
		super(context, new ArrayList<String>());

		allPhotos.clear();
		// Always the last element, so addPicToList's size-1 index is where the button sits.
		photoUrlList.add(ADD_BUTTON_URI);
	}

	public static List<String> getAllPhotos() {
		return allPhotos;
	}

	/**
	 * Puts the uri in front of the add button: [a, +] plus b gives [a, b, +].
	 */
	public void addPicToList(String uri) {
		photoUrlList.add(photoUrlList.size() - 1, uri);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter binds the cell first; only its visibility is decided here.
		convertView = super.getView(position, convertView, parent);
		// With 8 photos the add button sits at index 8 and is hidden, so no more can be added
		if (position >= PHOTO_NUM_MAX && position == photoUrlList.size() - 1) {
			convertView.setVisibility(View.GONE);
		} else {
			// recycled cells may have been hidden
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
