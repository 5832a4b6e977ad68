package sdk.core.internal.manager;

import com.example.weblibrary.CallBack.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import socket.SocketClient;

/**
 * The visitor's session on the socket, and the chat config that the chat page is loaded with.
 */
public class SessionManager {
    /**
     * The JSON that ChatConfigManager.apply handed over; an empty config until then.
     */
    public String chatConfig = "{}";

    private static class SessionManagerInner {
        public static final SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SessionManagerInner.instance;
    }

    /**
     * The socket is up: the login's caller hears onLoadFinish.
     */
    public void onConnected() {
        // Goes to the login callback that is set when the task runs.
        CallbackManager.getInstance().postLogin(LoginCallback::onLoadFinish);
    }

    public void setChatConfig(String chatConfig) {
        // Stored as given, without checks. Only the next startChat sends it; a page already loaded
        // keeps the old config.
        this.chatConfig = chatConfig;
    }

    /**
     * Tells the server that the visitor left the chat screen.
     */
    public void exitChat() {
        // The current userToken, which a successful login replaced with the server's id.
        sendCommand("exit_chat", AppConfig.userToken);
    }

    /**
     * Sends {"cmd": cmd, "visitor_id": visitorId} on the socket's "com_eiisys_sdk" event.
     */
    public void sendCommand(String cmd, String visitorId) {
        try {
            SocketClient.SocketClientHolder.instance.sendMessage(new JSONObject().put("cmd", cmd).put("visitor_id", visitorId));
        } catch (JSONException e) {
            // Not thrown for non-null keys and string values.
        }
    }
}
