package com.example.weblibrary.CallBack;

import androidx.annotation.Nullable;

/**
 * Messages of the chat list and those pushed later, delivered on the main thread.
 */
public interface MessageCallback {
    /**
     * Called only while a message callback is set; otherwise nothing is called.
     */
    void onNewMessage(@Nullable String message);

    void onUnreadMessageClear(@Nullable String visitorIdOrServeUserId);
}
