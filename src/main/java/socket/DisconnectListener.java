package socket;

import app.config.AppConfig;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;

/**
 * Marks both the global flag and this client as disconnected so that sendMessage drops outgoing
 * messages.
 */
public class DisconnectListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public DisconnectListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {
        LogUtil.info("SocketIOClient disconnect");
        // The builder collects the serialized arguments but is never read afterwards.
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            LogUtil.info(new StringBuilder("SocketIOClient disconnect: ").append(new Gson().toJson(arg)).toString());
            sb.append(new Gson().toJson(arg));
        }
        // Both flags are cleared, since AppConfig.socketConnected and SocketClient.connected are
        // tracked separately.
        AppConfig.socketConnected = false;
        socketClient.connected = false;

    }
}
