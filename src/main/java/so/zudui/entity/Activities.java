/*
 * Data classes for a list of activities as parsed from JSON. The outer object holds the list. Each
 * Activity carries the server fields plus fields that only the client fills when publishing or
 * displaying. Several fields hold comma-wrapped id or url strings, which callers split themselves.
 */
package so.zudui.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表,json为{"activities":[...]}
 */
public class Activities {

	/**
	 * Null until parsing fills it; the getter returns it as-is.
	 */
	private List<Activity> activities;

	public List<Activity> getActivities() {
		return activities;
	}

	/**
	 * Most fields have setters. id, activityType, joinUserId, customPicUrl and payInfo have only
	 * getters, so their values come from outside this class. sponsorType and specialName have only
	 * setters.
	 */
	public static class Activity {

		private int id;
		private String name;
		private String shopName;
		private String address;
		private int startTime;  //开始时间,秒
		private String shoptel;
		private int preNumber;
		private int activityType;  //即游戏种类id
		private String introduce;
		/**
		 * Coordinates are kept as plain doubles, unlike the GeoPoint in Poi.
		 */
		private double longitude;
		private double latitude;
		private String createUserUid;
		private String telJoinUserId;  //参与者,形如",uid1,tel_...,"
		private String joinUserId;
		private String city;
		private String customPicUrl;
		private int duration;  //持续时间,秒
		private String photos;  //形如",url1,url2,"
		private String telphone;
		private String payInfo;
		//以下为客户端使用
		private String customBase64String;  //发布时的自定义图标
		private String createUserPhotos;  //发布时携带的旧图地址
		private List<String> newActivityPhotosList;  //发布时新图的Base64
		private String iconUrl;  //游戏种类图标
		private int executeStatus;  //180/181/182
		private int sponsorType;  //创建人用户类型
		private String specialName;  //特权用户店铺名
		/**
		 * Starts as an empty list, unlike newActivityPhotosList, so addToParticipantsAvatar works
		 * on a freshly built object.
		 */
		private List<String> participantsAvatar = new ArrayList<String>();  //首页显示的参与者头像

		/**
		 * Leaves every field at its default: numbers are 0, strings and newActivityPhotosList are
		 * null.
		 */
		public Activity() {

		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public int getStartTime() {
			return startTime;
		}

		public void setStartTime(int startTime) {
			this.startTime = startTime;
		}

		public String getShoptel() {
			return shoptel;
		}

		public void setShoptel(String shoptel) {
			this.shoptel = shoptel;
		}

		public int getPreNumber() {
			return preNumber;
		}

		public void setPreNumber(int preNumber) {
			this.preNumber = preNumber;
		}

		public int getActivityType() {
			return activityType;
		}

		public String getIntroduce() {
			return introduce;
		}

		public void setIntroduce(String introduce) {
			this.introduce = introduce;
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

		public String getCreateUserUid() {
			return createUserUid;
		}

		public void setCreateUserUid(String createUserUid) {
			this.createUserUid = createUserUid;
		}

		public String getTelJoinUserId() {
			return telJoinUserId;
		}

		public void setTelJoinUserId(String telJoinUserId) {
			this.telJoinUserId = telJoinUserId;
		}

		public String getJoinUserId() {
			return joinUserId;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCustomPicUrl() {
			return customPicUrl;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public String getPhotos() {
			return photos;
		}

		/**
		 * Replaces the whole comma-wrapped string; nothing here checks its format.
		 */
		public void setPhotos(String photos) {
			this.photos = photos;
		}

		public String getTelphone() {
			return telphone;
		}

		public void setTelphone(String telphone) {
			this.telphone = telphone;
		}

		public String getPayInfo() {
			return payInfo;
		}

		public String getCustomBase64String() {
			return customBase64String;
		}

		public void setCustomBase64String(String customBase64String) {
			this.customBase64String = customBase64String;
		}

		public String getCreateUserPhotos() {
			return createUserPhotos;
		}

		public void setCreateUserPhotos(String createUserPhotos) {
			this.createUserPhotos = createUserPhotos;
		}

		/**
		 * May be null, because nothing in this class creates it.
		 */
		public List<String> getNewActivityPhotosList() {
			return newActivityPhotosList;
		}

		public void setNewActivityPhotosList(List<String> newActivityPhotosList) {
			this.newActivityPhotosList = newActivityPhotosList;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public int getExecuteStatus() {
			return executeStatus;
		}

		public void setExecuteStatus(int executeStatus) {
			this.executeStatus = executeStatus;
		}

		public void setSponsorType(int sponsorType) {
			this.sponsorType = sponsorType;
		}

		public void setSpecialName(String specialName) {
			this.specialName = specialName;
		}

		/**
		 * Returns the live list, so changes made by the caller show in this object.
		 */
		public List<String> getParticipantsAvatar() {
			return participantsAvatar;
		}

		/**
		 * Appends in call order and keeps duplicates.
		 */
		public void addToParticipantsAvatar(String avatarUrl) {
			participantsAvatar.add(avatarUrl);
		}

	}

}
