/*
 * Holds twelve optional strings, each written by its own setter and never read inside the class; a
 * setter stores its argument as given, with no check of hex format or radius, and null puts a
 * field back to unset.
 */
package com.example.weblibrary.Bean;

/**
 * Bubble and text settings of the chat page, sent to it as JSON by ChatConfigManager.apply.
 * Colours are RGB hex strings such as "336699"; unset fields are left out of the JSON.
 */
public class ChatConfig {
    /**
     * Text colour, background colour and corner radius of the left bubbles; the radius is kept as
     * a string like the colours.
     */
    private String leftChatTextColor;
    private String leftChatBubbleBackgroundColor;
    private String leftChatBubbleRadius;
    /**
     * The same three settings for the right bubbles.
     */
    private String rightChatTextColor;
    private String rightChatBubbleBackgroundColor;
    private String rightChatBubbleRadius;
    /**
     * Text and background colours of system tips.
     */
    private String systemTipsTextColor;
    private String systemTipsBackgroundColor;
    /**
     * Header text while refreshing, its colour, and the header text once there is no more data.
     */
    private String refreshingHeaderText;
    private String refreshingHeaderTextColor;
    private String refreshNoMoreDataHeaderText;
    private String welcomeText;

    /**
     * Setters return void, so unlike VisitorConfigManager's they can't be chained.
     */
    public void setLeftChatTextColor(String leftChatTextColor) {
        this.leftChatTextColor = leftChatTextColor;
    }

    public void setLeftChatBubbleBackgroundColor(String leftChatBubbleBackgroundColor) {
        this.leftChatBubbleBackgroundColor = leftChatBubbleBackgroundColor;
    }

    public void setLeftChatBubbleRadius(String leftChatBubbleRadius) {
        this.leftChatBubbleRadius = leftChatBubbleRadius;
    }

    public void setRightChatTextColor(String rightChatTextColor) {
        this.rightChatTextColor = rightChatTextColor;
    }

    public void setRightChatBubbleBackgroundColor(String rightChatBubbleBackgroundColor) {
        this.rightChatBubbleBackgroundColor = rightChatBubbleBackgroundColor;
    }

    public void setRightChatBubbleRadius(String rightChatBubbleRadius) {
        this.rightChatBubbleRadius = rightChatBubbleRadius;
    }

    public void setSystemTipsTextColor(String systemTipsTextColor) {
        this.systemTipsTextColor = systemTipsTextColor;
    }

    public void setSystemTipsBackgroundColor(String systemTipsBackgroundColor) {
        this.systemTipsBackgroundColor = systemTipsBackgroundColor;
    }

    public void setRefreshingHeaderText(String refreshingHeaderText) {
        this.refreshingHeaderText = refreshingHeaderText;
    }

    public void setRefreshingHeaderTextColor(String refreshingHeaderTextColor) {
        this.refreshingHeaderTextColor = refreshingHeaderTextColor;
    }

    public void setRefreshNoMoreDataHeaderText(String refreshNoMoreDataHeaderText) {
        this.refreshNoMoreDataHeaderText = refreshNoMoreDataHeaderText;
    }

    /**
     * Setting a field again replaces the earlier value; nothing here reads it back.
     */
    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }
}
