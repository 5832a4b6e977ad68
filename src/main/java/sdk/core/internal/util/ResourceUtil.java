package sdk.core.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import kf.chat.sdk.util.FilePathUtil;

/**
 * Resources looked up by name, permissions, and the album and camera pickers of the chat screen.
 */
public class ResourceUtil {
    public static int getImageId(Context context, String name) {
        // Gives 0 when the app's package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean hasPermission(Context context, String permission) {
        // Only checks; asking is requestPermissions, whose answer comes back later.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer reaches activity.onRequestPermissionsResult with the same request code.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // Returns at once; the answer arrives asynchronously, after the user chooses.
        activity.requestPermissions(permissions, requestCode);
    }

    public static Intent getAlbumIntent() {
        // The picker offers images only.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*");
    }

    /**
     * The camera writes the photo to output; the answer reaches onActivityResult with requestCode.
     */
    public static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grants let the camera app write to, and read, a content Uri such as one from the
        // app's FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A readable file path for the image that the album picker returned in data, or null when it
     * returned none.
     */
    public static String getImagePath(Context context, Intent albumIntent, Intent data) {
        // A cancelled pick gives null data or data without a Uri; albumIntent is not read.
        if (data == null || data.getData() == null) {
            return null;
        }
        return FilePathUtil.getPath(context, data.getData());
    }
}
