package socket;

import android.content.Context;

/**
 * Run by SocketService on a thread of its own: the shared SocketClient connects.
 */
public class SocketConnectTask implements Runnable {
    public final Context context;

    public SocketConnectTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The context is not used; the connect goes to the shared SocketClient instance.
        SocketClient.SocketClientHolder.instance.connect();
    }
}
