package socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;

/**
 * Fired when the server reports an error on the socket; the arguments are only logged, and the
 * connection flags stay as they are.
 */
public class ErrorListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public ErrorListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        for (Object arg : args) {
            // One log line per argument, as JSON; socketClient is kept but not read here.
            LogUtil.error("SocketIOClient error: " + new Gson().toJson(arg));
        }
    }
}
