/*
 * Lists the current activity's tickets, one row each with the price and the remaining count. The
 * list is taken from EntityTableUtil when the adapter is built, and getView fills reused row views
 * through a ViewHolder.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import so.zudui.entity.Tickets;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;

public class ActivityDetailTicketsAdatper extends BaseAdapter{

	private Context context = null;	
	/**
	 * Static, so every instance of this adapter shares one list. Each constructor call replaces it
	 * with EntityTableUtil's current list, and getCount and getView read whatever the latest
	 * constructor stored.
	 */
	private static List<Tickets.Ticket> currentActivityTicketsList = new ArrayList<Tickets.Ticket>();

	public ActivityDetailTicketsAdatper(Context context) {
		this.context = context;
		currentActivityTicketsList = EntityTableUtil.getCurrentActivityTicketsList();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// A fresh row is inflated only when there is no recycled view to reuse; its two TextViews
		// are cached in the tag so later binds skip findViewById.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_ticket, null, false);
			viewHolder.ticketPrice = (TextView) convertView.findViewById(R.id.item_ticket_price);
			viewHolder.ticketNum = (TextView) convertView.findViewById(R.id.item_ticket_num);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Tickets.Ticket ticket = currentActivityTicketsList.get(position);
		// Puts the fullwidth yuan sign (U+FFE5) before the price and the 份 suffix after the
		// remaining count, so a price of 30 with 5 left shows "￥30" and "5份".
		viewHolder.ticketPrice.setText("\uFFE5"+ticket.getPrice());
		viewHolder.ticketNum.setText(ticket.getRestNumber()+"份");
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView ticketPrice = null;
		TextView ticketNum = null;
	}


}
