/*
 * Shows an activity's photos full screen in a swipeable pager, starting at the position from the
 * intent or from saved state. The photo URLs come from the list held by the
 * ActivityDetailPhotosAdapter singleton, and the pager adapter reads that same list. Only when the
 * activity's creator uid matches the main user does the action bar show a delete icon. Deleting
 * sends the current photo's URL to the web service in the background, then removes it from the
 * shared list and refreshes both adapters on success, and closes the screen either way.
 */
package so.zudui.activity.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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

import java.util.List;

import so.zudui.base.BaseActivity;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.webservice.WebServiceUtil;

public class ActivityImagePager extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	
	private ActivityDetailPhotosAdapter activityDetailPhotosAdapter = null;
	private List<String> photoUrlListInAdapter = null;
	private ImagePagerAdapter imagePagerAdapter = null;
	
	private Context context = null;
	
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private ImageView abFunctionImageView = null;
	
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	private ViewPager pager = null;
	private int activityId = 0;
	private int pagerPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photos_pager);
		context = this;
		Bundle bundle = getIntent().getExtras();
		bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		// Starting page taken from the intent, 0 if absent; a saved instance state below takes
		// priority.
		pagerPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
		
		initActionBar();
        
        // The list is fetched from the singleton, not copied, so removing a URL here also changes
        // what the details screen's photo adapter holds.
        activityDetailPhotosAdapter = ActivityDetailPhotosAdapter.getInstance();
        photoUrlListInAdapter = activityDetailPhotosAdapter.getPhotoUrlList();
        String activityName = bundle.getString("ACTIVITY_NAME");
        abTitleTextView.setText(activityName);
        activityId = bundle.getInt("activityId");
        String createrUid = bundle.getString("createrUid");
        String myUid = EntityTableUtil.getMainUser().getUid();
        // A null creator uid, or one that differs from the main user's uid, leaves the delete icon
        // invisible; INVISIBLE keeps its space in the layout.
        if (createrUid != null && createrUid.equals(myUid)) {
        	abFunctionImageView.setVisibility(View.VISIBLE);
        }
        else {
        	abFunctionImageView.setVisibility(View.INVISIBLE);
        }
		
		// After a recreation the page the user was on wins over the intent's position.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		imageLoaderUtil = new ImageLoaderUtil(this);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		pager = (ViewPager) findViewById(R.id.photosPager);
		// The pager adapter gets the same list object, so its count always follows removals from
		// the shared list.
		imagePagerAdapter = new ImagePagerAdapter(photoUrlListInAdapter);
		pager.setAdapter(imagePagerAdapter);
		pager.setCurrentItem(pagerPosition);
	}
	
	private void initActionBar() {
		final LayoutInflater inflater = getLayoutInflater();

        View actionBarView = inflater.inflate(R.layout.actionbar_imgbtn, null);
        // Alpha 245 of 255 gives a nearly opaque white bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
        
        abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
        abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        abFunctionImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_imageview_function);
        abFunctionImageView.setImageResource(R.drawable.pic_delete);
        
        abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        abFunctionImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page index at tap time is passed to the task, which reads the URL at that
				// index.
				new DeletePhotoTask().execute(pager.getCurrentItem());
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the visible page so onCreate can restore it.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ActivityImagePagerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityImagePagerActivity");
		MobclickAgent.onPause(this);
	}
	
	private class DeletePhotoTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... position) {
			// The index is kept in the activity field so onPostExecute removes the same entry it
			// deleted on the server.
			pagerPosition = position[0];
			String photoUrl = photoUrlListInAdapter.get(pagerPosition);
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			// Only the activity id and the photo URL identify the photo to the web service.
			int result = webServiceUtil.deleteActivityImages(activityId, photoUrl);
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// 1000 is the success code these web service calls return. The photo leaves the list
			// here, on the main thread, and both adapters are notified because they show the same
			// list. The activity closes whether or not the delete succeeded.
			if (result == WebServiceUtil.SUCCESS) {
				photoUrlListInAdapter.remove(pagerPosition);
				activityDetailPhotosAdapter.notifyDataSetChanged();
				imagePagerAdapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(context, "相片删除失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			finish();
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Builds each page from a URL by index and uses the page view itself as the key object, which
	 * isViewFromObject relies on.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<String> photoUrlListInAdapter;
		private LayoutInflater inflater;
		ImagePagerAdapter(List<String> photoUrlListInAdapter) {
			this.photoUrlListInAdapter = photoUrlListInAdapter;
			inflater = getLayoutInflater();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public int getCount() {
			return photoUrlListInAdapter.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attachToRoot false because the view is added to the pager explicitly
			// below and returned as the page key.
			View imageLayout = inflater.inflate(R.layout.item_photo_pager, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			// The spinner is shown while loading and hidden on both failure and completion, so it
			// never stays visible after a finished load; a failure also shows a toast.
			imageLoader.displayImage(photoUrlListInAdapter.get(position), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = getResources().getString(R.string.text_img_wrong_msg);
					Toast.makeText(ActivityImagePager.this, message, Toast.LENGTH_SHORT).show();
					
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches because instantiateItem returns the page view as its key.
			return view.equals(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own to restore.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		
	}
	
}
