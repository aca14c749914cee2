/*
 * Hosts a pager for adding friends, with a title indicator and a custom action bar whose back
 * image closes the activity. onCreate sets the context field, builds the action bar, then wires
 * the adapter, pager and indicator in that order. When the indicator reports a selected page, the
 * listener gets that page's fragment from the adapter and asks it to reload its list from the
 * start.
 */
package so.zudui.friends;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.viewpagerindicator.TitlePageIndicator;

import so.zudui.base.BaseFragmentActivity;
import so.zudui.launch.activity.R;

/**
 * 添加好友的ViewPager页
 */
public class AddFriendPage extends BaseFragmentActivity{
	//自定义的ActionBar上的back imageView和title textView
    private ImageView abBackImageView = null;
    private TextView abTitleTextView = null;

    private AddFriendFragmentAdapter addfriendAdapter = null;//添加好友的ViewPager页的Adapter
    private ViewPager viewPager = null;//viewPager
    private TitlePageIndicator indicator = null;//页面选择动画
    private Context context = null;//上下文对象
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_friend_page);
        // Must run before initActionBar, which reads context to load the title string; assigning
        // it later would leave context null there.
        context = this;
        initActionBar();//初始化自定义的ActionBar
        addfriendAdapter = new AddFriendFragmentAdapter(getSupportFragmentManager());//获取Adapter
        
        viewPager = (ViewPager) findViewById(R.id.add_friend_viewpager);
        viewPager.setAdapter(addfriendAdapter);//为viewPager设置Adapter
        // Keeps up to two pages on each side of the current one alive, so switching between the
        // lists does not rebuild their views.
        viewPager.setOffscreenPageLimit(2);//设置viewPager的预加载页数为2
        indicator = (TitlePageIndicator) findViewById(R.id.add_friend_indicator);//获取页面选中动画的TitlePageIndicator
        indicator.setViewPager(viewPager);//为页面选中动画设置viewPager,两者的切换就会联动
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The casts assume position 0 holds SurroundingFriendFragment and position 1 holds
				// MyFriendsFragment; any other position does nothing.
				if (position == 0) {
					SurroundingFriendFragment fragment = (SurroundingFriendFragment) addfriendAdapter.getItem(position);
					fragment.refreshSurroundings();
				}else if (position == 1) {
					MyFriendsFragment fragment = (MyFriendsFragment) addfriendAdapter.getItem(position);
					fragment.refreshMyFriends();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
        
    }
    /**
     * 初始化自定义的ActionBar的背景、布局和标题
     */
    private void initActionBar(){
    	View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_normal,null);//自定义的ActionBar的View
    	//设置ActionBar的背景为白色略透明状态
    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
        // Passing DISPLAY_SHOW_CUSTOM alone also clears the home and title flags.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//只显示自定义布局
    	getSupportActionBar().setCustomView(actionBarView);//为ActionBar设置自定义布局
    	
    	// Both views are looked up in the inflated action bar layout, not in the activity layout,
    	// because they live in the action bar.
    	abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
    	abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
    	abTitleTextView.setText(context.getResources().getString(R.string.title_add_friend_page));
    	//设置Back监听器
    	abBackImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends only this activity, going back to the previous screen on the back stack.
				AddFriendPage.this.finish();
			}
		});
    }
}
