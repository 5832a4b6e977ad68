package kf.chat.sdk.ui;

import android.app.Activity;

/**
 * Held by ChatManager while a chat screen is open, so that the SDK can close it on quit.
 */
public class ChatCallback {
    public final Activity activity;

    public ChatCallback(Activity activity) {
        this.activity = activity;
    }

    public void onQuit() {
        // Called on the main thread by BusinessTask.quit, after the socket is closed.
        activity.finish();
    }
}
