package sdk.core.internal.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Activity.KFFileDownloadActivity;
import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.Manager.VP53Manager;
import com.example.weblibrary.SocketAndService.SocketService;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import kf.chat.sdk.manager.ChatManager;
import kf.chat.sdk.ui.ChatCallback;
import login.RequestCallback;
import login.LoginManager;
import sdk.core.internal.manager.CallbackManager;
import sdk.core.internal.manager.SessionManager;
import sdk.core.internal.util.LogUtil;
import socket.SocketClient;

/**
 * The work behind VP53Manager's calls. Results reach the callbacks in CallbackManager on the main
 * thread.
 */
public class BusinessTask {
    /**
     * Whether the chat page loads the history from before login; set by init.
     */
    public boolean isHaveHistoryRecord;

    /**
     * Keeps the application context and arg, and creates the shared chat WebView. Runs on the main
     * thread, where a WebView must be created.
     */
    public void init(String appId, String arg, boolean isHaveHistoryRecord, Context context) {
        // The callback is read now, so one set while init runs is not the one told.
        final CallbackManager callbacks = CallbackManager.getInstance();
        final InitCallback callback = callbacks.initCallback;
        // Checked before anything is stored, so a refused init leaves AppConfig unchanged.
        if (appId == null || appId.isEmpty()) {
            callbacks.post(() -> callback.onInitError("appId is empty"));
            return;
        }
        // The application context is kept so that no Activity is held past its life.
        AppConfig.mContext = context.getApplicationContext();
        AppConfig.arg = arg;
        this.isHaveHistoryRecord = isHaveHistoryRecord;

        // One WebView shared by every chat screen, replaced by each init. The download intent
        // needs NEW_TASK because the application context is not an Activity.
        WebView webView = new WebView(AppConfig.mContext);
        // The chat page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // A download link in the chat page opens the download screen.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                AppConfig.mContext.startActivity(new Intent(AppConfig.mContext, KFFileDownloadActivity.class)
                        .putExtra("file_url", url)
                        .putExtra("file_name", URLUtil.guessFileName(url, contentDisposition, mimeType))
                        .putExtra("file_size", contentLength)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        AppConfig.webView = webView;
        // Once the WebView is stored, init reports only success.
        callbacks.post(() -> callback.onInitSuccess());
    }

    /**
     * Starts the socket and logs the visitor in; the server's answer gives the visitor id. An
     * empty visitorId asks for a new visitor.
     */
    public void login(String visitorId) {
        // The given id goes out as the login request's token.
        AppConfig.userToken = visitorId;
        Intent service = new Intent(AppConfig.mContext, SocketService.class);
        // From Android O a background app must use startForegroundService, and the service must
        // then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppConfig.mContext.startForegroundService(service);
        } else {
            AppConfig.mContext.startService(service);
        }

        // The socket service and the login request run at the same time. Neither waits for the
        // other.
        LoginManager.LoginManagerHolder.instance.guestLogin(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject answer = parse(response);
                // A missing "code" counts as 1, refused. optInt also reads the string "0" as 0.
                if (answer.optInt("code", 1) != 0) {
                    // The server's "msg" if there is one, else the whole body.
                    onFailed(answer.optString("msg", response));
                    return;
                }
                // optString gives "" when "visitor_id" is missing, so a success may carry an empty
                // id.
                final String newVisitorId = answer.optString("visitor_id");
                // startChat and later requests send this id.
                AppConfig.userToken = newVisitorId;
                CallbackManager.getInstance().postLogin(callback -> callback.onLoginSuccess(newVisitorId));
            }

            @Override
            public void onFailed(String error) {
                // A refused login may be tried again.
                AppConfig.isSdkReady = false;
                CallbackManager.getInstance().postLogin(callback -> callback.onLoginError(error));
            }
        });
    }

    /**
     * The server's JSON answer; one that is no JSON has no "code" and so counts as refused.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            // An empty object has no "code", which makes it a refusal.
            return new JSONObject();
        }
    }

    /**
     * Asks the server for the visitor's messages; SdkMessageListener hands on the answer.
     */
    public void loadChatList(String visitorId) {
        // Nothing is answered here; the reply arrives on the socket.
        SessionManager.getInstance().sendCommand("chat_list", visitorId);
    }

    /**
     * Logs out at the server. Done, the socket is closed, the SDK is no longer ready and an open
     * chat screen closes; VP53Manager's branch for a quit while not ready then answers and drops
     * the shared WebView.
     */
    public void quit() {
        final LoginManager manager = LoginManager.LoginManagerHolder.instance;
        final CallbackManager callbacks = CallbackManager.getInstance();
        // arg is appended without encoding. The request runs on the executor's thread.
        manager.requester.send(manager.executorService, "action=SdkGuestLogout&arg=" + AppConfig.arg, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (parse(response).optInt("code", 1) != 0) {
                    onFailed(response);
                    return;
                }
                // In this order on the main thread: isSdkReady is false before quitService runs,
                // so quitService takes its branch for a quit while not ready.
                callbacks.post(() -> {
                    SocketClient.SocketClientHolder.instance.close();
                    AppConfig.isSdkReady = false;
                    ChatCallback chatCallback = ChatManager.getInstance().chatCallback;
                    if (chatCallback != null) {
                        chatCallback.onQuit();
                    }
                    VP53Manager.getInstance().quitService(callbacks.serviceCallback);
                });
            }

            @Override
            public void onFailed(String error) {
                LogUtil.error("quit failed: " + error);
                // On failure the socket stays open and the SDK stays ready.
                callbacks.post(() -> callbacks.serviceCallback.onQuitFailed());
            }
        });
    }

    public void registerPush(String xmAppId, String xmAppKey) {
        // Uses AppConfig.mContext, so init must have run first.
        MiPushClient.registerPush(AppConfig.mContext, xmAppId, xmAppKey);
    }

    /**
     * Loads the chat page into the shared WebView and opens KFChatActivity on it. style "black" or
     * "white" picks the theme; a title given is saved per arg for later chats without one.
     */
    public void startChat(String arg, String style, String title, Context context, List<WebProphetMessage> productList) {
        // A null or unknown style keeps the theme from before.
        for (TitleTheme theme : TitleTheme.values()) {
            if (theme.name().equals(style)) {
                AppConfig.titleTheme = theme;
            }
        }
        // appendQueryParameter encodes each value. history is "true" or "false".
        String url = Uri.parse(AppConfig.baseUrl).buildUpon()
                .appendQueryParameter("arg", arg)
                .appendQueryParameter("visitor_id", AppConfig.userToken)
                .appendQueryParameter("history", String.valueOf(isHaveHistoryRecord))
                .appendQueryParameter("chat_config", SessionManager.getInstance().chatConfig)
                .appendQueryParameter("products", new Gson().toJson(productList == null ? new ArrayList<WebProphetMessage>() : productList))
                .build().toString();
        // Needs init, which creates AppConfig.webView. The page starts loading before the screen
        // opens.
        AppConfig.webView.loadUrl(url);

        // Saved under arg in "KF_WebLibrary". apply writes in the background. A null or empty
        // title keeps the saved one.
        if (title != null && !title.isEmpty()) {
            context.getSharedPreferences("KF_WebLibrary", Context.MODE_PRIVATE).edit().putString(arg, title).apply();
        }
        Intent intent = new Intent(context, KFChatActivity.class).putExtra("arg", arg).putExtra("title", title);
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
