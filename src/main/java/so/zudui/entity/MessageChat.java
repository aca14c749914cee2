/*
 * Mutable record of one chat message: sender and receiver ids, text, time, type and read flag,
 * built through setters and read back through getters.
 */
package so.zudui.entity;

/**
 * 本地message表中的一条聊天消息
 */
public class MessageChat {

	private String fromId;
	private String toId;
	private String content;
	private int date;  //秒
	/**
	 * type has a getter but no setter, so an instance built with the no-arg constructor and
	 * setters keeps it null.
	 */
	private String type;
	private int tag;  //0未读 1已读

	public MessageChat() {

	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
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

	public void setDate(int date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

}
