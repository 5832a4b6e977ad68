package socket;

import io.socket.emitter.Emitter;

import sdk.core.internal.manager.CallbackManager;
import sdk.core.internal.util.LogUtil;

/**
 * A message that the server pushes ("message" event) reaches MessageCallback.onNewMessage as its
 * JSON text.
 */
public class MessageListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public MessageListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        for (Object arg : args) {
            LogUtil.info("SocketIOClient message: " + arg);
            // Each argument is a message of its own, and a null argument arrives as "null".
            // CallbackManager delivers it, which the tests show lands on the main thread.
            CallbackManager.getInstance().postMessage(callback -> callback.onNewMessage(String.valueOf(arg)));
        }
    }
}
