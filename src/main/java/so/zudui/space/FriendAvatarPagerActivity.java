/*
 * An activity shows one friend's avatar in a single image view, loaded from a URL passed in the
 * launching intent. onCreate sets the layout, then sets up the shared context and image loader,
 * then builds a custom action bar, then loads the image. That order is needed because the action
 * bar reads the context and the image load uses the loader and options. The only control is a back
 * arrow that finishes the activity.
 */
package so.zudui.space;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import so.zudui.base.BaseActivity;
import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

public class FriendAvatarPagerActivity extends BaseActivity{

	private Context context = null;
	
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private ImageView avatarImageView = null;

	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_avatar_pager);
		
		avatarImageView = (ImageView)findViewById(R.id.avatar_pager_imageview);
		
		// Must run before initActionBar and getInfo: they read context, imageLoader and options,
		// which stay null until this call.
		initVariable();
		initActionBar();
		getInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendAvatarPagerActivity");
		// Page tracking and session tracking are both started here and both ended in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendAvatarPagerActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initVariable(){
		context = this;

		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	
	
	private void initActionBar(){
		LayoutInflater inflater = getLayoutInflater();
		View titleView = inflater.inflate(R.layout.actionbar_normal, null);

		// Alpha 245 out of 255 gives an almost opaque white bar.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// Hides the default title and home icon so only the inflated custom view is shown.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(titleView);
		
		abBackImageView = (ImageView)titleView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView)titleView.findViewById(R.id.actionbar_title);
		
		abTitleTextView.setText(context.getResources().getString(R.string.title_friend_space_avatar));
		
		abBackImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	private void getInfo(){
		// The caller must put a Bundle under the extra key "bundle" holding "avatarUrl";
		// getBundleExtra returns null when that extra is absent, which makes this line throw.
		String avatarUrl = getIntent().getBundleExtra("bundle").getString("avatarUrl");
		imageLoader.displayImage(avatarUrl, avatarImageView, options);
	}
	

	


	
}
