/*
 * Asks the chat server's presence plugin by plain GET whether a user id is online and returns the
 * reply body; the base address comes from the system property zudui.presence, falling back to a
 * built-in default.
 */
package so.zudui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向聊天服务器的在线状态接口查询用户是否在线;地址由设置zudui.presence给出
 */
public class HttpUtil {

	//返回"Available\r\n"或"Unavailable\r\n";请求失败时返回""
	public static String queryStringForGet(String uid) {
		String result = "";
		try {
			URL url = new URL(System.getProperty("zudui.presence", "http://203.0.113.10:9090")
					+ "/plugins/presence/status?jid=" + uid + "@zudui&type=text");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Five-second limits keep a dead server from blocking the caller; a timeout lands in
			// the IOException branch and yields "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				result = out.toString("UTF-8");
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
