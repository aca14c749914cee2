/*
 * Lists the check-in records of one activity. Each row shows a verification label and the record's
 * phone number. The record list is read from EntityTableUtil once, in the constructor, and getView
 * binds each entry into a reused row through a ViewHolder.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.zudui.entity.PayedInfos;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.view.RoundImageView;

public class PayedInfoAdapter extends BaseAdapter {

	private Context context;
	private List<PayedInfos.PayedInfo> payedInfoList = null;
	private ImageLoaderUtil imageLoaderUtil = null;
	/**
	 * This initializer's value is replaced in the constructor by the loader from ImageLoaderUtil.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public PayedInfoAdapter(Context context) {
		this.context = context;
		// The list is read only here, so later notifyDataSetChanged calls redraw from this same
		// list object.
		payedInfoList = EntityTableUtil.getCurrentActivityPayedInfoList();
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	@Override
	public int getCount() {
		return payedInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the real record for the position.
		return payedInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_payed_info, null);
			holder.payedInfoAvatar = (RoundImageView) convertView
					.findViewById(R.id.item_payed_info_imageview_avatar);
			holder.payedInfoCode = (TextView) convertView
					.findViewById(R.id.item_payed_info_textview_code);
			holder.payedInfoTel = (TextView) convertView
					.findViewById(R.id.item_payed_info_textview_tel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayedInfos.PayedInfo payedInfo = payedInfoList.get(position);
		
		String stateTemp = payedInfo.getState();
		String state;
		// Only the exact state "checked" shows "已验证:" followed by the code. Any other state shows
		// "未验证" without the code.
		if(stateTemp.equals("checked")) {
			state = "已验证:"+payedInfo.getCode();
		}
		else
			state = "未验证";
		holder.payedInfoCode.setText(state);
		holder.payedInfoTel.setText(payedInfo.getTelphone());

		return convertView;
	}

	private static class ViewHolder {
		ImageView payedInfoAvatar;
		TextView payedInfoCode;
		TextView payedInfoTel;
	}

}
