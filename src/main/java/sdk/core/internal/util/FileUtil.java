package sdk.core.internal.util;

import android.webkit.MimeTypeMap;

/**
 * File name helpers for opening a downloaded file.
 */
public class FileUtil {
    /**
     * The lower-cased text after the last dot of the name, or "" when it has none. For example,
     * "/a/b/Report.PDF" gives "pdf".
     */
    public static String getExtension(String path) {
        // Only the last path segment is searched, so a dot in a folder name, as in "/a.b/c", gives
        // "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The MIME type of an extension, or a wildcard when it is unknown.
     */
    public static String getMimeType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
