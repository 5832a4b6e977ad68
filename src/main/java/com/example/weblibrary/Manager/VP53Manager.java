/*
 * Singleton entry point for host apps. Each call that needs a result first stores its callback in
 * CallbackManager, then delegates the work to one BusinessTask. AppConfig.isSdkReady is shared
 * state: loginService sets it and logs in only the first time, and quitService uses it to choose
 * between a real quit and local cleanup. Config managers are handed out as their own singletons.
 */
package com.example.weblibrary.Manager;

import android.content.Context;
import android.widget.LinearLayout;

import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.ServiceCallback;

import java.util.List;

import sdk.core.internal.business.BusinessTask;
import app.config.AppConfig;
import sdk.core.internal.manager.CallbackManager;

/**
 * 供开发者调用的入口
 */
public class VP53Manager
{

    /**
     * Created with the singleton, and every operation below runs through this one task.
     */
    public BusinessTask businessTask = new BusinessTask();

    // 内部类
    public static class VP53ManagerInner {
        public static final VP53Manager instance = new VP53Manager();
    }

    /**
     * Private, so the only instance is the one from the holder class.
     */
    private VP53Manager() {}

    public static VP53Manager getInstance() {
        return VP53ManagerInner.instance;
    }

    /**
     * 获取sdk版本号
     */
    public String getVersionName() {
        return "v3.3_210611";
    }

    /**
     * 初始化
     *
     * @param domain  域名
     * @param appId   开发者密钥
     * @param isHaveHistoryRecord  是否需要加载登录前历史聊天记录
     * @param context context
     * @param initCallback initCallback
     */
    public void initSDK(String domain, String appId, boolean isHaveHistoryRecord, Context context, InitCallback initCallback) {

        // A null context fails here, before any callback is stored or init runs.
        if (context == null) {
            throw new IllegalArgumentException("context is null !");
        }

        CallbackManager.getInstance().initCallback = initCallback;

        businessTask.init(domain, appId, isHaveHistoryRecord, context);
    }

    /**
     * 开始会话
     *
     * @param visitorId 客户唯一标识
     * @param loginCallback loginCallback
     */
    public void loginService(String visitorId, LoginCallback loginCallback) {

        if (businessTask == null) {
            throw new IllegalArgumentException("businessTask is null !");
        }

        // A null callback keeps whichever login callback was stored before.
        if(loginCallback != null)
        {
            CallbackManager.getInstance().loginCallback = loginCallback;
        }

        // The flag is set before login runs, so later calls only update the callback; a second
        // loginService with another visitorId does not log in again.
        if (!AppConfig.isSdkReady) {
            AppConfig.isSdkReady = true;
            businessTask.login(visitorId);
        }
    }

    /**
     * 加载聊天记录
     *
     * @param messageUUID 消息id
     * @param messageCallback messageCallback
     */
    public void loadChatList(String messageUUID, MessageCallback messageCallback) {

        if (businessTask == null) {
            throw new IllegalArgumentException("businessTask is null !");
        }

        // Stored even when null, replacing any earlier message callback.
        CallbackManager.getInstance().messageCallback = messageCallback;

        businessTask.loadChatList(messageUUID);
    }

    /**
     * 计算配置会话窗口相关用配置
     */
    public ChatConfigManager getChatConfigManager() {
        // Each call resets the pending ChatConfig, so settings should be chained from one call
        // through apply.
        return ChatConfigManager.getInstance();
    }

    /**
     * 访客和会话参数配置
     * @param appId   开发者密钥
     * @param appDomain  域名
     */
    public VisitorConfigManager getVisitorConfigManager(String appId, String appDomain) {
        return VisitorConfigManager.getInstance(appId, appDomain);
    }

    /**
     * 主动结束会话
     * @param serviceCallback serviceCallback
     */
    public void quitService(ServiceCallback serviceCallback)
    {
        if (businessTask == null) {
            throw new IllegalArgumentException("businessTask is null !");
        }

        CallbackManager.getInstance().serviceCallback = serviceCallback;

        // With a session started, quitting is left to BusinessTask. Otherwise success is reported
        // right away, so serviceCallback must not be null on this path.
        if(AppConfig.isSdkReady)
        {
            businessTask.quit();
        }
        else
        {
            serviceCallback.onQuitSuccess();
            AppConfig.showTitleBar = false;

            // 移除WebView
            if(AppConfig.webView != null)
            {
                // The cast requires the WebView's parent to be a LinearLayout, and a detached view
                // has a null parent.
                LinearLayout container = (LinearLayout)AppConfig.webView.getParent();

                if(container!=null)
                {
                    container.removeView(AppConfig.webView);
                }
                // With false, only the in-memory cache is cleared and disk cache files remain. The
                // static reference is then dropped.
                AppConfig.webView.clearCache(false);
                AppConfig.webView = null;
            }
        }

    }

    /**
     * 注册Android厂商推送
     * @param xmAppId 小米推送appId
     * @param xmAppKey 小米推送appKey
     */
    public void registerPush(String xmAppId, String xmAppKey) {
        if (businessTask == null) {
            throw new IllegalArgumentException("businessTask is null !");
        }

        // Both push ids are passed through unchecked.
        businessTask.registerPush(xmAppId, xmAppKey);
    }

    /**
     * 进入聊天
     *
     * @param scheduleId 调度id
     * @param groupId 分组id
     * @param startUrl 咨询来源地址
     * @param context context
     * @param productList 商品List
     */
    public void startChatActivity(String scheduleId, String groupId, String startUrl, Context context, List<WebProphetMessage> productList, ChatActivityCallback callback) {

        if (businessTask == null) {
            throw new IllegalArgumentException("businessTask is null !");
        }

        CallbackManager.getInstance().chatActivityCallback = callback;

        // Product messages and the source URL go to BusinessTask, which opens the chat with the
        // given context.
        businessTask.startChat(scheduleId, groupId, startUrl, context, productList);
    }
}
