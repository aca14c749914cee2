/*
 * Full-screen photo viewer. It reads a url array and a starting index from the launching intent
 * and shows each url as a swipeable page with a loading spinner. The current page is kept when the
 * activity is re-created. Subclasses supply only the title text, taken from the same extras. A
 * custom action bar replaces the default one, and its back arrow finishes the activity. Each
 * resume and pause reports the page to MobclickAgent under the concrete subclass name.
 */
package so.zudui.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import so.zudui.launch.activity.R;
import so.zudui.util.ImageLoaderUtil;

/**
 * 浏览大图的页面. The IMAGES extra holds the photos, IMAGE_POSITION the one tapped; each page
 * gives its title.
 */
public abstract class BaseImagePagerActivity extends BaseActivity {
	/**
	 * Bundle key under which the visible page index is saved and restored.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private ViewPager pager = null;
	/**
	 * Page to open on. It starts from the intent extra, and a saved value overrides it after
	 * re-creation.
	 */
	private int pagerPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photos_pager);
		// The launching intent must carry extras, since both values are read from them directly.
		Bundle bundle = getIntent().getExtras();
		String[] photoUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		// Falls back to the first page when the extra is absent.
		pagerPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
		// Saved state wins over the intent. For example, a viewer opened at 0 and swiped to 3
		// comes back at 3 after rotation.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Must run before the title is set, because it assigns abTitleTextView.
		initActionBar();
		abTitleTextView.setText(getPagerTitle(bundle));

		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(this);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		pager = (ViewPager) findViewById(R.id.photosPager);
		// The adapter is attached before setCurrentItem, so the requested index exists in the
		// pager.
		pager.setAdapter(new ImagePagerAdapter(photoUrls));
		pager.setCurrentItem(pagerPosition);
	}

	//页面标题
	protected abstract String getPagerTitle(Bundle bundle);

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_normal, null);
		// Nearly opaque white: alpha 245 out of 255.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// 只显示自定义视图
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the page actually on screen, not the one the viewer opened on.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Using the concrete class name counts each subclass viewer as a separate page.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds one page per url on demand; destroyItem removes a page's view when the pager drops
	 * it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] photoUrls;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] photoUrls) {
			this.photoUrls = photoUrls;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching; the view is added at index 0 further down.
			View imageLayout = inflater.inflate(R.layout.item_photo_pager, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The spinner appears when loading starts and hides on both success and failure.
			// Failure also shows a short toast.
			imageLoader.displayImage(photoUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(BaseImagePagerActivity.this, getResources().getString(R.string.text_img_wrong_msg), Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing the view with
			// the object is enough.
			return view.equals(object);
		}

	}

}
