/*
 * Handles the Socket.IO connect_timeout event, which can follow the 500 ms timeout that
 * SocketClient sets. It logs each argument as JSON and clears both AppConfig.socketConnected and
 * the client's connected flag.
 */
package socket;

import app.config.AppConfig;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;

public class ConnectTimeoutListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public ConnectTimeoutListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        LogUtil.info("SocketIOClient connect timeout");
        for (Object arg : args) {
            LogUtil.info("SocketIOClient connect timeout: " + new Gson().toJson(arg));
        }
        AppConfig.socketConnected = false;
        socketClient.connected = false;

    }
}
