/*
 * Lists the current activity's tickets, each row showing a ￥-prefixed price and the remaining
 * count followed by 份, and shows a pin icon on at most one selected row. setState keeps that
 * selection in a map keyed by row position, and getView asks getState whether to show the pin on
 * each row it binds. The ticket list is a static field that every constructor call replaces with
 * EntityTableUtil's current list, so all instances share the most recently loaded list.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.zudui.entity.Tickets;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;

public class SelectTicketAdatper extends BaseAdapter {

	private Context context = null;
	/**
	 * Static, so one list is shared by every instance of this adapter; getCount and getView both
	 * read it.
	 */
	private static List<Tickets.Ticket> currentActivityTicketsList = new ArrayList<Tickets.Ticket>();	

	/*记录每个ticket的选择的状态*/
	private Map map = null;

	public SelectTicketAdatper(Context context) {
		this.context = context;
		currentActivityTicketsList = EntityTableUtil.getCurrentActivityTicketsList();
		
		
	}

	private static class ViewHolder {
		ImageView ticketPinImageView = null;
		TextView ticketPrice = null;
		TextView ticketNum = null;
	}

	@Override
	public int getCount() {
		return currentActivityTicketsList.size();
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
	 * State 10 clears the map before adding pos, so only one row is ever selected: setState(2,10)
	 * then setState(5,10) leaves only row 5 marked. Any other state value only deselects pos.
	 */
	public void setState(int pos,int state){
		if(map==null){
			map = new HashMap();
		}	
		if(state==10){
			map.clear();
			map.put(pos, 1);
		}else{
			map.remove(pos);
		}
		
	}
	
	/**
	 * A row counts as selected only when its position is a key in the map; the stored value is
	 * never read.
	 */
	public boolean getState(int position){
		if(!map.isEmpty()&&map.containsKey(position)){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater= LayoutInflater.from(context);
		ViewHolder holder ;
		// A new row inflates its layout and caches its child views in a ViewHolder tag; a recycled
		// row takes them back from that tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_ticket_select, null, false);
			holder.ticketPrice =  (TextView) convertView.findViewById(R.id.item_ticket_price);
			holder.ticketNum =   (TextView) convertView.findViewById(R.id.item_ticket_num);
			holder.ticketPinImageView =  (ImageView) convertView.findViewById(R.id.item_ticket_pin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Until setState has been called once, the pin keeps whatever visibility the inflated or
		// recycled row already has. INVISIBLE still keeps the pin's space in the row.
		if(map!=null){
			//判断这个状态
			if(getState(position)){
				holder.ticketPinImageView.setVisibility(View.VISIBLE);
			}else{
				holder.ticketPinImageView.setVisibility(View.INVISIBLE);
			}
			
		}
		Tickets.Ticket ticket = currentActivityTicketsList.get(position);
		holder.ticketPrice.setText("￥" + ticket.getPrice());
		holder.ticketNum.setText(ticket.getRestNumber()+"份");
		
		
		return convertView;
	}

}
