/*
 * Reads one string from the application's manifest meta-data.
 */
package so.zudui.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 类 名：Utils
 * 描 述：推送相关的工具类
 */
public class Utils {

	/**
	 * 读取AndroidManifest.xml中application下的meta-data值
	 * @param context 上下文环境对象
	 * @param metaKey meta-data的name
	 * @return meta-data的value，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String metaValue = null;
		try {
			// GET_META_DATA is needed, or metaData is not filled in. If the package is not found,
			// the trace is printed and null is returned.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			if (metaData != null) {
				// Bundle.getString returns null when the key is absent or the stored value is not
				// a string.
				metaValue = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return metaValue;
	}
}
