package so.zudui.space;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

/**
 * 好友空间的照片墙. photoUrls is null when the friend has no photos: the grid is then empty.
 */
public class FriendPhotosAdatper extends BaseAdapter {

	private Context context = null;
	private String[] photoUrls = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public FriendPhotosAdatper(Context context, String[] photoUrls) {
		this.context = context;
		this.photoUrls = photoUrls;

		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	@Override
	public int getCount() {
		return photoUrls == null ? 0 : photoUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return photoUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photos_grid_cell, parent, false);
		}
		imageLoader.displayImage(photoUrls[position], (ImageView) convertView, options);
		return convertView;
	}

}
