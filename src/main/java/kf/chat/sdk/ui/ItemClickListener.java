package kf.chat.sdk.ui;

import android.Manifest;
import android.content.DialogInterface;

import com.example.weblibrary.Activity.KFChatActivity;

import sdk.core.internal.util.ResourceUtil;

/**
 * 相册 (item 0) asks for permission 257, 拍照 (item 1) for permission 258; the activity's
 * onRequestPermissionsResult then opens the album or the camera.
 */
public class ItemClickListener implements DialogInterface.OnClickListener {
    public final KFChatActivity activity;

    public ItemClickListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any item other than 0 counts as the camera. 257 and 258 must match the codes that
        // onRequestPermissionsResult checks.
        if (which == 0) {
            ResourceUtil.requestPermissions(activity, 257, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
        } else {
            ResourceUtil.requestPermissions(activity, 258, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE });
        }
    }
}
