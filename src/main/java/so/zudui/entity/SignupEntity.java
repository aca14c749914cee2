/*
 * Mutable holder that collects the phone-signup form across its steps: phone number, code, name,
 * password, gender and avatar bytes. Each step sets its own part, and nothing here validates or
 * clears the values.
 */
package so.zudui.entity;

/**
 * 手机号注册时各步骤填写的信息
 */
public class SignupEntity {

	private String telNumber;
	private String verificationCode;
	private String userName;
	private String password;
	private int gender;  //1男 2女
	private byte[] avatar;

	public SignupEntity() {

	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * Keeps the array reference it is given, so later writes to the caller's array also change
	 * what getAvatar returns.
	 */
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

}
