/*
 * Parsed user list: the outer object holds the list, and each Friend carries one user's profile
 * and location. Each Friend also holds comma-wrapped friend-id and image-url strings and a
 * client-side checked flag. DetailsParticipantsAdapter reads uname and upicUrl from it to draw
 * participant cells.
 */
package so.zudui.entity;

import java.util.List;

/**
 * 好友(用户)列表,json为{"friends":[...]}
 */
public class Friends {

	/**
	 * Null until parsing fills it; getFriendsList returns it as-is, not a copy.
	 */
	private List<Friend> friends;

	public List<Friend> getFriendsList() {
		return friends;
	}

	public static class Friend {

		private int id;
		/**
		 * A string identifier kept separately from the int id.
		 */
		private String uid;
		private String uname;
		/**
		 * Avatar url. DetailsParticipantsAdapter rewrites a trailing "/40" to "/100" before
		 * loading it, so the value must be non-null there.
		 */
		private String upicUrl;
		private int sex;  //1男 2女
		private String city;
		private int score;
		private String devtoken;
		private double longitude;
		private double latitude;
		private String friendIds;  //形如",id1,id2,"
		private String bgimage;
		private String showImages;  //形如",url1,url2,"
		private String devVerInfo;
		private String shopName;
		private int userType;  //特权用户类型
		/**
		 * False on every new Friend; setChecked is its only writer in this class.
		 */
		private boolean checked;  //是否被选中,服务器不返回

		/**
		 * Fields start at their defaults: 0, null and false.
		 */
		public Friend() {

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

		/**
		 * city has a getter but no setter.
		 */
		public String getCity() {
			return city;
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

		/**
		 * Replaces the stored background image url as given.
		 */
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

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

}
