package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's named channel of method calls.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * null removes the handler.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        // The handler goes straight into the messenger's map, where the engine's channel wraps it
        // and calls setMessageHandler.
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
