package login;

/**
 * The answer of one request that RequestSender made, on the sender's thread.
 */
public interface RequestCallback {
    /**
     * The server answered; response is the body, a JSON object with "code" 0 on success.
     */
    void onSuccess(String response);

    /**
     * The server could not be reached or did not answer with HTTP 200.
     */
    void onFailed(String error);
}
