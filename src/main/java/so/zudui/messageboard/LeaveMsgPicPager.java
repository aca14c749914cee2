/*
 * Shows a single image whose URL comes from the intent's "bundle" extra under "picUrl", using the
 * loader and display options from ImageLoaderUtil. onCreate runs initVariable before getInfo
 * because getInfo needs the loader and options. Resume and pause report page start and end to the
 * analytics agent.
 */
package so.zudui.messageboard;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import so.zudui.base.BaseActivity;
import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

public class LeaveMsgPicPager extends BaseActivity {
	
	private Context context;
	
	private ImageView picImageView = null;
	
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_leave_msg_pic_pager);
		setTitle(getResources().getString(R.string.title_leave_msg_pic));
		
		picImageView = (ImageView) findViewById(R.id.leave_msg_pic_imageview);
		
		initVariable();
		getInfo();
	}
	
	private void initVariable() {
		context = this;
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
	}
	
	private void getInfo() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The URL is passed to displayImage as given, with no check here.
		String picUrl = bundle.getString("picUrl");
		imageLoader.displayImage(picUrl, picImageView, options);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("LeaveMsgPicPager");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("LeaveMsgPicPager");
		MobclickAgent.onPause(this);
	}
}
