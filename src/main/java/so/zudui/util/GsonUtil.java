/*
 * Wraps Gson so a malformed reply yields null with a logged stack trace instead of an exception
 * reaching the caller.
 */
package so.zudui.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 使用Gson解析服务器返回的json
 */
public class GsonUtil {

	//将json解析为指定类的对象,json格式不对时返回null
	public static <T> T parseJsonToObject(String json, Class<T> cls) {
		T object = null;
		try {
			object = new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return object;
	}

}
