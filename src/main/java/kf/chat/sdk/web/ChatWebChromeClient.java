/*
 * Forwards the WebView's file chooser request to the host view and returns the host's answer
 * unchanged, so the host alone decides whether it handles the chooser and, if it does, must answer
 * filePathCallback.
 */
package kf.chat.sdk.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the chat page's file input to the screen that hosts the WebView.
 */
public class ChatWebChromeClient extends WebChromeClient {
    public interface ChatHostView {
        boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }

    public final ChatHostView hostView;

    public ChatWebChromeClient(ChatHostView hostView) {
        this.hostView = hostView;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A false answer tells the WebView the chooser was not handled.
        return hostView.openFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
