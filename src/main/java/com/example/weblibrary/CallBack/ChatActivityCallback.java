package com.example.weblibrary.CallBack;

/**
 * Told when the chat screen that startChatActivity opened is destroyed.
 */
public interface ChatActivityCallback {
    /**
     * Called only if one is set in CallbackManager.
     */
    void onChatActivityFinished();
}
