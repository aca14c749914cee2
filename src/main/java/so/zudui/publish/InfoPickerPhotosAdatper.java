/*
 * Keeps two lists for the publish page. The inherited photoUrlList drives the grid and always ends
 * with the add-button cell, while the static allPhotos holds what will be uploaded. InfoPickerPage
 * inserts each new photo into the grid with addPicToList, and getView hides the add button once
 * eight photos are in front of it.
 */
package so.zudui.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import so.zudui.base.BasePhotosAdapter;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;

/**
 * 发布活动页的照片墙,最后一格为添加按钮,最多8张. The grid (photoUrlList) shows http urls and the
 * picked photos' content/file uris, then the add button.
 */
public class InfoPickerPhotosAdatper extends BasePhotosAdapter {
	private static final int PHOTO_NUM_MAX = 8;
	private static final String ADD_BUTTON_URI = "drawable://" + R.drawable.pic_plus;

	/**
	 * The photos to upload, in grid order: http urls of the old activity's photos (condition 71),
	 * then the Base64 strings InfoPickerPage adds for new ones. Static, so each constructor call
	 * starts it again with the grid.
	 */
	private static List<String> allPhotos = new ArrayList<String>();

	public InfoPickerPhotosAdatper(Context context, int condition) {
		super(context, new ArrayList<String>());

		allPhotos.clear();
		// 71: the activity published again keeps its photos (",u1,u2," form), sent back as urls
		if (condition == 71) {
			String photos = EntityTableUtil.getPublishingActivity().getPhotos();
			if (photos != null) {
				// Splitting ",u1,u2," gives ["", "u1", "u2"], because trailing empty strings are
				// dropped but the leading one stays; the http check then skips the empty piece and
				// anything else that is not a url.
				String[] photoUrls = photos.split(",");
				for (int i = 0; i < photoUrls.length; i++) {
					if (photoUrls[i].startsWith("http")) {
						allPhotos.add(photoUrls[i]);
						photoUrlList.add(photoUrls[i]);
					}
				}
			}
		}
		// Added last so the add button is always the final cell, which both addPicToList and
		// getView rely on.
		photoUrlList.add(ADD_BUTTON_URI);
	}

	public static List<String> getAllPhotos() {
		return allPhotos;
	}

	public static void clearAllPhotos() {
		allPhotos.clear();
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
