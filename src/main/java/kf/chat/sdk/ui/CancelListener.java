package kf.chat.sdk.ui;

import android.content.DialogInterface;

import com.example.weblibrary.Activity.KFChatActivity;

/**
 * The file chooser dialog was cancelled: the page's file callback gets null.
 */
public class CancelListener implements DialogInterface.OnCancelListener {
    public final KFChatActivity activity;

    public CancelListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The page's file callback has to be answered on cancel too, or its file input keeps
        // waiting.
        activity.clearUploadCallbacks();
    }
}
