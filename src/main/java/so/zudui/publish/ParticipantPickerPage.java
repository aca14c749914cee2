/*
 * Hosts a swipeable set of InviteFriendBaseFragment pages with a title indicator and a confirm
 * button. Confirming asks each page, from the last to the first, to store its picks through
 * inviteFriendConfirm, and then closes the page. The back arrow closes the page without storing
 * anything.
 */
package so.zudui.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.viewpagerindicator.TitlePageIndicator;

import so.zudui.base.BaseFragmentActivity;
import so.zudui.base.InviteFriendBaseFragment;
import so.zudui.launch.activity.R;

public class ParticipantPickerPage extends BaseFragmentActivity {

	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private NotifyFriendFragmentAdapter notifyfriendAdapter = null;
	private ViewPager viewPager = null;
	private TitlePageIndicator indicator = null;
	private LinearLayout confirmBtn = null;
	private Context context = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picker_notify_friend_page);
		context = this;
		initActionBar();
		notifyfriendAdapter = new NotifyFriendFragmentAdapter(getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.notify_friend_viewpager);
		viewPager.setAdapter(notifyfriendAdapter);
		 //设置ViewPage预加载的页面个数
		viewPager.setOffscreenPageLimit(2);
		indicator = (TitlePageIndicator)findViewById(R.id.notify_friend_indicator);
		indicator.setViewPager(viewPager);
		confirmBtn = (LinearLayout)findViewById(R.id.notify_participant_button_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Walks the indexes from getCount()-1 down to 0, so with two pages it calls
				// getItem(1) and then getItem(0). Every item must be an InviteFriendBaseFragment,
				// or the cast fails.
				int remaining = notifyfriendAdapter.getCount();
				while(remaining>0){
					InviteFriendBaseFragment inviteFriendBaseFragment = (InviteFriendBaseFragment)notifyfriendAdapter.getItem(remaining-1);
					inviteFriendBaseFragment.inviteFriendConfirm();
					remaining--;
				}
				finish();
			}
		});
	}
	
	/**对ACTIONBAR进行初始化**/
	private void initActionBar() {

		View ab = getLayoutInflater().inflate(R.layout.actionbar_normal, null);
		// An alpha of 245 out of 255 gives a nearly opaque white bar behind the custom view.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// 显示自定义视图
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(ab);
		
		abBackImageView = (ImageView)ab.findViewById(R.id.actionbar_back);	
		abTitleTextView = (TextView)ab.findViewById(R.id.actionbar_title);	
		abTitleTextView.setText(context.getResources().getText(R.string.title_participant_picker_page));
		abBackImageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
