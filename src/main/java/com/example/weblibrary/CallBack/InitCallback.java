package com.example.weblibrary.CallBack;

import androidx.annotation.NonNull;

/**
 * Result of VP53Manager.initSDK, delivered on the main thread.
 */
public interface InitCallback {
    void onInitSuccess();

    /**
     * Gets "appId is empty" when init's appId is null or empty.
     */
    void onInitError(@NonNull String error);
}
