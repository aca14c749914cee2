/*
 * Shows the chosen invitees' avatars as a grid. Each cell is the inflated item layout used
 * directly as an ImageView, and the image loader fills it from the url at the same position in the
 * caller's list.
 */
package so.zudui.publish;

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
 * 发布页上已选邀请人的头像网格
 */
public class InfoPickerNotifyAdatper extends BaseAdapter {

	private Context context;
	/**
	 * getCount reads this list's size on every layout pass, so the caller has to call
	 * notifyDataSetChanged after changing the list.
	 */
	private List<String> avatarUrlsList = null;
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * Keeps the given list by reference; InfoPickerPage refills it in place and notifies.
	 */
	public InfoPickerNotifyAdatper(Context context, List<String> avatarUrlsList) {
		this.context = context;
		this.avatarUrlsList = avatarUrlsList;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	@Override
	public int getCount() {
		return avatarUrlsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Cells are bound straight from the list by position, so the item and the id are never
		// used.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the grid so the cell keeps the size the layout gives it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notify_avatar, parent, false);
		}
		// The cast requires the root of item_notify_avatar to be an ImageView. A recycled cell is
		// reloaded with the url at its new position.
		imageLoader.displayImage(avatarUrlsList.get(position),
				(ImageView) convertView, options);
		return convertView;
	}

}
