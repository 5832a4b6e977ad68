/*
 * Holds process-wide mutable settings and state as static fields that the login, socket and
 * service code read and write: the Android context, title-bar look, server URLs, session and user
 * values, and the socket-connected flag.
 */
package app.config;

import android.content.Context;
import android.webkit.WebView;

import com.example.weblibrary.Bean.TitleTheme;

public class AppConfig {
    /**
     * Must be set before SocketService starts or SocketClient.connect runs, because both use it to
     * look up the logo resource and to stop the service.
     */
    public static Context mContext;
    public static TitleTheme titleTheme = TitleTheme.white;
    public static String titleText = "";
    public static boolean isRunning;
    public static boolean isSdkReady;
    public static boolean socketConnected;
    public static WebView webView;
    public static int orientation = 1;
    public static String baseUrl = "https://service.helpdesk.example/web";
    public static String socketUrl = "https://socket.helpdesk.example";
    public static int backgroundColor;
    public static boolean enableBack = true;
    public static boolean toolbarVisible = true;
    /**
     * The title bar's shadow height; -1 leaves the theme's.
     */
    public static int elevationHeight = -1;
    public static String sessionId = "", customerId = "";
    public static int statusBarColor = 0;
    public static int titleBarHeight = 0;
    public static String customTitle = "";
    public static boolean showTitleBar = false;
    public static String fileProviderAuthority = "com.example.weblibrary.fileprovider";
    public static String arg = "";
    public static String userToken = "";
    public static String userName = "";
}
