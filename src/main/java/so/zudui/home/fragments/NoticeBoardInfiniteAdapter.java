/*
 * Shows the ad carousel on top of RecyclingPagerAdapter, with optional endless scrolling. When
 * looping is on and there are at least two ads, getCount reports Integer.MAX_VALUE, and
 * getPosition maps each pager position back into the list with a modulo. getView builds each ad
 * page and its tap handling. Type 1 ads start a background fetch only when RegexUtil.checkNum
 * accepts the content, and type 2 ads open NoticeWebPage. The list size is captured once when the
 * adapter is constructed.
 */
package so.zudui.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import so.zudui.util.RegexUtil;
import so.zudui.view.RecyclingPagerAdapter;
import so.zudui.webservice.WebServiceUtil;

/**
 * 无限循环
 */
public class NoticeBoardInfiniteAdapter extends RecyclingPagerAdapter {

	private Context context = null;
	private List<Ads.Ad> adsList = null;
	// 控制是否可以无限循环
	private boolean isInfiniteLoop;
	private ImageLoaderUtil imageLoaderUtil = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Set only in the constructor, so later changes to adsList do not affect getCount or the
	 * modulo in getPosition.
	 */
	private int size;

	public NoticeBoardInfiniteAdapter(Context context, List<Ads.Ad> adsList) {
		this.context = context;
		this.adsList = adsList;

		inflater = LayoutInflater.from(context);
		imageLoaderUtil = new ImageLoaderUtil(context);
		imageLoader = imageLoaderUtil.getInstance();
		options = imageLoaderUtil.getOptions();
		size = adsList.size();
	}

	@Override
	public int getCount() {
		// 如果无限循环,返回最大值
		if (size <= 1) {
			return size;
		} else {
			return isInfiniteLoop ? Integer.MAX_VALUE : size;
		}
	}

	/**
	 * get actual position when using infinite loop
	 */
	private int getPosition(int position) {
		// Example with size 3: pager position 7 maps to 7 % 3 = 1, the second ad.
		return isInfiniteLoop ? position % size : position;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public NoticeBoardInfiniteAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// Returns this so the call can be chained directly after the constructor.
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		final int pos = position;
		// convertView is not used, so every call inflates a fresh page layout.
		View imageLayout = inflater.inflate(R.layout.item_notice_board, null,
				false);
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.item_notice_board_imageview);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pager position is mapped to a list index when the tap happens, using the
				// same getPosition logic as the image binding below.
				Ads.Ad ad = adsList.get(getPosition(pos));

				// 如果是跳转到活动详情
				if (ad.getType() == 1) {

					String content = ad.getContent();
					// If the content fails the numeric check, a type 1 tap does nothing, so
					// Integer.parseInt only sees accepted content.
					if (RegexUtil.checkNum(content)) {
						int activityId = Integer.parseInt(ad.getContent());
						GetNoticeBoardActivityTask getNoticeBoardActivityTask = new GetNoticeBoardActivityTask();
						getNoticeBoardActivityTask.execute(activityId);
					}

					// 如果是跳转到web页
				} else if (ad.getType() == 2) {
					Intent intent = new Intent(context, NoticeWebPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("noticeUrl", ad.getContent());
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
				}
			}
		});

		Ads.Ad ad = adsList.get(getPosition(pos));
		String imageUrl = ad.getPicurl();
		imageLoader.displayImage(imageUrl, imageView, options);

		return imageLayout;
	}
	
	
	/**
	 * Fetches the activity by id in the background. On success it stores the activity in
	 * EntityTableUtil and opens ActivityDetailsPage; when the query returns null it shows a toast
	 * instead.
	 */
	private class GetNoticeBoardActivityTask extends AsyncTask<Integer, Void, Activities.Activity> {

		@Override
		protected Activities.Activity doInBackground(Integer... params) {
			int activityId = params[0];
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			Activities.Activity noticeBoardActivity = webServiceUtil.queryActivityByID(
					activityId);

			return noticeBoardActivity;
		}

		@Override
		protected void onPostExecute(Activities.Activity result) {
			if (result != null) {
				EntityTableUtil.setNoticeBoardActivity(result);

				Intent intent = new Intent(context, ActivityDetailsPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("condition",
						78);
				bundle.putInt("position", -1);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "查询活动失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
