/*
 * Shows up to eight participants of an activity as cells, each with an avatar and a name, read
 * from a list of Friends.Friend that it shares with the caller. ImageLoaderUtil supplies the image
 * loader and display options. refreshParticipants and addParticipant change the data but leave
 * redrawing to the caller. getView reuses cell views through a ViewHolder tag and rewrites small
 * avatar urls to the larger size before loading.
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

import so.zudui.entity.Friends;
import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

/**
 * Grid of participant avatars and names, capped at PARTICIPANT_DISPLAY_MAX_NUM cells.
 */
public class DetailsParticipantsAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Held by reference, not copied. It must be non-null, because getCount and getView call size()
	 * on it directly.
	 */
	private List<Friends.Friend> participantsList = null;
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	
	private DisplayImageOptions options = null;
	
	/**
	 * Participants past this count stay in the list but are never drawn.
	 */
	private static final  int PARTICIPANT_DISPLAY_MAX_NUM = 8;
	

	/**
	 * Expects a non-null list. The loader and options come from a fresh ImageLoaderUtil built on
	 * the same context.
	 */
	public DetailsParticipantsAdapter(Context context,List<Friends.Friend> participantsList) {
		this.context = context;
		this.participantsList = participantsList;

		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}

	public int getCount() {
		// At most 8 cells, e.g. 12 participants give 8, 5 give 5 and an empty list gives 0.
		return participantsList.size() < PARTICIPANT_DISPLAY_MAX_NUM? participantsList.size() : PARTICIPANT_DISPLAY_MAX_NUM;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Only swaps the reference; nothing redraws until the caller calls notifyDataSetChanged.
	 */
	public void refreshParticipants(List<Friends.Friend> participantsList) {
		this.participantsList = participantsList;
	}
	
	/**
	 * Adds to the list passed in, so the caller's list changes too, and no redraw is triggered
	 * here.
	 */
	public void addParticipant(Friends.Friend participant) {
		participantsList.add(participant);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder stays tagged on the cell view, so a recycled view skips both findViewById
		// lookups.
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			holder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.item_participant_detail,null,false);
			holder.participantImageView = (ImageView) convertView.findViewById(R.id.activity_details_imageview_participant);
			holder.participantTextView = (TextView) convertView.findViewById(R.id.activity_details_textview_participant_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A position past the end of the list leaves the cell with whatever the recycled view last
		// showed.
		if(position < participantsList.size()) {
			Friends.Friend participant = participantsList.get(position);
			// Must be non-null, because endsWith is called on it below.
			String avatarUrl = participant.getUpicUrl();
			String name = participant.getUname();
			
			//将尺寸为40的头像地址换成尺寸为100的
			if(avatarUrl.endsWith("/40")) {
				// Cuts the trailing "/40" (3 characters), e.g. ".../abc/40" becomes ".../abc/100".
				int index = (avatarUrl.length() - 3);
				StringBuffer buffer = new StringBuffer(avatarUrl.substring(0, index));
				buffer.append("/100");
				avatarUrl = buffer.toString();
			}
			
			// Hands the url to the shared loader, after any size rewrite, with the options from
			// the constructor.
			imageLoader.displayImage(avatarUrl, holder.participantImageView,options);
			holder.participantTextView.setText(name);
		}
		

		return convertView;
	}

	/**
	 * Caches the two child views of one cell.
	 */
	private static class ViewHolder {
		ImageView participantImageView;
		TextView participantTextView;
	}

}
