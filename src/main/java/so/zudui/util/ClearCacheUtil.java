/*
 * Empties a cache directory and reports whether it had anything to delete.
 */
package so.zudui.util;

import java.io.File;

/**
 * 清除缓存的工具类
 */
public class ClearCacheUtil {
	//清除缓存成功的标志
	public static final int CLEAR_CACHE_SUCCESS = 10;
	//当前没有缓存的标志
	public static final int CLEAR_CACHE_NULL = 11;
	
	public static int clearCache(File cacheFile){
		//要清除的缓存文件数组
		File files[] = cacheFile.listFiles();
		// listFiles gives null for a non-directory or on an I/O error, and an empty directory
		// gives a zero-length array; both report no cache.
		if(files != null && files.length != 0){
			//循环删除文件
			for(File file : files){
				file.delete();
			}
			
			// Success depends only on entries existing; the result of each delete is not checked.
			return CLEAR_CACHE_SUCCESS;
		}
		
		return CLEAR_CACHE_NULL;
	}
}
