/*
 * Puts the download screen in its finished state; it changes views, so it has to run on the main
 * thread.
 */
package sdk.core.internal.ui;

import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

/**
 * The download is done: the file can be opened.
 */
public class CompleteRunnable implements Runnable {
    public final KFFileDownloadActivity activity;

    public CompleteRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.stateView.setText("已下载");
        // With this label on the button, ButtonClickListener opens the file instead of asking for
        // permission again.
        activity.btn.setText("打开");
        activity.btn.setEnabled(true);
    }
}
