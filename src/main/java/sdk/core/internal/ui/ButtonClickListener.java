package sdk.core.internal.ui;

import android.Manifest;
import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

import sdk.core.internal.util.ResourceUtil;

/**
 * The download screen's button: 打开 opens the downloaded file; 下载 asks for permission 257,
 * whose grant starts the download.
 */
public class ButtonClickListener implements View.OnClickListener {
    public final KFFileDownloadActivity activity;

    public ButtonClickListener(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The button's text is the state: only 打开 opens, and any other text, 下载 included, asks for
        // the permission.
        if ("打开".contentEquals(activity.btn.getText())) {
            activity.openFile();
        } else {
            // The grant for code 257 reaches the activity, which starts the download.
            ResourceUtil.requestPermissions(activity, 257, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
        }
    }
}
