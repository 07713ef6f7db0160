package app.net;

/**
 * Receives what the server answers. ServerLink hands every reply text to onResponse
 * unchanged and then calls onRequestDone, once per finished exchange.
 */
public interface ResponseHandler {

    public void onResponse(String message);

    public void onRequestDone();
}
