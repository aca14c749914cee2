package so.zudui.space;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;

/**
 * 我的相册:主用户的秀照片,最后一格为添加按钮
 */
public class MyPhotosAdatper extends BaseAdapter {
	private static final String ADD_BUTTON_URI = "drawable://" + R.drawable.pic_plus;

	private Context context = null;
	private List<String> photoUrlList = new ArrayList<String>();

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public MyPhotosAdatper(Context context) {
		this.context = context;

		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();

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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photos_grid_cell, parent, false);
		}
		imageLoader.displayImage(photoUrlList.get(position), (ImageView) convertView, options);
		return convertView;
	}

}
