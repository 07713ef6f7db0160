package net;

/**
 * The prompts ServerLink shows when an exchange with the server fails.
 */
public interface ServerListener {

    /** A request failed; the dialog's OK key retries it through ServerLink.confirm(). */
    public void showInfo(String message);

    /** A notice any key closes. */
    public void showNotice(String message);
}
