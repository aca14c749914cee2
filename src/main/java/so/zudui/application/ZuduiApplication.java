/*
 * Creates the app-wide QQ open-platform, Baidu map manager and WeChat API objects once, when the
 * application starts. It then exposes them through static getters to the rest of the app.
 */
package so.zudui.application;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用入口:创建腾讯、百度地图、微信的全局实例
 */
public class ZuduiApplication extends Application {
	//腾讯开放平台的appid
	private static final String TENCENT_APP_ID = "YOUR_QQ_APP_ID";
	//微信开放平台的appid
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	//腾讯接口实例
	private static Tencent tencentInstance = null;
	//百度地图管理器
	private static BMapManager bMapManager = null;
	//微信接口实例
	private static IWXAPI weixinApi = null;

	/**
	 * The static getters return null until this has run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		tencentInstance = Tencent.createInstance(TENCENT_APP_ID, getApplicationContext());
		bMapManager = new BMapManager(this);
		//向微信注册本应用
		weixinApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
		// Registers with the same app id that the API object was created with.
		weixinApi.registerApp(WEIXIN_APP_ID);
	}

	public static Tencent getTencentInstance() {
		return tencentInstance;
	}

	public static BMapManager getBMapManager() {
		return bMapManager;
	}

	public static IWXAPI getWeixinApi() {
		return weixinApi;
	}
}
