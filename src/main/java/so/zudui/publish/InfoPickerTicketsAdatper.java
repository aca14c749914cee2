/*
 * An adapter that lists the tickets being published, followed by one trailing placeholder row that
 * acts as the add button. The list is static, so every instance shares it. Each constructor
 * replaces the list with the one from EntityTableUtil and appends a placeholder. The add and
 * remove methods change that list, and getView draws each entry as price and count. For the last
 * entry, getView shows the placeholder's name instead, and it hides the row at index
 * TICKET_NUM_MAX.
 */
package so.zudui.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import so.zudui.entity.Tickets;
import so.zudui.entity.Tickets.Ticket;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;

public class InfoPickerTicketsAdatper extends BaseAdapter {
	private static final int TICKET_NUM_MAX = 4;

	private Context context;
	/**
	 * Static, so a new adapter instance reassigns the list that every earlier instance also reads.
	 */
	private static List<Ticket> publishingTicketsList = new ArrayList<Ticket>();

	public InfoPickerTicketsAdatper(Context context) {
		super();
		this.context = context;
		publishingTicketsList = EntityTableUtil.getPublishingTicketsList();
		// add the "+" button
		Ticket addButton = new Tickets.Ticket();
		// The -1 count is never displayed, because getView clears the count text for the last row.
		addButton.setNum(-1);
		addButton.setName("添加邀请函");
		publishingTicketsList.add(addButton);
	}

	public void addTicketToList(Ticket ticket) {
		// The new ticket lands after the placeholder. The swap then restores the order, for
		// example [A, +] becomes [A, +, B] and then [A, B, +].
		publishingTicketsList.add(ticket);
		moveButtonToLast();
	}

	public void addTicketToList(Ticket ticket, int position) {
		// No swap happens here, so position should be at most size() - 1 to keep the placeholder
		// last.
		publishingTicketsList.add(position, ticket);
	}

	public void removeTicketFromList(int position) {
		publishingTicketsList.remove(position);
	}

	private void moveButtonToLast() {
		// This needs at least two entries; after an append there are always the placeholder and
		// the new ticket.
		Collections.swap(publishingTicketsList, publishingTicketsList.size() - 1, publishingTicketsList.size() - 2);
	}

	@Override
	public int getCount() {
		return publishingTicketsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are built only from publishingTicketsList inside getView, so getItem and getItemId
		// return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_ticket, null, false);
			viewHolder.ticketArea = (RelativeLayout) convertView.findViewById(R.id.item_ticket_area);
			viewHolder.ticketPrice = (TextView) convertView.findViewById(R.id.item_ticket_price);
			viewHolder.ticketNum = (TextView) convertView.findViewById(R.id.item_ticket_num);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row keeps its old text and visibility, so every field is set again below.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Ticket ticket = publishingTicketsList.get(position);
		viewHolder.ticketPrice.setText("￥" + ticket.getPrice());
		viewHolder.ticketNum.setText(ticket.getNum() + "份");
		// the last item is the add button: show its name instead of the number
		if (position == (publishingTicketsList.size() - 1)) {
			viewHolder.ticketPrice.setText(ticket.getName());
			viewHolder.ticketNum.setText("");
		}
		// Only index 4, the fifth row, is hidden. For example, with four tickets plus the
		// placeholder, the placeholder disappears.
		if (position == TICKET_NUM_MAX) {
			viewHolder.ticketArea.setVisibility(View.GONE);
		} else {
			viewHolder.ticketArea.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// reduce the call frequency of findViewById()
	private static class ViewHolder {
		RelativeLayout ticketArea = null;
		TextView ticketPrice = null;
		TextView ticketNum = null;
	}

}
