/*
 * Holds one entry on the main message page: the sending user, an unread count and the message
 * text, set through the three-argument constructor or the setters.
 */
package so.zudui.entity;

/**
 * 主页面消息页的消息实体类
 */
public class MessagePageMsg {

    private User fromUser;
    private int unreadNum;
    private String content;

    /**
     * This constructor leaves fromUser and content null and unreadNum zero until the setters fill
     * them.
     */
    public MessagePageMsg() {

    }

    public MessagePageMsg(User fromUser, int unreadNum, String content) {
        this.fromUser = fromUser;
        this.unreadNum = unreadNum;
        this.content = content;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
