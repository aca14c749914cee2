/*
 * Passes a friend's photo URLs to the shared photo-grid adapter; Arrays.asList wraps the array as
 * a fixed-size list, so entries cannot be added or removed.
 */
package so.zudui.space;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import so.zudui.base.BasePhotosAdapter;

/**
 * 好友空间的照片墙. photoUrls is null when the friend has no photos: the grid is then empty.
 */
public class FriendPhotosAdatper extends BasePhotosAdapter {

	public FriendPhotosAdatper(Context context, String[] photoUrls) {
		super(context, photoUrls == null ? Collections.<String>emptyList() : Arrays.asList(photoUrls));
	}

}
