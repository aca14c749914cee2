package so.zudui.constants;

/**
 * Codes 1 to 4 name the login source, and a repeat Tencent login has its own code.
 */
public interface LoginConditions {

	//从新浪登陆
	int LOGIN_SINA = 1;
	//从腾讯登陆
	int LOGIN_TENCENT = 2;
	//从腾讯再次登陆
	int LOGIN_TENCENT_AGAIN = 3;
	//从手机号码登陆
	int LOGIN_PHONE = 4;
	
}
