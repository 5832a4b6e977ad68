package sdk.core.internal.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.core.internal.task.DownloadTask;

/**
 * Runs the download screen's downloads in the background, and knows which URLs are downloading.
 */
public class FileDownloader {
    /**
     * The instance is made when Holder is first used, and class initialisation makes that happen
     * once across threads.
     */
    public static class Holder {
        public static final FileDownloader instance = new FileDownloader();
    }

    /**
     * The URLs being downloaded, with their tasks.
     */
    public final Map<String, DownloadTask> downloadingMap = new ConcurrentHashMap<>();
    public final ExecutorService executorService = Executors.newCachedThreadPool();

    public void download(String url, String path, DownloadTask.Callback callback) {
        DownloadTask task = new DownloadTask(url, path, callback);
        // Put before execute, so the URL counts as downloading as soon as download returns.
        downloadingMap.put(url, task);
        executorService.execute(() -> {
            try {
                task.run();
            } finally {
                // In finally, so a task that throws does not leave its URL marked as downloading.
                downloadingMap.remove(url);
            }
        });
    }
}
