/*
 * Resolves the app folder on external storage, creating it when missing, and the update package
 * path inside it; getApkFile checks the mount state first.
 */
package so.zudui.util;

import android.os.Environment;

import java.io.File;

/**
 * 取得程序在SD卡上的文件夹及其中的文件
 * 图片缓存、拍照裁剪的临时图片和下载的安装包都放在这个文件夹里,清理缓存时一起删除
 */
public class GetFileUtil {

	//程序的文件夹名
	private static final String ZUDUI_DIR = "zudui";
	//下载的安装包文件名
	private static final String APK_NAME = "update.apk";

	/**
	 * SD卡上程序的文件夹,不存在时创建
	 */
	public static File getZuduiFile() {
		File zuduiFile = new File(Environment.getExternalStorageDirectory(), ZUDUI_DIR);
		if (!zuduiFile.exists()) {
			zuduiFile.mkdirs();
		}
		return zuduiFile;
	}

	/**
	 * 下载安装包的文件,SD卡不可用时返回null
	 */
	public static File getApkFile() {
		// Null means storage is not mounted, so callers must check before writing.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(getZuduiFile(), APK_NAME);
	}
}
