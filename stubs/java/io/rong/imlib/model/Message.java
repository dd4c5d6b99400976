// Stand-in for the IM client SDK (its cloud service can't be had): one message of a conversation, its
// target and content (the type and object name are not read back here)
package io.rong.imlib.model;

public class Message {

    private String targetId;
    private MessageContent content;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setObjectName(String objectName) {
    }
}
