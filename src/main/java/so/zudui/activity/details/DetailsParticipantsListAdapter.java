/*
 * Shows an activity's participants, each with avatar, gender icon and name, and lets the
 * activity's creator remove participants. Row position p is tied to index p of the comma-split
 * telJoinUserId string of the activity from EntityTableUtil. A delete tap first checks the
 * activity's payInfo, then runs DeleteParticipantTask off the UI thread. On success the task
 * removes the row and its id from telJoinUserId and redraws the list.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.zudui.entity.Activities;
import so.zudui.entity.Friends;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.webservice.WebServiceUtil;

public class DetailsParticipantsListAdapter extends BaseAdapter  {

	private Context context = null;
	private List<Friends.Friend> participantsList = null;
	private Activities.Activity activityContainsDetails = null;
	
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	private String createUserId = null;
	
	private static final int POS_ZERO = 0;
	/**
	 * Holds a single key, 0, so getState is true only for the first row.
	 */
	private Map map = null;

	public DetailsParticipantsListAdapter(Context context,List<Friends.Friend> participantsList) {
		this.context = context;
		this.participantsList = participantsList;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		activityContainsDetails = EntityTableUtil.getActivityContainsDetails();
		// The creator uid is cached once, and getView compares it with the main user on every bind
		// to decide whether delete buttons appear.
		createUserId = activityContainsDetails.getCreateUserUid();
		map = new HashMap();
		map.put(POS_ZERO, 1);
	}


	@Override
	public int getCount() {
		return participantsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public boolean getState(int position) {
		// Key lookup only; the stored value 1 is never read.
		return map.isEmpty() ? false : map.containsKey(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		Friends.Friend participant = participantsList.get(position);
		final String participantUid = participant.getUid();
		String participantAvatarUrl = participant.getUpicUrl();
		int participantGender = participant.getSex();
		String participantName = participant.getUname();
		
		
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_participant, null);
			holder.participantAvatar = (ImageView) convertView.findViewById(R.id.detail_participants_page_imageview_avatar);
			holder.participantGender = (ImageView) convertView.findViewById(R.id.detail_participants_page_imageview_gender);
			holder.participantName = (TextView) convertView.findViewById(R.id.detail_participants_page_textview_name);
			holder.participantDeleteBtn = (Button) convertView.findViewById(R.id.detail_participants_page_btn_delete);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Every user except the creator gets the delete button hidden on all rows.
		if(!EntityTableUtil.getMainUser().getUid().equals(createUserId)) {
			holder.participantDeleteBtn.setVisibility(View.GONE);
		}
		else {
			if(getState(position)) {
				// Position=0, 隐藏删除按钮
				holder.participantDeleteBtn.setVisibility(View.GONE);
			}
			else {
				holder.participantDeleteBtn.setVisibility(View.VISIBLE);
			}
				
		}
		
		// The avatar is loaded through the shared ImageLoader with the options from
		// ImageLoaderUtil.
		imageLoader.displayImage(participantAvatarUrl, holder.participantAvatar, options);
		
		// Sex value 1 shows the male icon; every other value, including 0, shows the female icon.
		if(participantGender == 1) {
			holder.participantGender.setImageResource(R.drawable.pic_male);
		}
		else {
			holder.participantGender.setImageResource(R.drawable.pic_female);
		}
		
		holder.participantName.setText(participantName);
		
		// A new listener is set on every bind, so a recycled button always acts on the row it
		// currently shows.
		holder.participantDeleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String payInfo = activityContainsDetails.getPayInfo();
				
				// This is a plain substring test on the payInfo string. A uid that appears
				// anywhere in it counts as paid, and that participant cannot be deleted.
				if(payInfo.contains(participantUid)) {
					Toast.makeText(context, context.getResources().getString(R.string.text_payed_participant), Toast.LENGTH_SHORT).show();
				}
				else {
					String longParticipantUid = getParticipantsUid(position);
					// participantNum is the list size at tap time, before any removal.
					new DeleteParticipantTask(longParticipantUid,participantsList.size(),position).execute();
				}
			}
		});
		
		return convertView;
	}
	
	private class DeleteParticipantTask extends AsyncTask<Void, Void, Integer> {
		String participantId;
		int participantNum;
		int position;
		/**
		 * These two field initializers run when the task is constructed, so they use the activity
		 * values current at tap time.
		 */
		int activityId = activityContainsDetails.getId();
    	String createUserId = activityContainsDetails.getCreateUserUid();
		
		public DeleteParticipantTask(String participantId,int participantNum,int position) {
			this.participantId = participantId;
			this.participantNum = participantNum;
			this.position = position;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.deleteParticipant(activityId, participantId,createUserId,participantNum);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == WebServiceUtil.SUCCESS) {
				// The row's index now: an earlier delete may have moved it up. Drop the row, then
				// the id at the same index, then redraw, so rows and telJoinUserId stay aligned.
				position = Arrays.asList(activityContainsDetails.getTelJoinUserId().split(",")).indexOf(participantId);
				participantsList.remove(position);
				rebuildParticipantsUid(position);
				DetailsParticipantsListAdapter.this.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Example: ",a,b,c," splits into ["", "a", "b", "c"] (Java drops the trailing empty piece).
	 * Index 0 is skipped, leaving [a, b, c]. For position 2, entry 1 ("b") is removed, which is
	 * the same id getParticipantsUid(2) returned, and the result is ",a,c,". The leading and
	 * trailing commas are kept.
	 */
	private void rebuildParticipantsUid(int position) {
		List<String> allParticipantsUid = new ArrayList<String>();
		String[] participantsUid = activityContainsDetails.getTelJoinUserId().split(",");
		
		for(int i=1; i<participantsUid.length; i++) {
			allParticipantsUid.add(participantsUid[i]);
		}
		allParticipantsUid.remove(position - 1);
		
		StringBuffer sb = new StringBuffer(",");
		for(int i=0; i<allParticipantsUid.size(); i++) {
			sb.append(allParticipantsUid.get(i) + "," );
		}
		
		activityContainsDetails.setTelJoinUserId(sb.toString());
	}
	
	
	private String getParticipantsUid(int position) {
		String[] participantsUid = activityContainsDetails.getTelJoinUserId().split(",");
		// Position maps straight onto the split index. For ",a,b,c,", position 1 gives "a" and
		// position 0 gives the empty piece before the first comma.
		return participantsUid[position];
	}
	
	
	private static class ViewHolder {
		ImageView participantAvatar;
		ImageView participantGender;
		TextView participantName;
		Button participantDeleteBtn;
	}

}
