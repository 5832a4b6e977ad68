/*
 * Collects chat-window settings through chainable setters. Bubble colours, radii and texts go into
 * a ChatConfig that apply serialises to JSON with Gson and hands to SessionManager. Status bar and
 * title bar setters instead write straight to static AppConfig fields, so they take effect without
 * apply. getInstance returns one shared object but replaces its ChatConfig on every call, so one
 * chain should run from a single getInstance through apply. After apply, chatConfig is null until
 * the next getInstance.
 */
package com.example.weblibrary.Manager;

import com.example.weblibrary.Bean.ChatConfig;
import com.example.weblibrary.Bean.TitleTheme;
import com.google.gson.Gson;

import app.config.AppConfig;
import sdk.core.internal.manager.SessionManager;

/**
 * 功能定制
 */
public class ChatConfigManager {

    /**
     * Holds pending settings between getInstance and apply, and is null after apply.
     */
    public ChatConfig chatConfig;

    /**
     * Holder class: the single instance is created on the first getInstance call, and the JVM's
     * class initialisation makes that creation thread-safe.
     */
    private static class ChatConfigManagerInner {
        public static final ChatConfigManager instance = new ChatConfigManager();
    }

    public static ChatConfigManager getInstance() {
        // Discards any settings from a chain that never reached apply.
        ChatConfigManagerInner.instance.chatConfig = new ChatConfig();
        return ChatConfigManagerInner.instance;
    }

    /**
     * 提交配置
     *
     */
    public void apply() {
        Gson gson = new Gson();
        String chatConfigJson = gson.toJson(chatConfig);
        SessionManager.getInstance().setChatConfig(chatConfigJson);
        // Clearing it means a later ChatConfig setter throws NullPointerException unless
        // getInstance is called again first.
        chatConfig = null;
    }

    // =========================================================== 常规设置 ============================================================

    /**
     * 设置状体栏背景色
     */
    public ChatConfigManager setStatusBarColor(int backgroundColor) {
        // Writes static state that the JSON does not include and that getInstance does not reset.
        AppConfig.statusBarColor = backgroundColor;
        return this;
    }

    /**
     * 设置标题栏样式
     */
    public ChatConfigManager setTitleTheme(TitleTheme titleTheme) {
        AppConfig.titleTheme = titleTheme;
        return this;
    }

    /**
     * 设置标题栏背景色
     */
    public ChatConfigManager setTitleBackgroundColor(int backgroundColor) {
        AppConfig.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * 设置标题栏阴影高度
     */
    public ChatConfigManager setTitleElevationHeight(int elevationHeight) {
        AppConfig.elevationHeight = elevationHeight;
        return this;
    }

    /**
     * 标题栏是否显示
     */
    public ChatConfigManager setToolbarVisible(boolean visible) {
        AppConfig.toolbarVisible = visible;
        return this;
    }

    /**
     * 设置标题栏背景
     */
    public ChatConfigManager setTitleBackImage(int titleBarHeight) {
        // Stores the argument as AppConfig.titleBarHeight.
        AppConfig.titleBarHeight = titleBarHeight;
        return this;
    }

    // =========================================================== 气泡设置 ============================================================

    /**
     * 设置左侧聊天气泡文本颜色
     */
    public ChatConfigManager setLeftChatTextColor(int color) {
        // Formatted to eight hex digits, so dropping the first two characters leaves the RGB value:
        // 0xFF336699 formats to "FF336699" and 0x336699 to "00336699", both leaving "336699".
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setLeftChatTextColor(temp);
        return this;
    }

    /**
     * 设置左侧聊天气泡背景色
     */
    public ChatConfigManager setLeftChatBubbleBackgroundColor(int color) {
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setLeftChatBubbleBackgroundColor(temp);
        return this;
    }

    /**
     * 设置左侧聊天气泡圆角大小
     */
    public ChatConfigManager setLeftChatBubbleRadius(double px) {
        // Radii are stored as the double's decimal string, so 8 becomes "8.0".
        chatConfig.setLeftChatBubbleRadius(String.valueOf(px));
        return this;
    }

    /**
     * 设置右侧聊天气泡文本颜色
     */
    public ChatConfigManager setRightChatTextColor(int color) {
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setRightChatTextColor(temp);
        return this;
    }

    /**
     * 设置右侧聊天气泡背景色
     */
    public ChatConfigManager setRightChatBubbleBackgroundColor(int color) {
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setRightChatBubbleBackgroundColor(temp);
        return this;
    }

    /**
     * 设置右侧聊天气泡圆角大小
     */
    public ChatConfigManager setRightChatBubbleRadius(double px) {
        chatConfig.setRightChatBubbleRadius(String.valueOf(px));
        return this;
    }

    /**
     * 设置系统提示文本颜色（说明访客连接信息）
     */
    public ChatConfigManager setSystemTipsTextColor(int color) {
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setSystemTipsTextColor(temp);
        return this;
    }

    /**
     * 设置系统提示背景色（说明访客连接信息）
     */
    public ChatConfigManager setSystemTipsBackgroundColor(int color) {
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setSystemTipsBackgroundColor(temp);
        return this;
    }

    /**
     * 设置加载历史聊天记录头部的文字。
     */
    public ChatConfigManager setRefreshingHeaderText(String str) {
        // Stored unchanged, null included.
        chatConfig.setRefreshingHeaderText(str);
        return this;
    }

    /**
     * 设置加载历史聊天记录头部文字颜色。
     */
    public ChatConfigManager setRefreshingHeaderTextColor(int color) {
        String temp = String.format("%08x", color).toUpperCase();
        temp = temp.substring(2);//只取后面的RGB的色值
        chatConfig.setRefreshingHeaderTextColor(temp);
        return this;
    }

    /**
     * 设置无更多历史记录时头部文字显示的内容
     */
    public ChatConfigManager setRefreshingNoMoreHeaderText(String str) {
        chatConfig.setRefreshNoMoreDataHeaderText(str);
        return this;
    }

    /**
     * 设置欢迎语
     */
    public ChatConfigManager setWelcomeText(String str) {
        chatConfig.setWelcomeText(str);
        return this;
    }

}
