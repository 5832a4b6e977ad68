package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.config.AppConfig;
import chatserver.ChatServer;
import cn.gartelin.flutter_53kf.Flutter53kfPlugin;
import com.google.gson.Gson;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import socket.SocketClient;

/**
 * The start: plays the Flutter engine and the Dart caller under Robolectric. Starts the stand-in
 * chat server (serving example/files) and points AppConfig at it, attaches the plug-in to an
 * engine binding and to a launched Activity, sends each call of the file named by -Dcalls (one
 * JSON object a line: "method" and "arguments") through the plug-in's channel and prints each
 * reply. Activities and services that the SDK starts are launched as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public ChatServer server;
    public final BinaryMessenger messenger = new BinaryMessenger();
    public Activity host;
    /** The activities launched so far, oldest first. */
    public final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void start() throws IOException {
        // The server serves the files under example/files, and the URLs AppConfig needs come from
        // it, so it must be built first.
        server = new ChatServer(new File("example/files"));
        // AppConfig is static: these URLs hold for every request and socket connect in the run.
        AppConfig.baseUrl = server.baseUrl;
        AppConfig.socketUrl = server.socketUrl;
        Flutter53kfPlugin plugin = new Flutter53kfPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        // setup() takes the Activity through create, start and resume, so it is a live host before
        // the plug-in sees it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambda reads host each time it is called.
        plugin.onAttachedToActivity(() -> host);
    }

    @After
    public void stop() {
        // The socket holder and isSdkReady are static and outlive this test, so both are reset
        // here.
        SocketClient.SocketClientHolder.instance.close();
        AppConfig.isSdkReady = false;
        server.stop();
    }

    @Test
    public void run() throws IOException {
        // Without -Dcalls the calls come from example/calls.jsonl. Blank lines are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.jsonl")))) {
            if (!line.trim().isEmpty()) {
                // Gson turns JSON numbers in a Map into Double, so an argument written 3 arrives
                // as 3.0.
                Map<?, ?> call = new Gson().fromJson(line, Map.class);
                // A line without "method" sends a call whose method is null.
                System.out.println(call.get("method") + " -> " + call((String) call.get("method"), call.get("arguments")));
                // Events that come after the reply, such as the socket's connect after a login.
                waitFor(() -> false, 1000);
            }
        }
    }

    /**
     * Sends one call through the plug-in's channel, as Dart would, and returns its reply: the
     * value of a success, "error: .." or "not implemented"; "no reply" after 10 s.
     */
    public Object call(String method, Object arguments) {
        // The anonymous Result can only set an element, not a local. Null here means no answer
        // yet.
        Object[] reply = new Object[1];
        messenger.send("flutter_53kf", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // String.valueOf turns a null success into "null", so it is not taken for "no
                // reply".
                reply[0] = String.valueOf(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error: " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        return waitFor(() -> reply[0] != null, 10000) ? reply[0] : "no reply";
    }

    /**
     * Runs the main looper, and launches what the SDK started, until done holds or millis passed.
     */
    public boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            // Runs what was posted to the main looper, such as the callbacks that
            // CallbackManager.post queues.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                // Each service gets create and one start command, with flags 0 and start id 1.
                Robolectric.buildService(classOf(intent), intent).create().startCommand(0, 1);
            }
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                System.out.println("started " + intent);
                // An intent without a component names no class to build, so it is only printed.
                if (intent.getComponent() != null) {
                    launched.add(Robolectric.buildActivity(classOf(intent), intent).setup());
                }
            }
            // Checked after this pass has run the looper, so a reply that the pass produced
            // counts.
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Lets the socket and HTTP threads work between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static <T> Class<T> classOf(Intent intent) {
        try {
            // The cast is unchecked. A class that is not found fails the test.
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
