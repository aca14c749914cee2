/*
 * Shared comment fields: author uid, avatar url, name, a time in seconds and the text, each set
 * through a plain setter.
 */
package so.zudui.entity;

/**
 * 活动评论与留言评论的父类
 */
public class BaseComment {

	private String uid;
	private String avatarUrl;
	private String name;
	private int date;  //秒
	private String content;

	/**
	 * Strings start null and date starts at 0.
	 */
	public BaseComment() {

	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
