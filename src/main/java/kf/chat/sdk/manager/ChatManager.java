package kf.chat.sdk.manager;

import com.example.weblibrary.CallBack.ChatActivityCallback;

import kf.chat.sdk.ui.ChatCallback;
import sdk.core.internal.manager.CallbackManager;

/**
 * Links the open chat screen with the SDK.
 */
public class ChatManager {
    /**
     * Set while a chat screen is open, null otherwise.
     */
    public ChatCallback chatCallback;

    /**
     * The holder class is initialised on the first getInstance, which makes the one instance
     * without locking.
     */
    private static class ChatManagerInner {
        public static final ChatManager instance = new ChatManager();
    }

    public static ChatManager getInstance() {
        return ChatManagerInner.instance;
    }

    /**
     * The chat screen is gone: tells the callback given to startChatActivity.
     */
    public void onChatActivityFinished() {
        // Read when the screen finishes, so the callback set last is told. With none set, nothing
        // is called.
        ChatActivityCallback callback = CallbackManager.getInstance().chatActivityCallback;
        if (callback != null) {
            callback.onChatActivityFinished();
        }
    }
}
