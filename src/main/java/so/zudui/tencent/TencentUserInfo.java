/*
 * Holds a QQ user's profile as returned; getters rename the avatar fields and turn the gender text
 * into a number.
 */
package so.zudui.tencent;

/**
 * qq返回来的用户信息
 */
public class TencentUserInfo {
	//唯一标识
	private String openId;
	//昵称
	private String nickname;
	//用户小头像
	private String figureurl_qq_1;
	//用户大头像
	private String figureurl_qq_2;
	//性别
	private String gender;

	
	public String getOpenId() {
		return openId;
	}
	
	public String getNickname() {
		return nickname;
	}

	public String getSmallAvatarUrl() {
		return figureurl_qq_1;
	}

	public String getBigAvatarUrl() {
		return figureurl_qq_2;
	}

	/**
	 * "男" maps to 1 and any other text to 2; a null gender throws NullPointerException.
	 */
	public int getGender() {
		int genderInInt;
		if(gender.equals("男")){
			genderInInt = 1;
		}else{
			genderInInt = 2;
		}
		return genderInInt;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
	

}
