/*
 * Lists the places found by a location search, one row each with name, address and a checkmark,
 * and tracks which single position is selected. The page calls setState on taps and on new
 * results; getView reads that state each time a row is bound and labels row 0 with the my-location
 * string instead of its name.
 */
package so.zudui.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.zudui.baidumap.entity.Poi;
import so.zudui.launch.activity.R;

/**
 * 搜素结果ListView的Adapter
 */
public class LocationResultAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw map from position to a marker; setState keeps at most one selected entry, and getState
	 * only checks for the key.
	 */
	private Map map = null;
	private List<Poi> poiList = null;

	public LocationResultAdapter(Context context,List<Poi> poiList) {
		this.context = context;
		this.poiList = poiList;
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * LOCATION_SELECTED makes pos the only selected position; any other state just unselects pos.
	 * Example: setState(3, LOCATION_SELECTED) then setState(5, LOCATION_SELECTED) leaves only 5.
	 */
	public void setState(int pos, int state) {
		if (null == map) {
			map = new HashMap();
		}
		if (state == LocationPickerPage.LOCATION_SELECTED) {
			map.clear();
			map.put(pos, 1);
		} else {
			map.remove(pos);
		}
	}

	/**
	 * Needs setState to have run once, since the map is created there.
	 */
	public boolean getState(int position) {
		if (!map.isEmpty() && map.containsKey(position)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_location_result, null);
			holder.shopNameTextView = (TextView) convertView
					.findViewById(R.id.item_location_result_textview_shopname);
			holder.locationTextView = (TextView) convertView
					.findViewById(R.id.item_location_result_textview_location);
			holder.locationSelectedImageView = (ImageView) convertView
					.findViewById(R.id.item_location_result_imageview_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// With no state set yet, the checkmark keeps whatever visibility the inflated or recycled
		// row had.
		if (map != null) {
			if (getState(position)) {
				holder.locationSelectedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.locationSelectedImageView.setVisibility(View.INVISIBLE);
			}
		}
		Poi poi = poiList.get(position);
		String poiName = poi.getPoiName();
		String poiLocation = poi.getPoiAddress();
		if(position == 0){
			holder.shopNameTextView.setText(context.getResources().getString(R.string.text_my_location_name));
		}else{
			holder.shopNameTextView.setText(poiName);
		}
		holder.locationTextView.setText(poiLocation);
		return convertView;
	}

	private class Holder {
		TextView shopNameTextView;
		TextView locationTextView;
		ImageView locationSelectedImageView;
	}
}
