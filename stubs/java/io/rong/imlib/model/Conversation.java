// Stand-in for the IM client SDK (its cloud service can't be had): conversation kinds
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only two of the SDK's conversation types.
         */
        PRIVATE, CHATROOM
    }
}
