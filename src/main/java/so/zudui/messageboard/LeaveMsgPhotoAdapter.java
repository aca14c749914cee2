/*
 * Passes a message's photo urls as a list to the shared photo-grid adapter, one url per cell.
 */
package so.zudui.messageboard;

import android.content.Context;

import java.util.Arrays;

import so.zudui.base.BasePhotosAdapter;

/**
 * 留言的照片墙,一格一张
 */
public class LeaveMsgPhotoAdapter extends BasePhotosAdapter {

	public LeaveMsgPhotoAdapter(Context context, String[] photoUrls) {
		super(context, Arrays.asList(photoUrls));
	}

}
