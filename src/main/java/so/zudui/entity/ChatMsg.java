/*
 * One chat line: a user id, text, a date string and a direction. It can also carry the activity or
 * message-board note the line refers to.
 */
package so.zudui.entity;

/**
 * 聊天页面显示的一条消息
 */
public class ChatMsg {

	private String userId;
	private String msg;
	private String date;
	private String from;  //"IN"收到 "OUT"发出
	private Activities.Activity activity;  //消息涉及的活动,可为null
	private LeaveMessages.LeaveMessage leaveMsg;  //留言板通知涉及的留言,可为null

	/**
	 * Leaves activity and leaveMsg null; only leaveMsg can be set afterwards.
	 */
	public ChatMsg(String userId, String msg, String date, String from) {
		this.userId = userId;
		this.msg = msg;
		this.date = date;
		this.from = from;
	}

	/**
	 * Chains to the four-argument constructor, then attaches the activity, which has no setter.
	 */
	public ChatMsg(String userId, String msg, String date, String from, Activities.Activity activity) {
		this(userId, msg, date, from);
		this.activity = activity;
	}

	public String getUserId() {
		return userId;
	}

	public String getMsg() {
		return msg;
	}

	public String getDate() {
		return date;
	}

	public String getFrom() {
		return from;
	}

	public Activities.Activity getActivity() {
		return activity;
	}

	public LeaveMessages.LeaveMessage getLeaveMsg() {
		return leaveMsg;
	}

	public void setLeaveMsg(LeaveMessages.LeaveMessage leaveMsg) {
		this.leaveMsg = leaveMsg;
	}

}
