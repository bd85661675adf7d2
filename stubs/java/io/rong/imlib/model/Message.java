/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imlib.model;

public class Message {
    /**
     * Three states in this stub; RongCloud's SentStatus also has more, such as RECEIVED and READ.
     */
    public enum SentStatus { SENDING, SENT, FAILED }

    private final String targetId;
    private final Conversation.ConversationType conversationType;
    private final MessageContent content;
    private SentStatus sentStatus = SentStatus.SENDING;

    public Message(String targetId, Conversation.ConversationType type, MessageContent content) {
        this.targetId = targetId;
        this.conversationType = type;
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }
}
