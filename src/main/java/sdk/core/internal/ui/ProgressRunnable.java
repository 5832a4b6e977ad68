/*
 * Carries one progress value from the download thread into a view update, which has to run on the
 * main thread.
 */
package sdk.core.internal.ui;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

/**
 * Moves the download screen's bar to progress percent.
 */
public class ProgressRunnable implements Runnable {
    public final KFFileDownloadActivity activity;
    public final int progress;

    public ProgressRunnable(KFFileDownloadActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Only moves the bar; the state text and the button change in CompleteRunnable or
        // FailedRunnable.
        activity.progressBar.setProgress(progress);
    }
}
