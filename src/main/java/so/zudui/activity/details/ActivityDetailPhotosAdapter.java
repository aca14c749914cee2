package so.zudui.activity.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

/**
 * 活动详情的照片墙. The last instance built is kept for ActivityImagePager, which deletes from
 * the same url list and then notifies this adapter.
 */
public class ActivityDetailPhotosAdapter extends BaseAdapter {

	private static ActivityDetailPhotosAdapter instance = null;

	private Context context = null;
	private List<String> photoUrlList = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public ActivityDetailPhotosAdapter(Context context, String[] photoUrls) {
		this.context = context;
		// a copy that can grow and shrink (addPicToList, ActivityImagePager's delete)
		photoUrlList = new ArrayList<String>(Arrays.asList(photoUrls));

		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		instance = this;
	}

	public static ActivityDetailPhotosAdapter getInstance() {
		return instance;
	}

	public List<String> getPhotoUrlList() {
		return photoUrlList;
	}

	/**
	 * Adds at the end; the caller redraws with notifyDataSetChanged.
	 */
	public void addPicToList(String photoUrl) {
		photoUrlList.add(photoUrl);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photos_grid_cell, parent, false);
		}
		imageLoader.displayImage(photoUrlList.get(position), (ImageView) convertView, options);
		return convertView;
	}

}
