package sdk.core.internal.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to path on the thread that runs it, and reports to callback.
 */
public class DownloadTask implements Runnable {
    public interface Callback {
        void onFailed();

        /**
         * path holds the whole file.
         */
        void onComplete(String path);

        /**
         * progress in percent of size, the file's length in bytes.
         */
        void onProgress(int progress, long size);
    }

    public final String url;
    public final String path;
    public final Callback callback;

    public DownloadTask(String url, String path, Callback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Made before the try, so the failure path can delete it.
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A status other than 200 goes to the failure path, which also deletes any older file
            // at path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // An int: -1 when the length is unknown or over 2 GB, and then progress stays 0.
            long size = connection.getContentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reported once per percent, so the screen is not flooded.
                    int progress = size > 0 ? (int) (done * 100 / size) : 0;
                    if (progress != reported) {
                        reported = progress;
                        callback.onProgress(progress, size);
                    }
                }
            }
            // Called after both streams are closed, so the file is complete.
            callback.onComplete(path);
        } catch (IOException | RuntimeException e) {
            // A partial file would later pass for a download in progress.
            file.delete();
            // No reason is passed on.
            callback.onFailed();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
