/*
 * Has no setters, so only code writing fields directly fills it; replyInfo nests another ChatInfo,
 * one level per quoted message.
 */
package privaza.android.baselib.model.livestream;

/**
 * One chat message of a live stream: who sent it, the text and the message it replies to.
 */
public class ChatInfo {

    private String userId;
    private String text;
    private ChatInfo replyInfo;

    public ChatInfo() {
    }

    public String getUserId() { return userId; }

    public String getText() { return text; }

    public ChatInfo getReplyInfo() { return replyInfo; }
}
