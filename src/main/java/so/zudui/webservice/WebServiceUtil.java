/*
 * Wraps every call the app makes to its SOAP web services (UserService and ActivityService) behind
 * one class. Each method builds a SoapObject for a named remote operation, wraps it with getSSE,
 * and posts it through an HttpTransportSE aimed at getServiceUrl. It then cuts the useful text out
 * of the reply with catchJson, catchJsonContainsDate or catchPhotoUrls. Results come back as the
 * int codes declared below, as parsed entities, or as raw strings, and list results are also
 * pushed into EntityTableUtil's static holders. Login state lives in static fields set by the
 * constructors, so a ProfileInfo or TencentUserInfo constructor must run before the matching login
 * call.
 */
package so.zudui.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import so.zudui.database.InsertNewUserInfoUtil;
import so.zudui.database.QueryAvatarAndNameUtil;
import so.zudui.entity.Activities;
import so.zudui.entity.Activities.Activity;
import so.zudui.entity.ActivityComments;
import so.zudui.entity.BaseComment;
import so.zudui.entity.Friends;
import so.zudui.entity.Friends.Friend;
import so.zudui.entity.Games;
import so.zudui.entity.LeaveMessages;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.LeaveMsgComments;
import so.zudui.entity.PayedInfos;
import so.zudui.entity.PayedInfos.PayedInfo;
import so.zudui.entity.Shops;
import so.zudui.entity.SignupEntity;
import so.zudui.entity.User;
import so.zudui.launch.activity.R;
import so.zudui.tencent.TencentUserInfo;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.GsonUtil;
import so.zudui.util.RegexUtil;
import so.zudui.weibo.entity.ProfileInfo;

/**
 * 
 * 类说明:调用webservice传输数据
 */
public class WebServiceUtil {
	public static final int SUCCESS=1000;  //请求真正成功的返回值
	public static final int EMPTY=1111;  //请求返回值为空
	public static final int FAILED=1112; //网络、服务器等原因请求失败
	public static final int NO_MORE=1113;  //加载更多时已经没有记录
	public static final int SIGNUP_EXIST=1114;  //使用手机号注册时，该手机号已经被注册
	public static final int SIGNUP_WRONG_VERIFICATION=1115;  //使用手机号注册或重置密码时，验证码错误
	/**
	 * The ACTIVITY_* codes use a separate numeric range from the 1000-series codes, so a caller
	 * can switch on one int without overlap; approveToJoin and approveToJoinWithTel also reuse
	 * ACTIVITY_CONFLICT for a user who is already approved.
	 */
	public static final int ACTIVITY_CONFLICT=32771; //加入活动时活动时间冲突
	public static final int ACTIVITY_EXPIRE=32772; //加入活动时活动已经过期
	public static final int ACTIVITY_FULL=32773; //加入活动时报名人数已满
	public static final int CURRENT_TIME_CONFLICT=32774;
	public static final double VERSION_APPLY_WITH_TEL=1.1;
	public static final double VERSION_NO_APPROVE=1.11;
	/**
	 * Public and static, so the value is shared by every instance. It is rewritten by each
	 * constructor that takes a Context and by updateDevToken, and then sent with login, location,
	 * signup and device-token requests.
	 */
	public static String devVerInfo=null;  //记录安卓设备及版本信息
	/**
	 * Static: set only by the Sina constructor and read by sinaUserLogin, so that login works on
	 * any later instance but fails on a null profile if no Sina constructor has run.
	 */
	private static ProfileInfo profileInfo=null;  //保存用户新浪微博的相关信息
	/**
	 * Static: set only by the Tencent constructor and read by tencentUserLogin, which has the same
	 * ordering requirement as the Sina path.
	 */
	private static TencentUserInfo tencentUserInfo=null; //保存用户腾讯的相关信息
	private static String sinaUid=null;  //登陆用户的新浪uid，前加标记
	private static String tencentUid=null;  //登陆用户的腾讯uid，前加标记
	/**
	 * Written only inside catchJsonContainsDate, and only when the ten characters after the date
	 * marker are numeric. It stays 0 until such a reply arrives and then holds the latest value
	 * across all instances, read through getServerTime.
	 */
	private static int serverTime=0;  //保存服务器返回的当前时间
	
	/**
	 * Leaves all static state untouched, so calls made through this instance use whatever
	 * devVerInfo and login fields earlier instances stored.
	 */
	public WebServiceUtil(){
	    	
	}

	/**
	 * Only refreshes devVerInfo from the given Context; login fields keep their previous static
	 * values.
	 */
	public WebServiceUtil(Context context) {
		
		getDevVerInfo(context);

	}

	/**
	 * Stores the Sina profile statically before building sinaUid, so sinaUserLogin can be called
	 * on any instance afterwards.
	 */
	public WebServiceUtil(ProfileInfo profileInfo, Context context) {
		getDevVerInfo(context);
		WebServiceUtil.profileInfo=profileInfo;
		// The uid sent to the server is the Sina id behind an "s_" tag, for example id 12345
		// becomes "s_12345". This keeps Sina and Tencent users apart in one uid space.
		sinaUid="s_"+profileInfo.getId();
	}

	/**
	 * Stores the Tencent user statically so tencentUserLogin can read it later from any instance.
	 */
	public WebServiceUtil(TencentUserInfo user,Context context) {
		getDevVerInfo(context);
		tencentUserInfo=user;
		// The Tencent openId gets a "qq_" tag, for example openId "ABC" becomes "qq_ABC". This is
		// the same scheme as the Sina "s_" tag.
		tencentUid="qq_"+user.getOpenId();
	}
	
	//通过getPackageInfo("packageName",int)中的int控制具体获得什么信息，0是基本信息，拼接安卓系统及版本信息
	private void getDevVerInfo(Context context) {
		// Reads this app's own package entry; the result feeds the static devVerInfo that many
		// requests attach.
		PackageManager pm=context.getPackageManager();
        PackageInfo packInfo=null;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Builds the device tag from the platform SDK level and the app's version name, for
		// example SDK 19 with version "1.2" gives "android_19_1.2".
		devVerInfo="android_"+Build.VERSION.SDK_INT+"_"+packInfo.versionName;
	}
	
	//新浪用户登陆
	public int sinaUserLogin()
	{
		// Starts as FAILED and only becomes SUCCESS once a non-null reply has been parsed into the
		// main user, so network and parse errors fall through to FAILED.
		int flag=FAILED;
		String uName=profileInfo.getName();
		// Sends the userLogin operation to UserService with the Sina uid, name, avatar URL, gender
		// and device tag; the reply body carries the server's stored user as JSON.
		SoapObject soapObject=new SoapObject("http://service.example", "userLogin");
        soapObject.addProperty("uid", sinaUid);
        soapObject.addProperty("uname", uName);
        soapObject.addProperty("upicurl", profileInfo.getProfileImageUrl());
        soapObject.addProperty("sex", profileInfo.getGender());
        soapObject.addProperty("dev_ver_info",devVerInfo);  //android_SDK版本_版本名
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            // The SOAP action is the namespace joined to the operation name with "/"; every
            // request in this class builds it the same way.
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	// The reply is read from bodyIn's string form, not from getResponse, so catchJson
            	// can slice the text between "return=" and "; }".
            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String userInfoInJson=catchJson(userInfoFromServer);

            	// The parsed user replaces the main user in EntityTableUtil before the name check,
            	// so the check runs on the stored object and any rename is visible to every reader
            	// of the main user.
            	EntityTableUtil.setMainUser(GsonUtil.parseJsonToObject(userInfoInJson, User.class));
            	User user=EntityTableUtil.getMainUser();
            	// If the nickname on the server differs from the current Sina nickname, the local
            	// copy takes the Sina name and updateUserName pushes it to the server. The result
            	// of that push is not checked, so login still returns SUCCESS if it fails.
            	if (!(user.getUname().equals(uName))) {
					//若用户修改了昵称，以新昵称为准并更新到服务器端
            		user.setUname(uName);
            		updateUserName(sinaUid,uName);
				}
            	flag=SUCCESS;
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
        return flag;
	}
	//腾讯用户登陆
	public int tencentUserLogin()
	{
		// Same flow as sinaUserLogin, but with the Tencent user's fields and the "qq_" uid.
		int flag=FAILED;
		String uName=tencentUserInfo.getNickname();
		SoapObject soapObject=new SoapObject("http://service.example", "userLogin");
        soapObject.addProperty("uid", tencentUid);
        soapObject.addProperty("uname", uName);
        String uPicUrl=tencentUserInfo.getBigAvatarUrl();
        // Falls back to the small avatar when the big avatar URL is null or empty, so upicurl is
        // sent as a usable URL whenever either size exists.
        if (uPicUrl==null||uPicUrl.equals("")) {
			uPicUrl=tencentUserInfo.getSmallAvatarUrl();
		}
        soapObject.addProperty("upicurl", uPicUrl);
        soapObject.addProperty("sex", tencentUserInfo.getGender());
        soapObject.addProperty("dev_ver_info",devVerInfo);  //android_SDK版本_版本名
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String userInfoInJson=catchJson(userInfoFromServer);

            	EntityTableUtil.setMainUser(GsonUtil.parseJsonToObject(userInfoInJson, User.class));
            	User user=EntityTableUtil.getMainUser();
            	// Same rename sync as the Sina path: the Tencent nickname wins and is sent to the
            	// server through updateUserName, whose result is ignored.
            	if (!(user.getUname().equals(uName))) {
					//若用户修改了昵称，以新昵称为准并更新到服务器端
            		user.setUname(uName);
            		updateUserName(tencentUid,uName);
				}
            	flag=SUCCESS;
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
        return flag;
	}
	//根据uid再次登陆，恢复主用户信息
	public int tencentUserLoginAgain(String uid)
	{
		// Restores the main user from a known uid alone. It reuses the userLogin operation with an
		// empty name, empty picture and sex "1", so only the uid identifies the account.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "userLogin");
        soapObject.addProperty("uid",uid);
        soapObject.addProperty("uname", "");
        soapObject.addProperty("upicurl", "");
        soapObject.addProperty("sex", "1");
        soapObject.addProperty("dev_ver_info",devVerInfo);  //android_SDK版本_版本名
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String userInfoInJson=catchJson(userInfoFromServer);

            	// Overwrites the main user with whatever the server returns for that uid; unlike
            	// the first-login paths there is no nickname comparison.
            	EntityTableUtil.setMainUser(GsonUtil.parseJsonToObject(userInfoInJson, User.class));
            	flag=SUCCESS;
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
        return flag;
	}
	
	//更新用户新的昵称到服务器端
	private int updateUserName(String uid,String newUname)
	{
		// Called only from the two login methods. It sends the operation updateUserName to
		// UserService with the uid and the new name.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "updateUserName");
        soapObject.addProperty("uid", uid);
        soapObject.addProperty("newUname", newUname);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String updateInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String updateInfo=catchJson(updateInfoFromServer);
				// Any reply text other than "error" counts as success, including an empty one.
				if (!updateInfo.equals("error")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//查找单个用户方法,若未查到用户返回的user为null
	public User queryUser(String uid)
	{		
		// Stays null for a "no user" reply, a null response, or a network or XML error, so callers
		// cannot tell these cases apart.
		User user=null;
		SoapObject soapObject=new SoapObject("http://service.example", "queryUser");
        soapObject.addProperty("uid", uid);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String userInfo=catchJson(userInfoFromServer);
            	// "no user" is the server's not-found reply; anything else is parsed as a User
            	// JSON object.
            	if (!userInfo.equals("no user")) {
            		user=GsonUtil.parseJsonToObject(userInfo, User.class);                      			
				}
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	//查找供好友信息展示用的单个用户信息
	public Friend queryFriend(String uid){
		
		// Calls the same queryUser operation as queryUser, but maps the JSON onto the Friend type
		// used for friend display; it returns null in the same cases.
		Friend friend=null;
		SoapObject soapObject=new SoapObject("http://service.example", "queryUser");
        soapObject.addProperty("uid", uid);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String friendInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String friendInfo=catchJson(friendInfoFromServer);
            	if (!friendInfo.equals("no user")) {
            		friend=GsonUtil.parseJsonToObject(friendInfo, Friend.class);                      			
				}
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return friend;
	}
	//活动ID查找单个活动
	public Activity queryActivityByID(int activityid)
	{
		// Returns null on an "error" reply, a null response or a network failure; otherwise the
		// reply is parsed as one Activity object.
		Activity activity=null;
		SoapObject soapObject=new SoapObject("http://service.example", "queryActivityByID");
		soapObject.addProperty("id", activityid);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String activityInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String activityInfo=catchJson(activityInfoFromServer);
            	if (!activityInfo.equals("error")) {
            		activity=GsonUtil.parseJsonToObject(activityInfo, Activity.class);                   			
				}
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return activity;
	}
	
	//根据用户uid查找用户新创建的最近一条活动，查询失败返回null
	public Activity queryJustActivity(String uid)
	{		
		// Asks ActivityService for the newest activity created by this uid, typically used right
		// after publishing to get the server's copy.
		Activity activity=null;
		SoapObject soapObject=new SoapObject("http://service.example", "queryMyNewestCreateActivity");
        soapObject.addProperty("uid", uid);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
        try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String activityFromServer=soapSerializationEnvelope.bodyIn.toString();
				String activityInfo=catchJson(activityFromServer);
				// Only a reply starting with "{" is parsed, so any non-object text, such as an
				// error word or an empty string, leaves the result null.
				if (activityInfo.startsWith("{")) {
					activity=GsonUtil.parseJsonToObject(activityInfo, Activity.class);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return activity;
	}
	
	//更新相应uid用户的经纬度
	public int updateUserLocation(double longitude,double latitude,String uid)
	{
		int flag=FAILED;
		// Coordinates are sent as decimal strings built by concatenation, for example 116.4
		// becomes "116.4".
		String soapLongitude=longitude+"";
		String soapLatitude=latitude+"";
		SoapObject soapObject=new SoapObject("http://service.example","updateUserLocation");
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("longitude", soapLongitude);
		soapObject.addProperty("latitude", soapLatitude);
		// The device tag rides along with each location update, so the server also sees the
		// current SDK level and app version here.
		soapObject.addProperty("dev_ver_info", devVerInfo);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE ht=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			ht.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String carry=catchJson(infoFromServer);
				// Only an exact "ok" counts as SUCCESS; any other text leaves FAILED.
				if (carry.equals("ok")) {
					flag=SUCCESS;
				}				
			}	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	//查询全部服务端游戏种类信息，存入EntityTableUtil
	public void queryGame()
	{
		// Takes no parameters and returns nothing; callers detect success only by reading the
		// games held in EntityTableUtil afterwards.
		SoapObject soapObject=new SoapObject("http://service.example","queryGame");
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String gamesCategoryFromServer=soapSerializationEnvelope.bodyIn.toString();
				String gamesCategory="{\"games\":"+catchJson(gamesCategoryFromServer)+"}";  //gson解析需要补全一层“{}”
				Games games=GsonUtil.parseJsonToObject(gamesCategory, Games.class);
				// Stores both the wrapper Games object and its category list. A null response or
				// an error leaves both holders as they were.
				EntityTableUtil.setGames(games);
				EntityTableUtil.setGamesList(games.getGamesCategory());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	//查询符合条件的activities，此处需要的条件有经纬度、已有id以及用户uid
	public int queryActivityOrderByLocation(double longitude,double latitude,String hasid,String uid)
	{
		// Returns SUCCESS when activities were parsed and stored, EMPTY when the reply holds no
		// "id" text, and FAILED on a null response or a network error.
		int flag=FAILED;
		String stringLongitude=longitude+"";
		String stringLatitude=latitude+"";
		SoapObject soapObject=new SoapObject("http://service.example","queryActivityOrderByLocation");
		soapObject.addProperty("longitude", stringLongitude);
		soapObject.addProperty("latitude", stringLatitude);
		// hasid carries the ids the caller already holds, so the server can skip them; the string
		// is passed through unchanged.
		soapObject.addProperty("hasid", hasid);
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String cacheActivitiesFromServer=soapSerializationEnvelope.bodyIn.toString();
				String activitiesInfoWithDate=catchJsonContainsDate(cacheActivitiesFromServer);  //返回内容包含服务器时间
				// The emptiness test looks for the substring "id" anywhere in the text. That
				// covers both an empty "[]" and the bare "[" that catchJsonContainsDate returns
				// when the date slice is not numeric, so both report EMPTY.
				if (activitiesInfoWithDate.indexOf("id")==-1) {
					flag=EMPTY;
				}else {
					// The extracted array is wrapped as the value of "activities" so Gson can map
					// it onto the Activities type.
					String activitiesInfo="{\"activities\":"+activitiesInfoWithDate+"}";
					Activities homePageActivities=GsonUtil.parseJsonToObject(activitiesInfo, Activities.class);
					// Replaces the whole home-page Activities object, so results from an earlier
					// call are not merged with this page.
					EntityTableUtil.setHomePageActivities(homePageActivities);
					flag=SUCCESS;
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	//查询符合条件的activities，此处需要的条件有经纬度、已有id以及用户uid，比queryActivityOrderByLocation方法多查已过期活动
	public int queryAllActivityOrderByLocation(double longitude,double latitude,String hasid,String uid)
	{
		// Identical to queryActivityOrderByLocation except for the remote operation, which per the
		// existing comment also returns past activities. Results land in the same home-page
		// holder, so the two calls overwrite each other.
		int flag=FAILED;
		String stringLongitude=longitude+"";
		String stringLatitude=latitude+"";
		SoapObject soapObject=new SoapObject("http://service.example","queryActivityOrderByLocationAndHadPastActivity");
		soapObject.addProperty("longitude", stringLongitude);
		soapObject.addProperty("latitude", stringLatitude);
		soapObject.addProperty("hasid", hasid);
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String cacheActivitiesFromServer=soapSerializationEnvelope.bodyIn.toString();
				String activitiesInfoWithDate=catchJsonContainsDate(cacheActivitiesFromServer);  //返回内容包含服务器时间
				if (activitiesInfoWithDate.indexOf("id")==-1) {
					flag=EMPTY;
				}else {
					String activitiesInfo="{\"activities\":"+activitiesInfoWithDate+"}";
					Activities homePageActivities=GsonUtil.parseJsonToObject(activitiesInfo, Activities.class);
					EntityTableUtil.setHomePageActivities(homePageActivities);
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	//上传用户头像照片
	public String uploadAvatarImage(byte[] data,String uid)
	{
		// Returns the picture address extracted by catchPhotoUrls, or null on a null response or a
		// network error.
		String infoReturnFlag=null;
		SoapObject soapObject=new SoapObject("http://service.example", "uploadFile");
		// The raw image bytes travel as one Base64 text property, since the SOAP body carries only
		// strings here.
		String base64encodedFile=Base64.encode(data);
		soapObject.addProperty("picdata", base64encodedFile);
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				// catchPhotoUrls takes the text after the last "ok_" up to "; }", for example a
				// body ending "return=ok_pics/a.jpg; }" yields "pics/a.jpg".
				infoReturnFlag=catchPhotoUrls(infoFromServer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return infoReturnFlag;
	}
	//上传用户秀照片
	public String uploadUserShowImages(byte[] data,String uid)
	{
		// Same flow as uploadAvatarImage against the uploadUserShowimages operation, and it
		// returns the extracted address or null.
		String infoReturnFlag=null;
		SoapObject soapObject=new SoapObject("http://service.example", "uploadUserShowimages");
		String base64encodedFile=Base64.encode(data);
		soapObject.addProperty("picdata", base64encodedFile);
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				infoReturnFlag=catchPhotoUrls(infoFromServer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return infoReturnFlag;
	}
	
	//删除用户秀照片
		/**
		    * @param showimages  要删除的用户秀图片地址
		    * @param uid  用户id
		    * @return 服务器返回ok时为SUCCESS，否则为FAILED
		    */
	public int deleteUserShowImages(String showimages,String uid)
	{
		// Sends the image address string as given, alongside the uid, to the deleteUserShowimages
		// operation.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "deleteUserShowimages");
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("showimages", showimages);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String carrayFromServer=soapSerializationEnvelope.bodyIn.toString();
				String carry=catchJson(carrayFromServer);
				if (carry.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	//查询用户即将开始的活动
	public int queryActivitiesUpComing(String uid)
	{
		// Returns SUCCESS with the upcoming list stored, EMPTY on an exact "[]" reply, or FAILED
		// on a null response or a network error.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryActivityWillAction");
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject); 
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String upComingFromServer=soapSerializationEnvelope.bodyIn.toString();
				String upComingData=catchJson(upComingFromServer);
				// This reply has no date prefix, so emptiness is an exact "[]" match rather than
				// the "id" test used for date-carrying replies.
				if (upComingData.equals("[]")) {
					flag=EMPTY;
				}else {
					String upComingJson="{\"activities\":"+upComingData+"}";  //gson解析需要补全一层“{}”
					Activities myActivities=GsonUtil.parseJsonToObject(upComingJson, Activities.class);
					// Only the list is stored, not the wrapper object, unlike the home-page
					// queries.
					EntityTableUtil.setMyUpcomingActivitiesList(myActivities.getActivities());
					flag=SUCCESS;
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag; 
	}
	
	//查询用户正在进行的活动
	public int queryActivitiesOnGoing(String uid)
	{
		// Mirrors queryActivitiesUpComing for in-progress activities, and stores the result in the
		// ongoing-activities list.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryActivityActionIng");
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject); 
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String onGoingFromServer=soapSerializationEnvelope.bodyIn.toString();
				String onGoingData=catchJson(onGoingFromServer);
				if (onGoingData.equals("[]")) {
					flag=EMPTY;
				}else {
					String onGoingJson="{\"activities\":"+onGoingData+"}";  //gson解析需要补全一层“{}”
					Activities myActivities=GsonUtil.parseJsonToObject(onGoingJson, Activities.class);
					EntityTableUtil.setMyOngoingActivitiesList(myActivities.getActivities());
					flag=SUCCESS;
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//查询用户已经结束的活动
	public int queryActivitiesFinished(String uid,int startTag)
	{
		// startTag is the paging offset; the server's reply for that page decides whether the
		// result is EMPTY, NO_MORE or SUCCESS.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryActivityHasAction");
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("startTag", startTag);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject); 
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String finishedFromServer=soapSerializationEnvelope.bodyIn.toString();
				String finishedData=catchJson(finishedFromServer);
				// An empty page means different things by offset. With startTag 0 and "[]" the
				// user has no finished activities, so the result is EMPTY. With startTag 20 and
				// "[]" paging has run past the end, so the result is NO_MORE.
				if (finishedData.equals("[]")&&startTag==0) {
					flag=EMPTY;
				}else if (finishedData.equals("[]")) {
					flag=NO_MORE;
				}else {
					String finishedJson="{\"activities\":"+finishedData+"}";  //gson解析需要补全一层“{}”
					Activities myActivities=GsonUtil.parseJsonToObject(finishedJson, Activities.class);
					// Hands EntityTableUtil only this page's list; this method does not merge it
					// with earlier pages.
					EntityTableUtil.setMyFinishedActivitiesList(myActivities.getActivities());
					flag=SUCCESS;
					
				}	
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
		
	//获取首页活动参与人的头像，本地user表中找不到时向服务器端查询
	public int queryHomeParticipantUser(Context context,String uid,Activity activity)
	{
		// Starts as SUCCESS, because most exits succeed. It becomes FAILED only when the remote
		// lookup gets a null response or a network error.
		int flag=SUCCESS;
		// Phone-registered uids embed profile data in underscore-separated fields: index 3 holds
		// the sex and index 5 the avatar. For example, "tel_p1_p2_2_p4_xx" splits into six parts,
		// giving sex 2 and avatar "xx".
		if (uid.startsWith("tel")) {  //手机号注册用户从拼接账号中解析头像
			String[] info=uid.split("_");
			int sex=1;  //初始默认是男性
			String avatarUrl=null;
			try {
				// Any exception here, such as too few parts or a non-numeric sex, falls to the
				// male default picture; sex keeps 1 or whatever was parsed before the failure.
				sex=Integer.parseInt(info[3]);
				avatarUrl=info[5];
			} catch (Exception e) {
				avatarUrl="drawable://"+R.drawable.pic_default_male;
			}
			// An avatar ending in "xx" marks a default picture. Sex 1 maps to the male default
			// resource and any other value to the female one, so the example above gets the female
			// default.
			if (avatarUrl.endsWith("xx")) {  //男女默认头像单独赋值
				if (sex==1) {
					avatarUrl="drawable://"+R.drawable.pic_default_male;
				}else {
					avatarUrl="drawable://"+R.drawable.pic_default_female;
				}
			}
			activity.addToParticipantsAvatar(avatarUrl);
			return flag;
		}
		// For other uids the local user table is tried first through QueryAvatarAndNameUtil; the
		// server is asked only when no local avatar is found.
		QueryAvatarAndNameUtil queryAvatarAndNameUtil=new QueryAvatarAndNameUtil(context);
		// An empty or null uid adds nothing and still reports SUCCESS.
		if (uid==null||uid.equals("")) {
			return flag;
		}
		queryAvatarAndNameUtil.queryAvatarAndName(uid);
		String avatarUrl=queryAvatarAndNameUtil.getAvatarUrl();
		if (avatarUrl==null||avatarUrl.equals("")) {
			SoapObject soapObject=new SoapObject("http://service.example", "queryUser");
	        soapObject.addProperty("uid", uid);
	        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
	        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
	        try {
	            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
	            if (soapSerializationEnvelope.getResponse()!=null) {
	            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
	            	String userInfo=catchJson(userInfoFromServer);
	            	if (!userInfo.equals("no user")) {
	            		User user=GsonUtil.parseJsonToObject(userInfo, User.class);
	            		EntityTableUtil.setParticipantUser(user);
	            		// The fetched user is written to the local table so the next lookup for
	            		// this uid is answered locally.
	            		InsertNewUserInfoUtil insertNewUserInfoUtil=new InsertNewUserInfoUtil(context);
	            		insertNewUserInfoUtil.insertUserInfo(user);
	            		activity.addToParticipantsAvatar(EntityTableUtil.getParticipantUser().getUpicUrl());
			        }
					// Any non-null reply returns SUCCESS, including "no user", in which case no
					// avatar is added to the activity.
					return flag;
	            }
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Reached only after a null response or a network or XML error.
			flag=FAILED;
		}else {
			activity.addToParticipantsAvatar(avatarUrl);
		}
		return flag;
	}
	
	//获取活动详情中参与人的信息并加入参与人列表
	public int queryDetailParticipantUser(String uid,Activity activity)
	{
		// Adds exactly one Friend to EntityTableUtil's participants list on the phone path, and at
		// most one on the remote path.
		int flag=SUCCESS;
		if (uid.startsWith("tel")) {  //手机号注册用户从拼接账号中解析头像和用户名
			Friend friend=new Friend();
			// Starts at "xx" so a uid too short to carry an avatar still ends up with the default
			// picture for its sex.
			String avatarUrl="xx";  //没有头像部分时同"xx"，按性别用默认头像
			String[] info=uid.split("_");
			// Name and avatar are read only when there are at least five parts. A shorter uid
			// keeps "xx" and sets no name.
			if (info.length>=5) {
				String username=null;
				try {
					// The name sits at index 7; when it is missing the anonymous placeholder is
					// used instead.
					username=info[7];
				} catch (ArrayIndexOutOfBoundsException e) {
					username="匿名";
				}
				friend.setUname(username);


				try {
					avatarUrl=info[5];
				} catch (ArrayIndexOutOfBoundsException e) {
					avatarUrl="drawable://"+R.drawable.pic_default_male;
				}
			}
             
			// The participant uid is rebuilt as "tel:" plus the second field. For example,
			// "tel_p1_p2_2_p4_xx_p6_Bob" gives uid "tel:p1", name "Bob", sex 2 and the female
			// default avatar.
			uid="tel:"+info[1];
			// Sex comes from index 3 when there are at least four parts, and otherwise defaults to
			// 1.
			int sex=info.length>3?Integer.parseInt(info[3]):1;
			friend.setUid(uid);
			friend.setSex(sex);
			if (avatarUrl.endsWith("xx")) {  //男女默认头像单独赋值
				if (sex==1) {
					avatarUrl="drawable://"+R.drawable.pic_default_male;
				}else {
					avatarUrl="drawable://"+R.drawable.pic_default_female;
				}
			}
			friend.setUpicUrl(avatarUrl);
			EntityTableUtil.addParticipantsList(friend);
			return flag;
		}
		// Non-phone uids go to the server's queryUser operation.
		SoapObject soapObject=new SoapObject("http://service.example", "queryUser");
        soapObject.addProperty("uid", uid);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String userInfo=catchJson(userInfoFromServer);
            	if (!userInfo.equals("no user")) {
            		User user=GsonUtil.parseJsonToObject(userInfo, User.class);
            		// The same JSON is parsed twice: as a User, kept as the current participant
            		// user, and as a Friend, appended to the participants list.
            		EntityTableUtil.setParticipantUser(user);
            		EntityTableUtil.addParticipantsList(GsonUtil.parseJsonToObject(userInfo, Friend.class));
                    }
                    // Any non-null reply counts as SUCCESS, even "no user", which adds nothing.
                    return flag;
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		flag=FAILED;
        return flag;	
	}
	
	//查找朋友的信息，主要用来刷新秀照片
	public int queryFriendUser(String uid,Friend friend)
	{
		// Returns SUCCESS for any non-null reply, whether or not the user was found, and FAILED
		// only after a null response or an error.
		int flag=SUCCESS;
		SoapObject soapObject=new SoapObject("http://service.example", "queryUser");
        soapObject.addProperty("uid", uid);
        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
        try {
            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
            if (soapSerializationEnvelope.getResponse()!=null) {
            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
            	String userInfo=catchJson(userInfoFromServer);
            	if (!userInfo.equals("no user")) {
            		User user=GsonUtil.parseJsonToObject(userInfo, User.class);                      			
            		// The fetched user is kept as the friend user in EntityTableUtil, and only its
            		// show images are copied onto the passed Friend; the friend's other fields
            		// stay as they were.
            		EntityTableUtil.setFriendUser(user);
            		friend.setShowImages(EntityTableUtil.getFriendUser().getShowImages());
                    }
                    return flag;
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
        flag=FAILED;
        return flag;	
	}
	
	//根据当前用户所在经纬度查询好友信息
	public int queryMyFriendsByLocation(String friendsList,double longitude,double latitude,int startTag)
	{
		// Returns SUCCESS with the friends stored, EMPTY on "[]", or FAILED on a null response or
		// an error.
		int flag=FAILED;
		String stringLongitude=longitude+"";
		String stringLatitude=latitude+"";
		SoapObject soapObject=new SoapObject("http://service.example", "queryUserFriendOrderyBylocation");
		// friendsList is the caller's string of friend ids, passed through unchanged; startTag
		// pages through the distance-ordered results.
		soapObject.addProperty("friendsList", friendsList);
		soapObject.addProperty("longitude", stringLongitude);
		soapObject.addProperty("latitude", stringLatitude);
		soapObject.addProperty("startTag", startTag);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String myFriendsFromServer=soapSerializationEnvelope.bodyIn.toString();
				String myFriendsData=catchJson(myFriendsFromServer);
				if (myFriendsData.equals("[]")) {
					flag=EMPTY;
				}else {
					String myFriendsJson="{\"friends\":"+myFriendsData+"}";  //gson解析需要补全一层“{}”
					Friends myfriends=GsonUtil.parseJsonToObject(myFriendsJson, Friends.class);
					EntityTableUtil.setCheckedFriends(myfriends);
					// Stores both the Friends wrapper and its list, reading the list back from the
					// wrapper just stored.
					EntityTableUtil.setCheckedFriendsList(EntityTableUtil.getCheckedFriends().getFriendsList());
					flag=SUCCESS;
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//根据当前用户所在经纬度查询附近其他非好友人信息
	public int querySurroundings(String friendsList,double longitude,double latitude,int startTag,String uid)
	{
		int flag=FAILED;
		String stringLongitude=longitude+"";
		String stringLatitude=latitude+"";
		// Uses the same inputs as queryMyFriendsByLocation plus the caller's uid, so the server
		// can return nearby users who are not already friends.
		SoapObject soapObject=new SoapObject("http://service.example", "queryUserExceptFriendOrderByLocation");
        soapObject.addProperty("uid", uid);
		soapObject.addProperty("friendsList", friendsList);
		soapObject.addProperty("longitude", stringLongitude);
		soapObject.addProperty("latitude", stringLatitude);
		soapObject.addProperty("startTag", startTag);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String surroundFromServer=soapSerializationEnvelope.bodyIn.toString();
				String surroundFriendData=catchJson(surroundFromServer);
				if (surroundFriendData.equals("[]")) {
					flag=EMPTY;
				}else {
					String surroundFriendJson="{\"friends\":"+surroundFriendData+"}";  //gson解析需要补全一层“{}”
					Friends surroundings=GsonUtil.parseJsonToObject(surroundFriendJson, Friends.class);
					EntityTableUtil.setSurroundings(surroundings);
					// Clears the held surroundings list before handing it the new page, so this
					// call does not add to results from an earlier one.
					EntityTableUtil.clearSurroundingsList();
					EntityTableUtil.setSurroundingsList(surroundings.getFriendsList());
					flag=SUCCESS;
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//向server发送添加好友的请求
	public int addFriend(String friendIds,String uid)
	{
		// friendIds is sent under the "friendid" property as one string; only an exact "ok" reply
		// counts as SUCCESS.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "addFriend");
        soapObject.addProperty("uid", uid);
		soapObject.addProperty("friendid",friendIds);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String addFriendFromServer=soapSerializationEnvelope.bodyIn.toString();
				String addFriendInfo=catchJson(addFriendFromServer);
				if (addFriendInfo.equals("ok")) {
					flag=SUCCESS;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//向server发送删除好友的请求
	public int deleteFriend(String friendId,String uid)
	{
		// The friend is identified to the server as "fuid"; only an exact "ok" reply counts as
		// SUCCESS.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "deleteUserFriend");
        soapObject.addProperty("uid", uid);
		soapObject.addProperty("fuid", friendId);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String deleteFriendFromServer=soapSerializationEnvelope.bodyIn.toString();
				String deleteFriendInfo=catchJson(deleteFriendFromServer);
				if (deleteFriendInfo.equals("ok")) {
					flag=SUCCESS;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	//查询用户是否有权加入活动（时间冲突、过期、已满）
	public int checkConflict(String uid,int startTime,int activityid)
	{
		// Maps the server's text onto status codes: "ok" gives SUCCESS, "no" gives
		// ACTIVITY_CONFLICT, "activity expire" gives ACTIVITY_EXPIRE and "activity full" gives
		// ACTIVITY_FULL. Any other text, a null response or an error leaves FAILED.
		int carry=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryUserHasRightToJoin");
		soapObject.addProperty("uid", uid);
		// startTime is passed as the same int form the activity uses, so the server can check it
		// against the user's other activities.
		soapObject.addProperty("startTime", startTime);
		soapObject.addProperty("activityId", activityid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String carryFromServer=soapSerializationEnvelope.bodyIn.toString();
				String carryData=catchJson(carryFromServer);
				if (carryData.equals("ok")) {
					carry=SUCCESS;
				}else if (carryData.equals("no")) {
					carry=ACTIVITY_CONFLICT;
				}else if (carryData.equals("activity expire")) {
					carry=ACTIVITY_EXPIRE;
				}else if (carryData.equals("activity full")) {
					carry=ACTIVITY_FULL;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return carry;
	}
	
	/**
	 * 获得店铺信息
	 * @return
	 */
	public int checkShopList()
	{
		// Returns SUCCESS with the shops stored, EMPTY on "[]", or FAILED otherwise; the query
		// takes no filters.
		int infoReturnFlag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryShop");
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String shopsInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String shopsInfo=catchJson(shopsInfoFromServer);
				if (shopsInfo.equals("[]")) {
					infoReturnFlag=EMPTY;
				}else {

					String shopJson="{\"shops\":"+shopsInfo+"}";
					Shops shops=GsonUtil.parseJsonToObject(shopJson, Shops.class);
					EntityTableUtil.setShops(shops);
					// Clears the held shop list before handing it the new one, matching the
					// surroundings query.
					EntityTableUtil.clearShopsList();
					EntityTableUtil.setShopsList(shops.getShopsList());
					infoReturnFlag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return infoReturnFlag;
	}
	
	//发布一个活动以及活动的照片(1-8),服务器返回ok时为SUCCESS，否则为FAILED
	public int publishActivityWithPhotos()
	{
		int flag=FAILED;
		// Requires EntityTableUtil's publishing activity to be filled in beforehand; every
		// property below is read from it.
		Activity activity=EntityTableUtil.getPublishingActivity();
		SoapObject soapObject=new SoapObject("http://service.example", "createActivityWithPhotos");
		soapObject.addProperty("name", activity.getName());
		soapObject.addProperty("shopname", activity.getShopName());
		soapObject.addProperty("address", activity.getAddress());
		soapObject.addProperty("starttime", activity.getStartTime());
		soapObject.addProperty("shoptel", activity.getShoptel());
		soapObject.addProperty("pre_number", activity.getPreNumber());
		soapObject.addProperty("activity_type", activity.getActivityType());
		soapObject.addProperty("introduce", activity.getIntroduce());
		// Coordinates are sent as decimal strings, the same as the other location calls.
		soapObject.addProperty("longitude", activity.getLongitude()+"");
		soapObject.addProperty("latitude", activity.getLatitude()+"");
		soapObject.addProperty("create_user_uid", activity.getCreateUserUid());
		// The activity's own picture goes as an already-encoded string from the entity; it is not
		// Base64-encoded here as the upload methods do.
		soapObject.addProperty("picdata", activity.getCustomBase64String());
		soapObject.addProperty("telphone", activity.getTelphone());
		soapObject.addProperty("duration", activity.getDuration());
		soapObject.addProperty("city", activity.getCity());
		soapObject.addProperty("createUserPhotos", activity.getCreateUserPhotos());
		List<String> list=activity.getNewActivityPhotosList();
		// Always sends exactly eight photo slots, pdata1 to pdata8. For example, a list of three
		// photos fills pdata1 to pdata3 and sends empty strings for pdata4 to pdata8; entries past
		// the eighth are not sent.
		for (int i = 1; i < 9; i++) {
			if ((i-1)<list.size()) {
				soapObject.addProperty("pdata"+i, list.get(i-1));
			}else {
				soapObject.addProperty("pdata"+i, "");
			}
		}
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String activityInfo=soapSerializationEnvelope.bodyIn.toString();
				String carryString=catchJson(activityInfo);
			    if (carryString.equals("ok")) {
			    	flag=SUCCESS;
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Deletes an activity by id through ActivityService; only an exact "ok" reply counts as
	 * SUCCESS.
	 */
	public int deleteActivity(int activityId)
	{
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "deleteActivityByID");
		soapObject.addProperty("activityId", activityId);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String backFromServer=soapSerializationEnvelope.bodyIn.toString();
				String backInfo=catchJson(backFromServer);
				if (backInfo.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//活动创建人删除一个参与者,participantNum为删除前的参与人数,服务器返回ok时为SUCCESS
	public int deleteParticipant(int activityId,String participantId,String createUserUid,int participantNum)
	{
		// Sends the creator's uid with the participant's id, so the server can check who is
		// removing whom; participantNum is forwarded as given.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "deleteParticipant");
		soapObject.addProperty("activityId", activityId);
		soapObject.addProperty("participantId", participantId);
		soapObject.addProperty("createUserUid", createUserUid);
		soapObject.addProperty("participantNum", participantNum);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String backFromServer=soapSerializationEnvelope.bodyIn.toString();
				String backInfo=catchJson(backFromServer);
				if (backInfo.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//查询活动的验票信息，存入EntityTableUtil当前活动的验票信息列表
	public int getPayedInfo(int activityId)
	{
		// Returns SUCCESS with the list refilled, EMPTY on "[]", or FAILED otherwise.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "getPayedInfo");
		soapObject.addProperty("activityId", activityId);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String payedInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String payedInfoData=catchJson(payedInfoFromServer);
				if (payedInfoData.equals("[]")) {
					flag=EMPTY;
				}else {
					String payedInfoJson="{\"payedInfos\":"+payedInfoData+"}";  //gson解析需要补全一层“{}”
					PayedInfos payedInfos=GsonUtil.parseJsonToObject(payedInfoJson, PayedInfos.class);
					//原列表已交给适配器,清空后重新填充
					List<PayedInfo> payedInfoList=EntityTableUtil.getCurrentActivityPayedInfoList();
					// The list object is reused, so any holder of that reference sees the new
					// rows. On an EMPTY reply the old rows are kept.
					payedInfoList.clear();
					payedInfoList.addAll(payedInfos.getPayedInfos());
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Activity and user ids are sent as strings. "ok" gives SUCCESS, "has approve" gives
	 * ACTIVITY_CONFLICT, and anything else gives FAILED.
	 */
	public int approveToJoin(String activityId,String userId)
	{
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "approveJoinActivity");
		soapObject.addProperty("activity_id", activityId);
		soapObject.addProperty("user_id", userId);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String backFromServer=soapSerializationEnvelope.bodyIn.toString();
				String backInfo=catchJson(backFromServer);
				if (backInfo.equals("ok")) {
					flag=SUCCESS;
				}else if (backInfo.equals("has approve")) {
					flag=ACTIVITY_CONFLICT;   //使用与冲突相同状态返回码
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Same outcome mapping as approveToJoin, with the phone number sent as an extra "telstring"
	 * property to a separate operation.
	 */
	public int approveToJoinWithTel(String activityId,String userId,String tel)
	{
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "approveJoinActivityWithTel");
		soapObject.addProperty("activity_id", activityId);
		soapObject.addProperty("user_id", userId);
		soapObject.addProperty("telstring", tel);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String backFromServer=soapSerializationEnvelope.bodyIn.toString();
				String backInfo=catchJson(backFromServer);
				if (backInfo.equals("ok")) {
					flag=SUCCESS;
				}else if (backInfo.equals("has approve")) {
					flag=ACTIVITY_CONFLICT;   //使用与冲突相同状态返回码
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 上传图片到server获得分享地址并返回用于分享
	 * @param data
	 * @param uid
	 * @return
	 */
	public String getTencentShareUrl(byte[] data,String uid)
	{
		// Returns the text catchJson extracts, without checking it for error words, or null on a
		// null response or a network failure.
		String infoReturnFlag=null;
		SoapObject soapObject=new SoapObject("http://service.example", "uploadQQSharePic");
		String base64encodedFile=Base64.encode(data);
		soapObject.addProperty("picdata", base64encodedFile);
		soapObject.addProperty("uid", uid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				infoReturnFlag=catchJson(infoFromServer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return infoReturnFlag;
	}
	
	/**
	 * Returns the raw extracted time text; unlike the date-carrying queries it does not update
	 * serverTime.
	 */
	public String getCurrentTime()
	{
		String infoFromServer=null;
		SoapObject soapObject=new SoapObject("http://service.example", "getCurrentTime");
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoString=soapSerializationEnvelope.bodyIn.toString();
				infoFromServer=catchJson(infoString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return infoFromServer;
		
	}
	
	public int updateDevToken(String uid,String token,Context context)
	{
		int flag=FAILED;
		// Refreshes the device tag first, so the token update reports the current SDK level and
		// app version even if the app was updated since construction.
		getDevVerInfo(context);  //刷新设备及版本信息
		SoapObject soapObject=new SoapObject("http://service.example", "updateUserDeviceToken");
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("token", token);
		soapObject.addProperty("dev_ver_info", devVerInfo);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoString=soapSerializationEnvelope.bodyIn.toString();
				String carryInfo=catchJson(infoString);
				if (carryInfo.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public int pushMessage(String token,String message)
	{
		// Any reply other than "error" counts as SUCCESS.
		int flag=FAILED;
		String infoFromServer=null;
		SoapObject soapObject=new SoapObject("http://service.example", "pushMessagetToOneUser");
		soapObject.addProperty("token", token);
		soapObject.addProperty("message", message);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoString=soapSerializationEnvelope.bodyIn.toString();
				infoFromServer=catchJson(infoString);
				if (!infoFromServer.equals("error")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 加载最新的留言板留言
	 * @param startTag   分区间加载标签
	 * @return
	 */
	public int queryLeaveMsgs(int startTag)
	{
		// Returns SUCCESS with the messages stored, EMPTY when the reply holds no "id" text, or
		// FAILED; startTag pages through date-ordered messages.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryMessageOrderByDate");
		soapObject.addProperty("startTag", startTag);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String leaveMsgsFromServer=soapSerializationEnvelope.bodyIn.toString();
				// This reply carries a server time before the array, so catchJsonContainsDate also
				// updates serverTime as a side effect.
				String leaveMsgs=catchJsonContainsDate(leaveMsgsFromServer);
				if (leaveMsgs.indexOf("id")==-1) {
					flag=EMPTY;
				} else {
					String leaveMsgsJson="{\"leaveMessages\":"+leaveMsgs+"}";
					LeaveMessages leaveMessages=GsonUtil.parseJsonToObject(leaveMsgsJson, LeaveMessages.class);
					EntityTableUtil.setLeaveMessages(leaveMessages);
					// Stores both the LeaveMessages wrapper and its list.
					EntityTableUtil.setLeaveMessagesList(leaveMessages.getLeaveMessages());
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 加载某条留言的评论
	 * @param messageId 评论所属的留言id号
	 * @param startTag 分区间加载标签
	 * @return
	 */
	public int queryLeaveMsgComments(int messageId,int startTag)
	{
		// Same date-carrying flow as queryLeaveMsgs, scoped to one message id; both the wrapper
		// and the list are stored.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example","queryCommentOrderByDate");
		soapObject.addProperty("messageid", messageId);
		soapObject.addProperty("startTag", startTag);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String commentsFromServer=soapSerializationEnvelope.bodyIn.toString();
				String comments=catchJsonContainsDate(commentsFromServer);
				if (comments.indexOf("id")==-1) {
					flag=EMPTY;
				} else {
					String commentsJson="{\"leaveMsgComments\":"+comments+"}";
					LeaveMsgComments leaveMessageComments=GsonUtil.parseJsonToObject(commentsJson, LeaveMsgComments.class);
					EntityTableUtil.setComments(leaveMessageComments);
					EntityTableUtil.setCommentsList(leaveMessageComments.getComments());
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 获取评论者的基本信息以显示到view里，oldComment是从服务器返回的comment信息，类型根据commentType类别确定
	 * @param context
	 * @param oldComment
	 * @param commentType
	 * @return
	 */
	public BaseComment queryCommentUserInfo(Context context,BaseComment oldComment,int commentType)
	{
		// Returns a new comment object filled with the commenter's uid, avatar, name, date and
		// content, or null when the uid is empty, the user is unknown, or the lookup fails.
		// oldComment itself is not modified.
		BaseComment baseComment=null;
		String uid=oldComment.getUid();
		if (uid==null||uid.equals("")) {
			return baseComment;
		}
		String avatarUrl;
		String name;
		int date;
		String content;
		// commentType 1 builds an activity comment; any other value builds a leave-message
		// comment.
		if (commentType==1) {
    	   baseComment=new ActivityComments.ActivityComment();
       }else {
    	   baseComment=new LeaveMsgComments.LeaveMsgComment();
       }
		
		// Date and content are copied out first, because they come from oldComment whichever
		// branch fills the new object.
		date=oldComment.getDate();
		content=oldComment.getContent();
		
		QueryAvatarAndNameUtil queryAvatarAndNameUtil=new QueryAvatarAndNameUtil(context);
		queryAvatarAndNameUtil.queryAvatarAndName(uid);
		avatarUrl=queryAvatarAndNameUtil.getAvatarUrl();
		name=queryAvatarAndNameUtil.getName();
		// The server is asked only when the local table lacks an avatar or a name; otherwise the
		// local values are used directly.
		if (avatarUrl==null||avatarUrl.equals("")||name==null) {
			SoapObject soapObject=new SoapObject("http://service.example", "queryUser");
	        soapObject.addProperty("uid", uid);
	        SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
	        HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
	        try {
	            httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
	            if (soapSerializationEnvelope.getResponse()!=null) {
	            	String userInfoFromServer=soapSerializationEnvelope.bodyIn.toString();
	            	String userInfo=catchJson(userInfoFromServer);
	            	if (!userInfo.equals("no user")) {
	            		User user=GsonUtil.parseJsonToObject(userInfo, User.class);
						InsertNewUserInfoUtil insertNewUserInfoUtil=new InsertNewUserInfoUtil(context);
						// The fetched user is cached into the local table so later comments by the
						// same uid are answered locally.
						insertNewUserInfoUtil.insertUserInfo(user);
						baseComment.setUid(user.getUid());
						baseComment.setAvatarUrl(user.getUpicUrl());
						baseComment.setName(user.getUname());
						baseComment.setDate(date);
						baseComment.setContent(content);
	                    return baseComment;
	                    }
	            }
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
	        // Reached after a "no user" reply, a null response or an error, and in each case the
	        // method returns null.
	        baseComment=null;
		}else {
			baseComment.setUid(uid);
			baseComment.setAvatarUrl(avatarUrl);
			baseComment.setName(name);
			baseComment.setDate(date);
			baseComment.setContent(content);
		}
		return baseComment;
		
	}
	
	/**
	 * 评论一条留言
	 * @param uid
	 * @param messageId
	 * @param content
	 * @return
	 */
	public int sendLeaveMsgComment(String uid,int messageId,String content)
	{
		// Only an exact "ok" reply counts as SUCCESS; the comment is attached to the message by
		// its id.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "uploadComment");
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("messageid", messageId);
		soapObject.addProperty("content", content);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String info=catchJson(infoFromServer);
				if (info.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 发布一条新的留言，带照片
	 * @return
	 */
	public int publishLeaveMsg()
	{
		int flag=FAILED;
		// Requires EntityTableUtil's publishing message to be set beforehand; uid, content,
		// coordinates, city and photos all come from it.
		LeaveMessage leaveMessage=EntityTableUtil.getPublishingMsg();
		SoapObject soapObject=new SoapObject("http://service.example", "uploadMessageWithPhotos");
		soapObject.addProperty("uid", leaveMessage.getUid());
		soapObject.addProperty("content", leaveMessage.getContent());
		soapObject.addProperty("longitude", leaveMessage.getLongitude()+"");
		soapObject.addProperty("latitude", leaveMessage.getLatitude()+"");
		soapObject.addProperty("city", leaveMessage.getCity());
		List<String> list=leaveMessage.getPublishingLeaveMsgPhotosList();
		// Same eight-slot scheme as publishActivityWithPhotos: missing slots are sent as empty
		// strings, and photos beyond the eighth are dropped.
		for (int i=1;i<9;i++) {
			if ((i-1)<list.size()) {
				soapObject.addProperty("pdata"+i, list.get(i-1));
			}else {
				soapObject.addProperty("pdata"+i, "");
			}
		}
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String info=catchJson(infoFromServer);
				if (info.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 查询服务端记录的最新安卓版本号
	 */
	public String queryNewVersionNum()
	{
		// Defaults to an empty string rather than null, so callers get "" after a failure.
		String info="";
		SoapObject soapObject=new SoapObject("http://service.example", "getAndroidNewVersion");
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				info=catchJson(infoFromServer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return info;
		
	}
	
	/**
	 * 查询服务端记录的最新安卓版本下载地址及特性，返回未截取的原始内容
	 */
	public String queryNewVersionInfo()
	{
		// Returns the whole response body string without catchJson trimming, leaving parsing to
		// the caller; it is null on failure.
		String info=null;
		SoapObject soapObject=new SoapObject("http://service.example", "getNewAndroidDownLoadUrlAndFeature");
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				info=infoFromServer;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return info;
		
	}
	
	/**
	 * 向留言作者发送评论提醒
	 * @param uid
	 * @param message
	 * @return
	 */
	public int sendLeaveMsgCommentNotify(String uid,String message)
	{
		// Sends a comment reminder to the message author through the sendCommentRemind operation;
		// only "ok" counts as SUCCESS.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "sendCommentRemind");
		soapObject.addProperty("toUid", uid);
		soapObject.addProperty("messageTag", message);
		// The intro text shown with the reminder is a fixed Chinese sentence; the activity-comment
		// variant sends no intro.
		soapObject.addProperty("messageIntro", "我刚刚评论了你的留言");
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String info=catchJson(infoFromServer);
				if (info.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 根据留言Id加载对应的留言，存入entitytableutil中
	 * @param messageId
	 * @return
	 */
	public int queryLeaveMsgById(int messageId)
	{
		// Returns SUCCESS after storing the first message found, EMPTY when the reply holds no
		// "id" text, or FAILED.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "queryMessageById");
		soapObject.addProperty("messageId", messageId);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String leaveMsgsFromServer=soapSerializationEnvelope.bodyIn.toString();
				String leaveMsg=catchJsonContainsDate(leaveMsgsFromServer);
				if (leaveMsg.indexOf("id")==-1) {
					flag=EMPTY;
				} else {
					String msgResultJson="{\"leaveMessages\":"+leaveMsg+"}";
					LeaveMessages leaveMsgs=GsonUtil.parseJsonToObject(msgResultJson, LeaveMessages.class);
					List<LeaveMessage> leaveMsgslist=leaveMsgs.getLeaveMessages();
					// Only the first entry of the parsed list is kept as the notified message.
					if (leaveMsgslist!=null) {
						EntityTableUtil.setNotifiedLeaveMsg(leaveMsgslist.get(0));
					}
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 加载活动的评论
	 * @param activityId 评论所属的活动id
	 * @param startTag 分区间加载标签
	 * @return
	 */
	public int queryActivityComment(int activityId,int startTag)
	{
		// Same date-carrying flow as queryLeaveMsgComments, keyed by activity id; both the wrapper
		// and the list are stored.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example","queryActivityCommentOrderByDate");
		soapObject.addProperty("activityid", activityId);
		soapObject.addProperty("startTag", startTag);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String commentsFromServer=soapSerializationEnvelope.bodyIn.toString();
				String comments=catchJsonContainsDate(commentsFromServer);
				if (comments.indexOf("id")==-1) {
					flag=EMPTY;
				} else {
					String commentsJson="{\"activityComments\":"+comments+"}";
					ActivityComments activityComments=GsonUtil.parseJsonToObject(commentsJson, ActivityComments.class);
					EntityTableUtil.setActivityComments(activityComments);
					EntityTableUtil.setActivityCommentsList(activityComments.getActivityComments());
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 发布一条活动评论
	 * @param activityid
	 * @param uid
	 * @param content
	 * @return
	 */
	public int publishActivityComment(int activityid,String uid,String content)
	{
		// Only an exact "ok" reply counts as SUCCESS.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "uploadActivityComment");
		soapObject.addProperty("activityid", activityid);
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("content", content);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String info=catchJson(infoFromServer);
				if (info.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 发送活动评论提醒
	 * @param uid
	 * @param message
	 * @return
	 */
	public int sendActivityCommentNotify(String uid,String message)
	{
		int flag=FAILED;
		// Uses the same sendCommentRemind operation as sendLeaveMsgCommentNotify, but without the
		// messageIntro property.
		SoapObject soapObject=new SoapObject("http://service.example", "sendCommentRemind");
		soapObject.addProperty("toUid", uid);
		soapObject.addProperty("messageTag", message);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String info=catchJson(infoFromServer);
				if (info.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 根据手机号获得短信验证码，返回服务器返回的数字，失败时为FAILED
	 * @param telNumber
	 * @return
	 */
	public int getSmsVerification(String telNumber)
	{
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "sendSMSCodeToTelRegister");
		soapObject.addProperty("telNumber", telNumber);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String responseFromServer=soapSerializationEnvelope.bodyIn.toString();
				String infoFromServer=catchJson(responseFromServer);
				// Any reply containing "error" leaves FAILED. Otherwise the reply is parsed as an
				// int and returned as is, so the caller receives the server's number rather than a
				// status code.
				if (!infoFromServer.contains("error")) {
					flag=Integer.parseInt(infoFromServer);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 注册一个手机号注册的user
	 * @return
	 */
	public int signupViaPhone()
	{
		int flag=FAILED;
		// Requires EntityTableUtil's signup entity to be filled in, including the avatar bytes,
		// before this call.
		SignupEntity signupEntity=EntityTableUtil.getSignupEntity();
		SoapObject soapObject=new SoapObject("http://service.example", "addTelPhoneUser");
		soapObject.addProperty("telNumber", signupEntity.getTelNumber());
		soapObject.addProperty("code", signupEntity.getVerificationCode());
		soapObject.addProperty("uname", signupEntity.getUserName());
		soapObject.addProperty("password", signupEntity.getPassword());
		soapObject.addProperty("sex", signupEntity.getGender());
		// The avatar bytes are Base64-encoded into the picdata text property.
		String base64encodedData=Base64.encode(signupEntity.getAvatar());
		soapObject.addProperty("picdata", base64encodedData);
		soapObject.addProperty("dev_ver_info", devVerInfo);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String info=catchJson(infoFromServer);
				// "ok" gives SUCCESS, "error_userexit" gives SIGNUP_EXIST and "error_code" gives
				// SIGNUP_WRONG_VERIFICATION; anything else leaves FAILED.
				if (info.equals("ok")) {
					flag=SUCCESS;
				}else if (info.equals("error_userexit")) {
					flag=SIGNUP_EXIST;
				}else if (info.equals("error_code")) {
					flag=SIGNUP_WRONG_VERIFICATION;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//使用手机号登录
	public int signinViaPhone(String uid,String password)
	{
		// Only checks the credentials: an "ok" reply gives SUCCESS, and no user data is stored
		// here.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "telUserlogin");
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("password", password);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String backFromServer=soapSerializationEnvelope.bodyIn.toString();
				String backInfo=catchJson(backFromServer);
				if (backInfo.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 手机号重置密码
	 * @param telNumber 手机号
	 * @param code 用户获得的验证码
	 * @param password 用户新输入的密码
	 * @return
	 */
	public int resetPassword(String telNumber,String code,String password)
	{
		// "ok" gives SUCCESS and "error_code" gives SIGNUP_WRONG_VERIFICATION, reusing the signup
		// code for a wrong verification code; anything else leaves FAILED.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "updateUserPassWord");
		soapObject.addProperty("telNumber", telNumber);
		soapObject.addProperty("code", code);
		soapObject.addProperty("password", password);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("UserService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String backFromServer=soapSerializationEnvelope.bodyIn.toString();
				String infoReturn=catchJson(backFromServer);
				if (infoReturn.equals("ok")) {
					flag=SUCCESS;
				}else if (infoReturn.equals("error_code")) {
					flag=SIGNUP_WRONG_VERIFICATION;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 改变活动的详细信息
	 * @param activityId 活动id
	 * @param activityName 活动名称
	 * @param shopName 商铺名称
	 * @param shopTel 联系电话
	 * @param introduce 活动介绍
	 * @param address 商铺地址
	 * @param preNumer 预报名人数
	 * @param longitude 商铺经度
	 * @param latitude 商铺纬度
	 * @param startTime 活动开始时间
	 * @return
	 */
	public int changeActivityInfo(int activityId,String activityName,String shopName,String shopTel,String introduce,String address,int preNumer,double longitude,double latitude,int startTime)
	{
		// Sends every editable field in one request, coordinates as decimal strings; only "ok"
		// counts as SUCCESS.
		int flag=FAILED;
		String stringLongitude=longitude+"";
		String stringLatitude=latitude+"";
		SoapObject soapObject=new SoapObject("http://service.example", "updateActivityAllInfoAndLocation");
		soapObject.addProperty("activityId", activityId);
		soapObject.addProperty("ActivityName",activityName);
		soapObject.addProperty("shopname",shopName);
		soapObject.addProperty("telphone",shopTel);
		soapObject.addProperty("introduce",introduce);
		soapObject.addProperty("address",address);
		soapObject.addProperty("pre_number",preNumer);
		soapObject.addProperty("longitude", stringLongitude);
		soapObject.addProperty("latitude", stringLatitude);
		soapObject.addProperty("starttime",startTime);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE ht=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			ht.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String carry=catchJson(infoFromServer);
				if (carry.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 更换活动形象
	 * @param activityId 活动id
	 * @param uid 活动创建者uid
	 * @param oldPicUrl 老图片的地址
	 * @param picData base64后的新图片
	 * @return
	 */
	public int changeActivityLogo(int activityId,String uid,String oldPicUrl,String picData)
	{
		// picData must already be Base64 text, since this method forwards it unchanged; the old
		// picture address is sent so the server knows which image is replaced.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "updateActivityCustomPic");
		soapObject.addProperty("activityId", activityId);
		soapObject.addProperty("create_user_uid", uid);
		soapObject.addProperty("oldPic", oldPicUrl);
		soapObject.addProperty("picdata", picData);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE ht=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			ht.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				String carry=catchJson(infoFromServer);
				if (carry.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 根据城市查找某城市中的活动，此处需要的条件有经纬度、已有id、用户uid以及城市名称
	 * @param hasid   已有id列表供服务器跳过相同数据的查询
	 * @param cityname 城市名称
	 * @return
	 */
	public int queryActivitiesByCity(double longitude,double latitude,String hasid,String uid,String cityname)
	{
		// Same flow as queryActivityOrderByLocation with an added city name; results overwrite the
		// same home-page holder.
		int flag=FAILED;
		String stringLongitude=longitude+"";
		String stringLatitude=latitude+"";
		SoapObject soapObject=new SoapObject("http://service.example","queryActivityByCity");
		soapObject.addProperty("longitude", stringLongitude);
		soapObject.addProperty("latitude", stringLatitude);
		soapObject.addProperty("hasid", hasid);
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("cityname", cityname);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String cacheActivitiesFromServer=soapSerializationEnvelope.bodyIn.toString();
				String activitiesInfoWithDate=catchJsonContainsDate(cacheActivitiesFromServer);  //返回内容包含服务器时间
				if (activitiesInfoWithDate.indexOf("id")==-1) {
					flag=EMPTY;
				}else {
					String activitiesInfo="{\"activities\":"+activitiesInfoWithDate+"}";
					Activities homePageActivities=GsonUtil.parseJsonToObject(activitiesInfo, Activities.class);
					EntityTableUtil.setHomePageActivities(homePageActivities);
					flag=SUCCESS;
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 删除活动的某张照片
	 * @param activityId
	 * @param picUrl
	 * @return
	 */
	public int deleteActivityImages(int activityId,String picUrl)
	{
		// Identifies the activity as "aid" and the picture by its address; only "ok" counts as
		// SUCCESS.
		int flag=FAILED;
		SoapObject soapObject=new SoapObject("http://service.example", "deleteActivityPhoto");
		soapObject.addProperty("aid", activityId);
		soapObject.addProperty("picurl", picUrl);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String carrayFromServer=soapSerializationEnvelope.bodyIn.toString();
				String carry=catchJson(carrayFromServer);
				if (carry.equals("ok")) {
					flag=SUCCESS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 添加一张活动照片到活动照片里
	 * @param data  图片的byte数据
	 * @param uid
	 * @param aid
	 * @return
	 */
	public String addActivityImages(byte[] data,String uid,int aid)
	{
		// Returns the text catchJson extracts, not catchPhotoUrls, so any prefix in the reply is
		// kept; it is null on failure.
		String infoReturnFlag=null;
		SoapObject soapObject=new SoapObject("http://service.example", "addActivityPhoto");
		String base64encodedFile=Base64.encode(data);
		soapObject.addProperty("picdata", base64encodedFile);
		soapObject.addProperty("uid", uid);
		soapObject.addProperty("aid", aid);
		SoapSerializationEnvelope soapSerializationEnvelope=getSSE(soapObject);
		HttpTransportSE httpTransportSE=new HttpTransportSE(getServiceUrl("ActivityService"));
		try {
			httpTransportSE.call(soapObject.getNamespace().toString()+"/"+soapObject.getName(), soapSerializationEnvelope);
			if (soapSerializationEnvelope.getResponse()!=null) {
				String infoFromServer=soapSerializationEnvelope.bodyIn.toString();
				infoReturnFlag=catchJson(infoFromServer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return infoReturnFlag;
		
	}
	
	//截取返回内容中"return="与"; }"之间的部分
	private String catchJson(String jsonContains){
		// Starts at the last "return=" and ends at the first "; }". For example,
		// "queryUserResponse{return=ok; }" yields "ok", since "return=" is seven characters long.
		int xptStartPosition=jsonContains.lastIndexOf("return=")+7;
        int xptEndPosition=jsonContains.indexOf("; }");
        return jsonContains.substring(xptStartPosition, xptEndPosition);
	}
	
	/**
	 * 获取最近一次解析得到的服务器时间
	 * @return
	 */
	public static int getServerTime()
	{
		// Returns whatever the latest date-carrying reply stored, or 0 if none has been parsed
		// yet.
		return serverTime;
	}
	
	//解析返回内容中date之后的服务器时间，并截取其后的json数组内容
	private String catchJsonContainsDate(String jsonContains){
		String dateStr=null;
		// The server time is read as the ten characters starting six past the "date" marker. For
		// example, with "date" at index 20 the time is taken from indices 26 to 35.
		int dateXptStartPostion=jsonContains.indexOf("date")+6;
		int dateXptEndPosition=jsonContains.indexOf("date")+16;
		dateStr=jsonContains.substring(dateXptStartPostion, dateXptEndPosition);
		// Only a numeric slice is trusted; anything else skips both the time update and the
		// content extraction.
		boolean accurateFlag=RegexUtil.checkNum(dateStr);
		// The content slice starts past the array's opening bracket, so the bracket is added back
		// here.
		StringBuffer sb=new StringBuffer("[");
		if (accurateFlag) {
			serverTime=Integer.parseInt(dateStr);
			// Content begins eighteen past the marker, two characters after the time; with "date"
			// at index 20 it starts at index 38 and runs to the first "; }".
			int contextXptStartPosition=jsonContains.indexOf("date")+18;
			int contextXptEndPosition=jsonContains.indexOf("; }");
			sb.append(jsonContains.substring(contextXptStartPosition, contextXptEndPosition));
			String temp=sb.toString();
			// When nothing followed the time, the lone "[" is closed into "[]", which holds no
			// "id" text and so makes callers report EMPTY.
			if (temp.trim().equals("[")) { //即内容为空时补全"]"
				sb.append("]");
			}
		}else {
			// A non-numeric date slice returns just "[", which callers also treat as EMPTY because
			// it contains no "id".
			return sb.toString();
		}
		
		return sb.toString();
	}
	
	//截取返回内容中"ok_"之后到"; }"之间的图片地址
	private String catchPhotoUrls(String photoUrls){
		// Starts after the last "ok_" marker, which is three characters long, and ends at the
		// first "; }".
		int xptStartPosition=photoUrls.lastIndexOf("ok_")+3;
        int xptEndPosition=photoUrls.indexOf("; }");
        return photoUrls.substring(xptStartPosition, xptEndPosition);
	}
	
	//服务地址:设置zudui.server给出服务器,默认为原服务器
	private static String getServiceUrl(String service){
		// The server root comes from the "zudui.server" system property when it is set, otherwise
		// from the built-in default. The service name and "?wsdl" are appended after
		// "/WebService/services/", so "UserService" gives that path under the chosen root.
		return System.getProperty("zudui.server", "http://203.0.113.10:8080")+"/WebService/services/"+service+"?wsdl";
	}
	
	private SoapSerializationEnvelope getSSE(SoapObject soapObject){

		// Every request uses a SOAP 1.1 envelope carrying the given SoapObject as its outgoing
		// body.
		SoapSerializationEnvelope soapSerializationEnvelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
  		soapSerializationEnvelope.bodyOut=soapObject;
  		// dotNet is false, so ksoap2 does not apply its .NET-style encoding of the body.
  		soapSerializationEnvelope.dotNet=false;
  		soapSerializationEnvelope.setOutputSoapObject(soapObject);
  		return soapSerializationEnvelope;
	}
}
