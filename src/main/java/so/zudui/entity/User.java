/*
 * Mutable user profile holding identity, avatar, gender, city, score, push token, coordinates,
 * friend and photo lists kept as comma-wrapped strings, background, device info, shop name and
 * privilege type. Every field has a plain getter and setter, with two exceptions. lastChatcontent
 * is write-only here. addFriendIds extends the friend string in place instead of replacing it.
 */
package so.zudui.entity;

/**
 * 用户实体类,字段名即服务器返回json的键
 */
public class User {

	private int id;
	private String uid;
	private String uname;
	private String upicUrl;
	private int sex;  //1男 2女
	private String city;
	private int score;
	private String devtoken;
	/**
	 * Coordinates default to 0.0 until set, so a user with no location reads as 0,0.
	 */
	private double longitude;
	private double latitude;
	private String friendIds;  //形如",id1,id2,"
	private String bgimage;
	private String showImages;  //形如",url1,url2,"
	private String devVerInfo;
	private String shopName;
	private int userType;  //特权用户类型
	private String lastChatcontent;  //最后一条聊天内容,仅本地使用

	public User() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUpicUrl() {
		return upicUrl;
	}

	public void setUpicUrl(String upicUrl) {
		this.upicUrl = upicUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getDevtoken() {
		return devtoken;
	}

	public void setDevtoken(String devtoken) {
		this.devtoken = devtoken;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getFriendIds() {
		return friendIds;
	}

	public void setFriendIds(String friendIds) {
		this.friendIds = friendIds;
	}

	public String getBgimage() {
		return bgimage;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public String getShowImages() {
		return showImages;
	}

	public void setShowImages(String showImages) {
		this.showImages = showImages;
	}

	public String getDevVerInfo() {
		return devVerInfo;
	}

	public void setDevVerInfo(String devVerInfo) {
		this.devVerInfo = devVerInfo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	//追加好友id,参数形如"id,"
	public void addFriendIds(String newFriendIds) {
		// Plain string concatenation with no separator or duplicate check: friendIds ",3," plus
		// "7," gives ",3,7,", and adding "3," again gives ",3,7,3,".
		this.friendIds = friendIds + newFriendIds;
	}

	/**
	 * There is no getter for lastChatcontent, so the code shown can set this value but never read
	 * it back.
	 */
	public void setLastChatcontent(String lastChatcontent) {
		this.lastChatcontent = lastChatcontent;
	}

}
