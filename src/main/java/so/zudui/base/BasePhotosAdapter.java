/*
 * Base grid adapter that shows one image per url from a list that subclasses fill and may change.
 * Positions map directly to list indices, and item ids equal positions. Images are fetched with
 * the loader and options from ImageLoaderUtil. Whoever changes photoUrlList must call
 * notifyDataSetChanged afterwards.
 */
package so.zudui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

/**
 * 照片墙:一格一张,显示photoUrlList中的图片. Each grid fills the list its own way.
 */
public abstract class BasePhotosAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Shared with subclasses and returned by getPhotoUrlList, so a change made through either one
	 * shows up in the grid.
	 */
	protected List<String> photoUrlList = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	protected BasePhotosAdapter(Context context, List<String> photoUrlList) {
		this.context = context;
		this.photoUrlList = photoUrlList;

		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getPhotoUrlList() {
		return photoUrlList;
	}

	@Override
	public int getCount() {
		return photoUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the cell layout must be an ImageView, because the whole view is cast to
			// one below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photos_grid_cell, parent, false);
		}
		imageLoader.displayImage(photoUrlList.get(position), (ImageView) convertView, options);
		return convertView;
	}

}
