package com.example.weblibrary.CallBack;

/**
 * Result of VP53Manager.quitService, delivered on the main thread.
 */
public interface ServiceCallback {
    void onQuitSuccess();

    /**
     * Called when the logout fails or its "code" is not 0.
     */
    void onQuitFailed();
}
