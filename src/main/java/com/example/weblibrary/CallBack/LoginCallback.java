package com.example.weblibrary.CallBack;

import androidx.annotation.NonNull;

/**
 * Result of VP53Manager.loginService, delivered on the main thread. onLoadFinish follows each
 * connect of the socket.
 */
public interface LoginCallback {
    /**
     * visitorId is the server's "visitor_id", also kept as AppConfig.userToken.
     */
    void onLoginSuccess(@NonNull String visitorId);

    void onLoginError(@NonNull String error);

    void onLoadFinish();
}
