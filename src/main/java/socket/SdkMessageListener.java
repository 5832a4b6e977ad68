package socket;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.internal.manager.CallbackManager;
import sdk.core.internal.util.LogUtil;

/**
 * The server's answers on the "com_eiisys_sdk" event. The answer to a chat-list request,
 * {"cmd": "chat_list", "visitor_id": .., "messages": [..]}, hands each message to onNewMessage in
 * order, then calls onUnreadMessageClear with the visitor id.
 */
public class SdkMessageListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public SdkMessageListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        for (Object arg : args) {
            LogUtil.info("SocketIOClient sdk message: " + arg);
            try {
                // The catch is inside the loop, so a bad argument is logged and the arguments
                // after it are still handled.
                JSONObject answer = new JSONObject(String.valueOf(arg));
                // Answers with another cmd, or with none, are ignored.
                if ("chat_list".equals(answer.optString("cmd"))) {
                    // A missing messages array throws JSONException, which is logged, and no
                    // callback fires. A missing visitor_id gives "".
                    onChatList(answer.optString("visitor_id"), answer.getJSONArray("messages"));
                }
            } catch (JSONException e) {
                LogUtil.error(e.getLocalizedMessage());
            }
        }
    }

    private void onChatList(String visitorId, JSONArray messages) {
        // The whole list goes in one posted job, so the messages and the clear arrive together, in
        // order.
        CallbackManager.getInstance().postMessage(callback -> {
            for (int i = 0; i < messages.length(); i++) {
                callback.onNewMessage(messages.opt(i).toString());
            }
            callback.onUnreadMessageClear(visitorId);
        });
    }
}
