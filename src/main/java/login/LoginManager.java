/*
 * Builds the guest-login query string and hands it to this manager's RequestSender, together with
 * the caller's callback and a single-thread executor created for each manager.
 */
package login;

import app.config.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginManager {

    public static class LoginManagerHolder {
        public static final LoginManager instance = new LoginManager(null);
    }

    public LoginManager(LoginAccess access) {}

    public RequestSender requester = new RequestSender();
    public ExecutorService executorService = Executors.newSingleThreadExecutor();

    /*
     * 访客登录
     * */
    public void guestLogin(RequestCallback callback) {
        String loginUrl;

        // type=0 is used when userToken is non-empty and type=1 when it is null or empty;
        // AppConfig.arg is appended as is, so arg "x" ends the query with &arg=x.
        if (AppConfig.userToken != null && !AppConfig.userToken.isEmpty()) {
            loginUrl = "action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=0&arg=" + AppConfig.arg;
        } else {
            loginUrl = "action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=1&arg=" + AppConfig.arg;
        }

        requester.send(executorService, loginUrl, callback);
    }
}
