/*
 * Manages one Socket.IO connection to AppConfig.socketUrl, shared through the holder's static
 * instance. connect builds WebSocket-only options with automatic reconnection, closes any earlier
 * socket, attaches the listener objects, starts connecting and then stops SocketService. The
 * connect-related listeners keep the connected field and AppConfig.socketConnected in step.
 * sendMessage emits on the com_eiisys_sdk event only while connected, and close detaches the
 * listeners and drops the socket.
 */
package socket;

import android.content.Intent;

import app.config.AppConfig;

import com.example.weblibrary.SocketAndService.SocketService;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import sdk.core.internal.util.LogUtil;

import java.net.URISyntaxException;

public class SocketClient {
    public boolean connected = false;
    /**
     * sendMessage and close hold this lock around their use of socket, so a send cannot use the
     * socket while close is setting it to null.
     */
    public final Object lock = new Object();

    public static class SocketClientHolder {
        /**
         * The instance is created lazily on first access to the holder class; the constructor does
         * not store the null argument.
         */
        public static final SocketClient instance = new SocketClient(null);
    }

    public SocketClient(ErrorListener listener) {
    }

    public Socket socket;

    public Emitter.Listener errorListener = new ErrorListener(this);//错误

    public Emitter.Listener messageListener = new MessageListener(this);//接收消息

    public Emitter.Listener disconnectListener = new DisconnectListener(this);//断开连接

    public Emitter.Listener connectErrorListener = new ConnectErrorListener(this);//连接错误
    public Emitter.Listener connectTimeoutListener = new ConnectTimeoutListener(this);//连接超时
    public Emitter.Listener connectListener = new ConnectListener(this);//连接

    public Emitter.Listener reconnectListener = new ReconnectListener(this);//重新连接

    public Emitter.Listener sdkMessageListener = new SdkMessageListener(this);//sdk消息

    public void sendMessage(Object arguments) {
        // Checked without the lock, so a send can go ahead just after a disconnect; the lock only
        // guards against close setting socket to null.
        if (!connected) {
            return;
        }
        synchronized (lock) {
            if (socket != null) {
                // The payload goes out on the same com_eiisys_sdk event that sdkMessageListener
                // receives.
                socket.emit("com_eiisys_sdk", arguments);
            }
        }
    }

    public void close() {
        LogUtil.info("SocketIOClient close");
        synchronized (lock) {
            if (socket != null) {
                socket.off("connect", connectListener);
                socket.off("disconnect", disconnectListener);
                socket.off("connect_error", connectErrorListener);
                socket.off("connect_timeout", connectTimeoutListener);
                socket.off("reconnect", reconnectListener);
                socket.off("com_eiisys_sdk", sdkMessageListener);
                socket.disconnect();
                socket = null;
            }
        }
        // The disconnect listener is detached above, so the flags are cleared here.
        AppConfig.socketConnected = false;
        connected = false;
    }

    /**
     * Both values are in milliseconds: reconnect attempts wait 1000 ms, and a connection attempt
     * times out after 500 ms.
     */
    private static final long RECONNECTION_DELAY = 1000L;
    private static final long CONNECTION_TIMEOUT = 500L;

    public void connect() {
        try {
            IO.Options option = new IO.Options();
            // Only the WebSocket transport is allowed, so there is no HTTP long-polling step.
            option.transports = new String[]{WebSocket.NAME};
            option.reconnection = true;
            option.reconnectionDelay = RECONNECTION_DELAY;//重连延时
            option.timeout = CONNECTION_TIMEOUT;
            // This is sent as the handshake query; with arg "abc" it is srv=kfsdk&arg=abc.
            option.query = "srv=kfsdk&arg=" + AppConfig.arg;

            String uri = AppConfig.socketUrl;

            LogUtil.info("SocketIOClient connecting " + uri);
            // Closing first detaches the old socket's listeners and disconnects it, so the old
            // socket stops calling these shared listener objects.
            if (socket != null) {
                close();
            }
            socket = IO.socket(uri, option);
            // 加载需要监听的事件
            socket.on("error", errorListener);//链接错误
            socket.on("message", messageListener);//message事件监听
            socket.on("connect", connectListener);
            socket.on("disconnect", disconnectListener);
            socket.on("connect_error", connectErrorListener);
            socket.on("connect_timeout", connectTimeoutListener);
            socket.on("reconnect", reconnectListener);
            socket.on("com_eiisys_sdk", sdkMessageListener);

            socket.connect();

            Intent socketService = new Intent(AppConfig.mContext, SocketService.class);

            LogUtil.info("SocketIOClient stop service");

            // The service is stopped as soon as the connection has been started; socket.connect is
            // asynchronous, so this happens before the connect event arrives.
            AppConfig.mContext.stopService(socketService);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogUtil.error(e.getLocalizedMessage());
        }
    }
}
