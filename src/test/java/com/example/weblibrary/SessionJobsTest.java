/*
 * Runs the session jobs through the channel (example.call) or through VP53Manager. It checks the
 * replies, the AppConfig statics, the stored visitor id, and what the example server recorded. The
 * static helpers args, initSdk, forgetFileProviderRoots, storedVisitorId and login are shared with
 * the chat and download tests. Replies are maps printed as text, for example {code=0}.
 */
package com.example.weblibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.Manager.VP53Manager;
import com.xiaomi.mipush.sdk.MiPushClient;

import example.Example;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import socket.SocketClient;

/**
 * The session jobs through the plug-in's channel or VP53Manager, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    final Example example = new Example();

    /**
     * Takes alternating keys and values, so args("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static void initSdk(Example example, String arg) {
        // Initialises in debug with appId "app"; the reply must be code 0.
        assertEquals("{code=0}", example.call("initSDK", args("appId", "app", "arg", arg, "isDebug", true)));
    }

    /**
     * FileProvider keeps its roots per authority for the process, and each Robolectric test has
     * data dirs of its own.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field of androidx FileProvider, so it is reached by
        // reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static String storedVisitorId() {
        // The visitor id as the SDK stores it, or "" before any login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("53kf_config", Context.MODE_PRIVATE).getString("53kf_visitor_id", "");
    }

    /** Logs in through the channel and waits until the socket is up and the visitor config came. */
    static String login(Example example) {
        assertEquals("{code=0}", example.call("loginService", args("deviceId", "device-1", "note", "vip")));
        // The id is read again on every poll, since it may be stored after loginService has
        // returned.
        assertTrue(example.waitFor(() -> example.server.visitorConfigs.containsKey(storedVisitorId()), 10000));
        return storedVisitorId();
    }

    @Before
    public void start() throws IOException {
        example.start();
    }

    @After
    public void stop() {
        example.stop();
    }

    @Test
    public void platformVersionAndUnknownMethod() {
        assertEquals("Android 15", example.call("getPlatformVersion", null));
        // A method name the channel does not handle answers "not implemented", while VP53Manager
        // reports its own version name.
        assertEquals("not implemented", example.call("getVersionName", null));
        assertEquals("v3.3_210611", VP53Manager.getInstance().getVersionName());
    }

    @Test
    public void initKeepsContextArgAndWebView() {
        initSdk(example, "shop");
        assertEquals("shop", AppConfig.arg);
        assertEquals(RuntimeEnvironment.getApplication(), AppConfig.mContext);
        // initSDK builds the shared WebView with JavaScript turned on.
        assertTrue(AppConfig.webView.getSettings().getJavaScriptEnabled());
        // An empty appId is refused with code 1 and a message.
        assertEquals("{msg=appId is empty, code=1}", example.call("initSDK", args("appId", "", "arg", "shop", "isDebug", false)));
    }

    @Test
    public void loginConfigQuitAndLoginAgain() {
        initSdk(example, "shop");
        String visitorId = login(example);
        // The visitor id starts with "v", and the same id becomes AppConfig.userToken.
        assertTrue(visitorId.startsWith("v"));
        assertEquals(visitorId, AppConfig.userToken);
        Map<String, Object> config = example.server.visitorConfigs.get(visitorId);
        // deviceId and note reach the server as custom_id and notes.
        assertEquals("device-1", config.get("custom_id"));
        assertEquals("vip", config.get("notes"));

        // quitService drops the socket, clears both ready flags and releases the WebView.
        assertEquals("{code=0}", example.call("quitService", null));
        assertNull(SocketClient.SocketClientHolder.instance.socket);
        assertFalse(AppConfig.socketConnected);
        assertFalse(AppConfig.isSdkReady);
        assertNull(AppConfig.webView);

        // Logging in again reuses the stored visitor id, so the server still has only one visitor.
        assertEquals(visitorId, login(example));
        assertEquals(1, example.server.visitors.size());
    }

    @Test
    public void loginErrors() {
        // With an empty arg, loginService is refused and the SDK stays not ready.
        initSdk(example, "");
        assertEquals("{msg=arg is empty, code=1}", example.call("loginService", args("deviceId", "d", "note", "n")));
        assertFalse(AppConfig.isSdkReady);

        AppConfig.arg = "shop";
        // Port 1 on loopback is expected to refuse the connection, so the reply carries the
        // ConnectException text.
        AppConfig.baseUrl = "http://127.0.0.1:1/web";
        assertTrue(((String) example.call("loginService", args("deviceId", "d", "note", "n"))).startsWith("{msg=java.net.ConnectException"));
    }

    @Test
    public void quitBeforeLoginAndUnreachable() {
        initSdk(example, "shop");
        // Quitting before any login still answers code 0 and releases the WebView.
        assertEquals("{code=0}", example.call("quitService", null));
        assertNull(AppConfig.webView);

        login(example);
        AppConfig.baseUrl = "http://127.0.0.1:1/web";
        // With the server unreachable, quit answers code 1 and the SDK stays ready.
        assertEquals("{code=1}", example.call("quitService", null));
        assertTrue(AppConfig.isSdkReady);
    }

    @Test
    public void chatListThenPushedMessageOnMainThread() throws IOException {
        initSdk(example, "shop");
        // Logged in without the plug-in, which loads the chat list itself.
        String[] login = new String[2];
        // login[0] gets the visitor id on success and login[1] marks onLoadFinish; both must be
        // set before the test goes on.
        VP53Manager.getInstance().loginService("", new LoginCallback() {
            @Override
            public void onLoginSuccess(String visitorId) {
                login[0] = visitorId;
            }

            @Override
            public void onLoginError(String error) {}

            @Override
            public void onLoadFinish() {
                login[1] = "connected";
            }
        });
        assertTrue(example.waitFor(() -> login[0] != null && login[1] != null, 10000));
        String visitorId = login[0];
        // Two messages from the console side, which the chat list must return in this order.
        console(visitorId, "hello");
        console(visitorId, "second");

        List<String> got = new ArrayList<>();
        VP53Manager.getInstance().loadChatList(visitorId, new MessageCallback() {
            @Override
            public void onNewMessage(String message) {
                // Each message must arrive on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                // Each message is reduced to one word so that the order can be compared.
                got.add(message.contains("hello") ? "hello" : message.contains("second") ? "second" : message);
            }

            @Override
            public void onUnreadMessageClear(String id) {
                got.add("clear " + id);
            }
        });
        assertTrue(example.waitFor(() -> got.size() == 3, 10000));
        // The list's messages come first, then the unread clear for this visitor.
        assertEquals(List.of("hello", "second", "clear " + visitorId), got);

        // A console message sent after the list reaches the same callback as a pushed message.
        console(visitorId, "pushed");
        assertTrue(example.waitFor(() -> got.size() == 4, 10000));
        assertTrue(got.get(3).contains("pushed"));
    }

    @Test
    public void sendWhileDisconnectedIsDropped() {
        initSdk(example, "shop");
        String visitorId = login(example);
        // The socket is closed first, so the notes change has nothing to go through.
        SocketClient.SocketClientHolder.instance.close();
        VP53Manager.getInstance().getVisitorConfigManager("shop", visitorId).setNotes("late").apply();
        // waitFor on a condition that never holds waits the full 500 ms, which gives a send time
        // to reach the server if one were made.
        example.waitFor(() -> false, 500);
        // The server still holds the notes set at login.
        assertEquals("vip", example.server.visitorConfigs.get(visitorId).get("notes"));
    }

    @Test
    public void registerPushReachesThePushClient() {
        initSdk(example, "shop");
        VP53Manager.getInstance().registerPush("xm-id", "xm-key");
        // registerPush hands the id and key to the push client, whose static fields the test
        // reads.
        assertEquals("xm-id", MiPushClient.appId);
        assertEquals("xm-key", MiPushClient.appKey);
    }

    private void console(String visitorId, String msg) throws IOException {
        // Asks the server's console action to send msg to the visitor; msg goes into the URL
        // unencoded, so only plain words are passed.
        new URL(example.server.baseUrl + "?action=console&visitor_id=" + visitorId + "&msg=" + msg).openStream().close();
    }
}
