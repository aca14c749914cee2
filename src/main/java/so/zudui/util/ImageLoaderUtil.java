/*
 * Configures the Universal Image Loader singleton on first request, then returns that same loader
 * to every caller. Images are cached in memory and, without a size limit, in the app folder under
 * MD5 file names; three threads load them, newest request first.
 */
package so.zudui.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载工具类,第一次使用时初始化ImageLoader
 * 图片缓存在内存和程序文件夹中(清理缓存时删除),支持http://、file://和drawable://地址
 */
public class ImageLoaderUtil {

	private Context context = null;

	public ImageLoaderUtil(Context context) {
		this.context = context;
	}

	/**
	 * 取得已初始化的ImageLoader单例
	 */
	public ImageLoader getInstance() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Locking on the class makes check and init one step, so two threads asking together do
		// not both call init.
		synchronized (ImageLoaderUtil.class) {
			if (!imageLoader.isInited()) {
				// The application context keeps the singleton from holding on to an Activity
				// passed in.
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
						.threadPoolSize(3)
						.denyCacheImageMultipleSizesInMemory()
						.discCache(new UnlimitedDiscCache(GetFileUtil.getZuduiFile(), new Md5FileNameGenerator()))
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.defaultDisplayImageOptions(getOptions())
						.build();
				imageLoader.init(configuration);
			}
		}
		return imageLoader;
	}

	/**
	 * 显示选项:内存和文件缓存,列表复用的ImageView先清空再加载
	 */
	public DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
}
