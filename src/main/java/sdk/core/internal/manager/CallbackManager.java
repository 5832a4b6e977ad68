package sdk.core.internal.manager;

import android.os.Handler;
import android.os.Looper;

import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.ServiceCallback;

/**
 * Holds the callbacks that VP53Manager was given; each is called on the main thread through post.
 */
public class CallbackManager {
    public InitCallback initCallback;
    public LoginCallback loginCallback;
    public MessageCallback messageCallback;
    public ServiceCallback serviceCallback;
    public ChatActivityCallback chatActivityCallback;

    private static class CallbackManagerInner {
        public static final CallbackManager instance = new CallbackManager();
    }

    public static CallbackManager getInstance() {
        return CallbackManagerInner.instance;
    }

    /**
     * Runs a callback call on the main thread, whichever thread the answer came on.
     */
    public void post(Runnable runnable) {
        // Always queued, never run inline, even on the main thread. Queued calls run in the order
        // they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface Call<T> {
        void on(T callback);
    }

    /**
     * On the main thread, calls the login callback set by then; with none set, nothing is called.
     */
    public void postLogin(Call<LoginCallback> call) {
        post(() -> {
            // Read when the task runs, not when it was posted, so a callback replaced in between
            // gets the call.
            if (loginCallback != null) {
                call.on(loginCallback);
            }
        });
    }

    /**
     * On the main thread, calls the message callback set by then; with none set, nothing is
     * called.
     */
    public void postMessage(Call<MessageCallback> call) {
        post(() -> {
            if (messageCallback != null) {
                call.on(messageCallback);
            }
        });
    }
}
