/*
 * Holds a user's id, nickname, avatar address and gender, filled from JSON whose keys match the
 * field names. This is why profile_image_url keeps its underscore form.
 */
package so.zudui.weibo.entity;

/**
 * 新浪微博返回的用户信息
 */
public class ProfileInfo {
	//微博用户id
	private long id;
	//昵称
	private String name;
	//头像地址
	private String profile_image_url;
	//性别: m 男, f 女
	private String gender;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfileImageUrl() {
		return profile_image_url;
	}

	/**
	 * 服务器的性别: "m" 为 1(男), 其余为 2(女)
	 */
	public int getGender() {
		// Any value other than "m", including a missing or null gender, maps to 2.
		if ("m".equals(gender)) {
			return 1;
		}
		return 2;
	}
}
