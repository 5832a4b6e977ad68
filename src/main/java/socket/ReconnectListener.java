/*
 * Restores the connected state after the socket library reconnects: it logs each argument as JSON,
 * then sets the flag in AppConfig and the flag in the SocketClient that registered it.
 */
package socket;

import app.config.AppConfig;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;

/**
 * Fired when a lost connection is back; sets both connected flags again.
 */
public class ReconnectListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public ReconnectListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        LogUtil.info("SocketIOClient reconnect");
        for (Object arg : args) {
            LogUtil.info("SocketIOClient reconnect: " + new Gson().toJson(arg));
        }
        // Both flags are set so that a reader of either one sees the connection as up.
        AppConfig.socketConnected = true;
        socketClient.connected = true;
    }
}
