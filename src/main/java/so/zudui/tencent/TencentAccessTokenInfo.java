/*
 * Holds the access token, its lifetime and the QQ openid from a login, kept as strings; the
 * snake-case field names are what a JSON mapper fills.
 */
package so.zudui.tencent;

/**
 * 腾讯登录返回的授权信息
 */
public class TencentAccessTokenInfo {
	//qq空间的接口用户校验令牌
	private String access_token;  
	//access_token有效时间
	private String expires_in;
	//这个是qq用户的唯一标识
	private String openid;

	public void setAccessToken(String access_token) {
		this.access_token = access_token;
	}

	public String getAccessToken() {
		return access_token;
	}

	public void setExpiresIn(String expires_in) {
		this.expires_in = expires_in; 
	}
	
	public String getExpiresIn() {
		return expires_in; 
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}

	/**
	 * Builds a lowercased copy on every call, leaving the stored value unchanged, e.g. "AbC12"
	 * becomes "abc12"; a null openid throws NullPointerException.
	 */
	public String getOpenid() {
		//返回的openid中的大写字母全转换为小写
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < openid.length(); i++){
			char ch = openid.charAt(i);
			if(Character.isUpperCase(ch)){
				ch = Character.toLowerCase(ch);
			}
			sb.append(ch);
		}
		return sb.toString();
	}
	
}
