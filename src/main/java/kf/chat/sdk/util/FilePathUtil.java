package kf.chat.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri that a picker returned into a readable file path for the chat page's upload.
 */
public class FilePathUtil {
    /**
     * A file Uri gives its own path. A content Uri is copied into the cache dir under its display
     * name, since the provider's file itself may be out of reach. Null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the name used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File dir = new File(context.getCacheDir(), "upload");
        // getName keeps only the last part, so "a/../b.jpg" becomes "b.jpg" and stays in upload. A
        // null name becomes "null".
        File file = new File(dir, new File(String.valueOf(name)).getName());
        dir.mkdirs();
        // A file with the same name overwrites the earlier copy. A null stream fails inside the
        // try and gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
