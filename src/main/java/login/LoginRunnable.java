/*
 * Packages one RequestSender.send(url, callback) call as a Runnable, with all three values fixed
 * at construction.
 */
package login;

public class LoginRunnable implements Runnable {

    public final RequestSender sender;
    public final String url;
    public final RequestCallback callback;

    public LoginRunnable(RequestSender sender, String url, RequestCallback callback) {
        this.sender = sender;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        sender.send(url, callback);
    }

}
