/*
 * Wraps a list of message-board posts, each a LeaveMessage carrying the poster's identity, text,
 * time, position, city, comment count and photo references. Fields without setters (id, uname,
 * upicurl, date, picUrl, photos) can only be read by the code shown. The setters let a post being
 * composed on the device carry its uid, content, coordinates, city, count and photo data. The list
 * getter hands out the field itself, not a copy.
 */
package so.zudui.entity;

import java.util.List;

/**
 * 留言列表,json为{"leaveMessages":[...]}
 */
public class LeaveMessages {

	private List<LeaveMessage> leaveMessages;

	public List<LeaveMessage> getLeaveMessages() {
		return leaveMessages;
	}

	public static class LeaveMessage {

		private int id;
		/**
		 * Unlike uname and upicurl, uid has a setter, so a locally composed post can be tagged
		 * with its author.
		 */
		private String uid;
		private String uname;
		private String upicurl;  //注意为小写
		private String content;
		private int date;  //秒
		private double longitude;
		private double latitude;
		private String city;
		private int commentNum;
		private String picUrl;
		private String photos;  //形如",url1,url2,"
		private List<String> publishingLeaveMsgPhotosList;  //发布时图片的Base64

		public LeaveMessage() {

		}

		public int getId() {
			return id;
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

		public String getUpicurl() {
			return upicurl;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getDate() {
			return date;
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

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public int getCommentNum() {
			return commentNum;
		}

		public void setCommentNum(int commentNum) {
			this.commentNum = commentNum;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getPhotos() {
			return photos;
		}

		public List<String> getPublishingLeaveMsgPhotosList() {
			return publishingLeaveMsgPhotosList;
		}

		/**
		 * The setter is named setPublish... while the getter is getPublishing..., so search for
		 * both names when renaming this property.
		 */
		public void setPublishLeaveMsgPhotosList(List<String> publishingLeaveMsgPhotosList) {
			this.publishingLeaveMsgPhotosList = publishingLeaveMsgPhotosList;
		}

	}

}
