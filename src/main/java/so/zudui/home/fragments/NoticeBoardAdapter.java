/*
 * Pages a ViewPager through a list of ads, one page per ad, with each ad's picture loaded by
 * Universal Image Loader using options from ImageLoaderUtil. Tapping a picture acts on the ad's
 * type. Type 1 treats the content as an activity id and fetches that activity on a background
 * task, which stores it in EntityTableUtil and then opens ActivityDetailsPage. Type 2 opens
 * NoticeWebPage with the content as the URL. instantiateItem adds each page view to the pager and
 * returns it, and destroyItem removes that same view.
 */
package so.zudui.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.zudui.activity.details.ActivityDetailsPage;
import so.zudui.entity.Activities;
import so.zudui.entity.Ads;
import so.zudui.launch.activity.R;
import so.zudui.notice.NoticeWebPage;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.webservice.WebServiceUtil;

public class NoticeBoardAdapter extends PagerAdapter{

	private Context context = null;
	private List<Ads.Ad> adsList = null;
	
	private ImageLoaderUtil imageLoaderUtil = null;
	/**
	 * This initial instance is replaced in the constructor by the one ImageLoaderUtil provides.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LayoutInflater inflater;
	
	private DisplayImageOptions options;

	public NoticeBoardAdapter(Context context, List<Ads.Ad> adsList){
		this.context = context;
		this.adsList = adsList;
		
		inflater = LayoutInflater.from(context);
		
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options= imageLoaderUtil.getOptions();	
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {		
	}

	@Override
	public int getCount() {
		return adsList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// The position is copied to a final local so the click listener can use it.
		final int pos = position;
		View imageLayout = inflater.inflate(R.layout.item_notice_board, view,false);
		ImageView imageView = (ImageView)imageLayout.findViewById(R.id.item_notice_board_imageview);	
		imageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The ad is looked up again when the tap happens, by the position captured when
				// the page was built.
				Ads.Ad ad = adsList.get(pos);		
				//如果是跳转到活动详情	
				if(ad.getType() == 1){																							
					// The content of a type 1 ad must be a decimal integer string, because
					// Integer.parseInt throws on anything else.
					int activityId = Integer.parseInt(ad.getContent());					
					GetNoticeBoardActivityTask getNoticeBoardActivityTask = new GetNoticeBoardActivityTask();					
					// The network query runs off the UI thread, and the result is handled in
					// onPostExecute.
					getNoticeBoardActivityTask.execute(activityId);
					
				//如果是跳转到web页
				}else if(ad.getType() ==2){
					// A tap on an ad of any type other than 1 or 2 does nothing.
					Intent intent = new Intent(context,NoticeWebPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("noticeUrl",ad.getContent());
					intent.putExtra("bundle", bundle);					
					context.startActivity(intent);
				}
			}
		});
		
		Ads.Ad ad = adsList.get(position);
		String imageUrl = ad.getPicurl();
		imageLoader.displayImage(imageUrl,imageView,options);		
		((ViewPager) view).addView(imageLayout, 0);
		
		// The inflated layout itself is the key object, which isViewFromObject and destroyItem
		// both rely on.
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Since the key object is the page view, plain equality tells whether the view belongs to
		// it.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
	}

	@Override
	public Parcelable saveState() {		
		// No pager state is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {		
	}
	
	
	
	private class GetNoticeBoardActivityTask extends AsyncTask<Integer, Void, Activities.Activity>{

		@Override
		protected Activities.Activity doInBackground(Integer... params) {
			int activityId = params[0];			
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			Activities.Activity noticeBoardActivity = webServiceUtil.queryActivityByID(activityId);
			
			return noticeBoardActivity;
		}
		
		@Override
		protected void onPostExecute(Activities.Activity result) {	
			if(result != null){
				// The fetched activity is passed to the details page through EntityTableUtil, not
				// in the intent; the bundle carries only the condition and position values.
				EntityTableUtil.setNoticeBoardActivity(result);		
				
				Intent intent = new Intent(context, ActivityDetailsPage.class);				
				Bundle bundle = new Bundle();
				bundle.putInt("condition", 78);
				bundle.putInt("position", -1);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}else{
				// A null result is treated as a failed query and only shows a short toast.
				Toast.makeText(context, "查询活动失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

}
