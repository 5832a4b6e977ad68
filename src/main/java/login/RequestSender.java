/*
 * The executor form hands this sender, the url and the callback to a LoginRunnable on that
 * executor; the two-argument form does the blocking request and calls callback once.
 */
package login;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import app.config.AppConfig;

/**
 * Makes the SDK's requests to the server at AppConfig.baseUrl.
 */
public class RequestSender {
    private static final int TIMEOUT = 10000;

    public void send(ExecutorService executorService, String url, RequestCallback callback) {
        executorService.execute(new LoginRunnable(this, url, callback));
    }

    /**
     * GETs AppConfig.baseUrl with the query url and the visitor's token, and hands the answer to
     * callback on this thread.
     */
    public void send(String url, RequestCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.baseUrl + "?" + url + "&token=" + Uri.encode(AppConfig.userToken)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 fails with its code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onFailed("HTTP " + connection.getResponseCode());
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            callback.onSuccess(body.toString("UTF-8"));
        } catch (IOException e) {
            // Timeouts and connection errors arrive here, with the exception's text as the error.
            callback.onFailed(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
