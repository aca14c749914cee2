/*
 * Photo grid for an activity's details. It copies the given url array into a list that can grow
 * and shrink, and keeps a static pointer to the newest instance. Callers append or delete through
 * that list, then call notifyDataSetChanged themselves; BasePhotosAdapter draws the cells.
 */
package so.zudui.activity.details;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import so.zudui.base.BasePhotosAdapter;

/**
 * 活动详情的照片墙. The last instance built is kept for ActivityImagePager, which deletes from
 * the same url list and then notifies this adapter.
 */
public class ActivityDetailPhotosAdapter extends BasePhotosAdapter {

	/**
	 * Every constructor call overwrites this, so once a second grid is built the first can no
	 * longer be reached here; it stays null until one is built.
	 */
	private static ActivityDetailPhotosAdapter instance = null;

	public ActivityDetailPhotosAdapter(Context context, String[] photoUrls) {
		// a copy that can grow and shrink (addPicToList, ActivityImagePager's delete)
		super(context, new ArrayList<String>(Arrays.asList(photoUrls)));
		instance = this;
	}

	/**
	 * Returns null if no adapter has been constructed yet.
	 */
	public static ActivityDetailPhotosAdapter getInstance() {
		return instance;
	}

	/**
	 * Adds at the end; the caller redraws with notifyDataSetChanged.
	 */
	public void addPicToList(String photoUrl) {
		photoUrlList.add(photoUrl);
	}

}
