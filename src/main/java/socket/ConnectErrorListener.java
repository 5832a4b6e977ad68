/*
 * Handles the Socket.IO connect_error event for one SocketClient. It logs each event argument as
 * JSON using Gson, then clears both AppConfig.socketConnected and the client's connected flag, so
 * SocketClient.sendMessage drops messages.
 */
package socket;

import app.config.AppConfig;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;

public class ConnectErrorListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public ConnectErrorListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        LogUtil.info("SocketIOClient connect error");
        for (Object arg : args) {
            LogUtil.info("SocketIOClient connect error: " + new Gson().toJson(arg));
        }
        AppConfig.socketConnected = false;
        socketClient.connected = false;

    }
}
