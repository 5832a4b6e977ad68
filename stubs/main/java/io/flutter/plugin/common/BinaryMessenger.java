package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger between Dart and the plug-ins. Calls pass as
 * objects, not encoded bytes. Like the engine, a handler that throws gets an error reply instead
 * of a crash, and a channel with no handler answers not implemented.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * What the engine does with a call that Dart makes on channel.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // The engine replies with getMessage() and the stack trace; this stub gives toString()
            // and no details.
            result.error("error", e.toString(), null);
        }
    }
}
