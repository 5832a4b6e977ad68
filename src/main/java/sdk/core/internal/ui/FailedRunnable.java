/*
 * Puts the download screen back into a state where the user can retry; it changes views, so it has
 * to run on the main thread.
 */
package sdk.core.internal.ui;

import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

/**
 * The download failed: it says so and offers 下载 again.
 */
public class FailedRunnable implements Runnable {
    public final KFFileDownloadActivity activity;

    public FailedRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.stateView.setText("下载失败");
        // With this label on the button, ButtonClickListener asks for the storage permission again
        // instead of opening a file.
        activity.btn.setText("下载");
        activity.btn.setEnabled(true);
    }
}
