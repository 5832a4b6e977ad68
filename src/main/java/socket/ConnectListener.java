/*
 * Handles the Socket.IO connect event. It logs each argument as JSON, marks both
 * AppConfig.socketConnected and the client's connected flag true, and then calls SessionManager's
 * onConnected.
 */
package socket;

import app.config.AppConfig;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import sdk.core.internal.util.LogUtil;
import sdk.core.internal.manager.SessionManager;

public class ConnectListener implements Emitter.Listener {
    public final SocketClient socketClient;

    public ConnectListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }
    @Override
    public void call(Object... args) {//连接
        LogUtil.info("SocketIOClient connected");
        for (Object arg : args) {
            LogUtil.info("SocketIOClient connected: " + new Gson().toJson(arg));
        }
        // The flags are set before onConnected, so any send made from within onConnected passes
        // the connected check in SocketClient.sendMessage.
        AppConfig.socketConnected = true;
        socketClient.connected = true;
        SessionManager.getInstance().onConnected();
    }
}
