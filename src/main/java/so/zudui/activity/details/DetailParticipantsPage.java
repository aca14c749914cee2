/*
 * Screen that lists an activity's participants and reacts to taps on them. onCreate sets the
 * layout, then loads the participant list and main user from EntityTableUtil, builds the custom
 * action bar, and attaches a DetailsParticipantsListAdapter to the ListView. A tap either handles
 * a phone participant (a uid starting with "tel:") or opens FriendSpacePage, passing the row
 * position and a condition code.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import java.util.List;

import so.zudui.base.BaseActivity;
import so.zudui.constants.DetailConditions;
import so.zudui.entity.Activities;
import so.zudui.entity.Friends;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.space.FriendSpacePage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.PhoneCallDialogUtil;

public class DetailParticipantsPage extends BaseActivity{
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private Context context = null;
	
	private ListView participantsListView = null;
	private DetailsParticipantsListAdapter detailsParticipantsListAdapter = null;
	private List<Friends.Friend> participantsList = null;
	
	private User user = null;
	
	
	/**
	 * initVariable must run before initActionBar, because initActionBar reads string resources
	 * through the context field that initVariable sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.layout_detail_participants_page);
		
		initVariable();
		initActionBar();
		initDetailParticipantsPageView();
	}


	private void initVariable() {
		context = this;
		
		participantsList = EntityTableUtil.getParticipantsList();
		user = EntityTableUtil.getMainUser();
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_normal, null);

		// Alpha 245 gives the action bar an almost opaque white background.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// Only the custom view is shown, so the layout inflated above replaces the default title
		// and home areas.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setCustomView(actionBarView);

		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		
		abTitleTextView.setText(context.getResources().getString(R.string.title_participant_details));
		
		abBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailParticipantsPage.this.finish();
			}
		});
	}

	private void initDetailParticipantsPageView() {
		participantsListView = (ListView) findViewById(R.id.detail_participants_page_listview);
		// The only call here comes from onCreate, when the adapter field is still null, so the
		// first branch builds and attaches the adapter.
		if(detailsParticipantsListAdapter == null) {
			detailsParticipantsListAdapter = new DetailsParticipantsListAdapter(context,participantsList);
			participantsListView.setAdapter(detailsParticipantsListAdapter);
		}
		else {
			detailsParticipantsListAdapter.notifyDataSetChanged();
		}
		participantsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Activities.Activity activityContainsDetails = EntityTableUtil.getActivityContainsDetails();
				// The uid is looked up by position in the list EntityTableUtil returns, the same
				// source that initVariable passed to the adapter.
				String uid = EntityTableUtil.getParticipantsList().get(position).getUid();
				// Uids starting with "tel:" (phone participants, see
				// WebServiceUtil.queryDetailParticipantUser) never open a space page; only the
				// activity's creator gets the call dialog, and everyone else sees a toast.
				if(uid.startsWith("tel:")) {
					// The creator check compares the activity's creator uid with the main user's
					// uid read in initVariable.
					if(activityContainsDetails.getCreateUserUid().equals(user.getUid())) {
						PhoneCallDialogUtil phoneCallDialogUtil = new PhoneCallDialogUtil(context);
						// The whole "tel:..." uid is handed to the dialog helper.
						phoneCallDialogUtil.getPhoneCallDialog(uid);
					}
					else {
						Toast.makeText(context, getResources().getString(R.string.text_is_tel_user), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Intent intent = new Intent(context, FriendSpacePage.class);
					// With FLAG_ACTIVITY_NO_HISTORY, FriendSpacePage is dropped from the back
					// stack once the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					Bundle bundle = new Bundle();
					// The space page receives only the row position and a condition code, not the
					// uid; the condition marks that the request comes from the activity details
					// page.
					bundle.putInt("position", position);
					bundle.putInt("condition", DetailConditions.ACTIVITY_DETAILS_PAGE);
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);	
				}
				
			}
			
		});
	}


}
