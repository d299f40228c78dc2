package engine.net.api;

/**
 * Stand-in for the operator's online SDK: told the result code ("0" is success) when the online
 * service that NetClient.startWithCallback started answers.
 */
public interface NetCallback {
    void onResult(String result);
}
