/*
 * Handles the Socket.IO disconnect event while this listener is attached. It logs each argument as
 * JSON and sets AppConfig.socketConnected and the client's connected flag to false.
 * SocketClient.close detaches it before disconnecting, so it does not run on that path.
 */
package socket;

import app.config.AppConfig;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;

public class DisconnectListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public DisconnectListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        LogUtil.info("SocketIOClient disconnect");
        for (Object arg : args) {
            LogUtil.info("SocketIOClient disconnect: " + new Gson().toJson(arg));
        }
        AppConfig.socketConnected = false;
        socketClient.connected = false;

    }
}
