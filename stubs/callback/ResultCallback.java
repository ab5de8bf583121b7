// Stand-in for the UI side's reply to a method call; the caller hands it in.
package callback;

public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);
}
