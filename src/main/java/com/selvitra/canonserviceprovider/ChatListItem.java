package com.selvitra.canonserviceprovider;

/**
 * One chat message. The database stores it under its getter names: chatMessage,
 * chatMessageSender and chatTime.
 */
public class ChatListItem {
    private String chatMessage;
    private String chatMessageSender;
    /**
     * Seconds since the epoch, as text. The chat test stores "7260" and expects it shown as 02:01
     * in UTC.
     */
    private String chatTime;

    public ChatListItem(String chatMessage, String chatMessageSender, String chatTime) {
        this.chatMessage = chatMessage;
        this.chatMessageSender = chatMessageSender;
        this.chatTime = chatTime;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public String getChatMessageSender() {
        return chatMessageSender;
    }

    public String getChatTime() {
        return chatTime;
    }
}
