package net;

import app.net.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The link to the game server.
 *
 * Static part: the endpoint (host and path chosen by connect) and the session key, which every
 * later request uses. Instance part: the channel every screen sends through
 * (GameScreen.getNetwork()).
 *
 * Each request is one HTTP POST to http://host + path. Its body is the queued commands, each
 * framed as code + "`A6|" + body + "`A5@", in UTF-8; the reply text (the same framing) goes to
 * the ResponseHandler unchanged, then onRequestDone is called. Requests run one at a time on a
 * worker thread; commands sent while one is in flight go together in the next one.
 *
 * The per-frame values (sendPayload) are kept per code, the latest one only, and go out when
 * timeout milliseconds have passed since the last exchange (endBatch starts that request when
 * nothing else is in flight).
 *
 * serverHost (the JAD attribute Server-Host, e.g. 127.0.0.1:8080), when set, replaces the host
 * of every endpoint when the URL is built.
 */
public class ServerLink implements Runnable {

    private static final String COMMAND_END = "`A5@";
    private static final String CODE_END = "`A6|";

    /** Interval of the per-frame values, in ms (GameScreen sets 6000 or 8000). */
    public static long timeout = 8000L;

    /** When the last exchange with the server ended. */
    public static long lastConnectTime;

    /** Host (and port) every request goes to instead of the endpoint's own; null: the endpoint's. */
    public static String serverHost;

    private static String host = "login.portal.example";
    private static String path = "/game_portal/service?v=hf";
    private static String sessionKey;

    private ServerListener listener;
    private ResponseHandler handler;

    /** Framed commands waiting to go. */
    private Vector queue = new Vector(4, 4);

    /** Per-frame values: Integer code -> latest body. */
    private Hashtable payloads = new Hashtable();

    /** The batch of the last request that failed, for confirm() to send again. */
    private String failed;

    private boolean busy;
    private int generation;
    private HttpConnection current;
    private boolean status;

    public ServerLink(ServerListener listener, ResponseHandler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Chooses the endpoint of the following requests.
     */
    public static void connect(String host, String path) {
        ServerLink.host = host;
        ServerLink.path = path;
    }

    /**
     * The key the server gave at login; every following request carries it.
     */
    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    /**
     * Presents the key saved with the account (the continue path, which skips the login).
     */
    public static void setAccountName(String key) {
        sessionKey = key;
    }

    /**
     * Queues a command and starts a request if none is in flight.
     */
    public synchronized void send(int code, String body) {
        queue.addElement(frame(code, body));
        start();
    }

    /**
     * Keeps the latest body of a per-frame value; it goes out with the next due batch.
     */
    public synchronized void sendPayload(int code, String body) {
        payloads.put(new Integer(code), body == null ? "" : body);
    }

    public void beginBatch() {
    }

    /**
     * Sends the per-frame values when timeout has passed since the last exchange and nothing
     * is in flight.
     */
    public synchronized void endBatch() {
        if (!busy && !payloads.isEmpty() && isDue()) {
            start();
        }
    }

    /**
     * Abandons the request in flight (its reply is dropped) and everything still queued.
     */
    public void cancel() {
        HttpConnection conn;
        synchronized (this) {
            failed = null;
            queue.removeAllElements();
            generation++;
            conn = current;
            current = null;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sends the batch of the failed request again.
     */
    public void confirm() {
        synchronized (this) {
            if (failed != null) {
                queue.insertElementAt(failed, 0);
                failed = null;
                start();
            }
        }
        listener.showNotice("正在重新连接，请稍候");
    }

    /**
     * Leaves the current server: drops the queue, the per-frame values, the request in flight
     * and the session key. Later sends go to the endpoint chosen by connect.
     */
    public void disconnect() {
        cancel();
        synchronized (this) {
            payloads.clear();
        }
        sessionKey = null;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    private static String frame(int code, String body) {
        return code + CODE_END + (body == null ? "" : body) + COMMAND_END;
    }

    private static boolean isDue() {
        return System.currentTimeMillis() - lastConnectTime >= timeout;
    }

    private void start() {
        if (!busy) {
            busy = true;
            new Thread(this).start();
        }
    }

    /**
     * The body of the next request: the per-frame values when due, then every queued command;
     * null when there is nothing to send.
     */
    private synchronized String takeBatch() {
        StringBuffer batch = new StringBuffer();
        if (failed != null) {
            batch.append(failed);
            failed = null;
        }
        if (!payloads.isEmpty() && isDue()) {
            for (Enumeration e = payloads.keys(); e.hasMoreElements();) {
                Integer code = (Integer) e.nextElement();
                batch.append(frame(code.intValue(), (String) payloads.get(code)));
            }
            payloads.clear();
        }
        while (queue.size() > 0) {
            batch.append((String) queue.elementAt(0));
            queue.removeElementAt(0);
        }
        return batch.length() == 0 ? null : batch.toString();
    }

    public void run() {
        while (true) {
            String batch;
            int gen;
            synchronized (this) {
                batch = takeBatch();
                gen = generation;
                if (batch == null) {
                    busy = false;
                    return;
                }
            }
            String reply;
            try {
                reply = post(batch, gen);
            } catch (Exception e) {
                synchronized (this) {
                    if (gen != generation) {
                        continue;
                    }
                    lastConnectTime = System.currentTimeMillis();
                    failed = batch;
                    busy = false;
                }
                listener.showInfo("网络连接失败，是否重试？");
                return;
            }
            synchronized (this) {
                if (gen != generation) {
                    continue;
                }
            }
            lastConnectTime = System.currentTimeMillis();
            try {
                handler.onResponse(reply);
                handler.onRequestDone();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The URL of the current endpoint, with serverHost in place of its host when set.
     */
    private static String url() {
        StringBuffer url = new StringBuffer("http://");
        url.append(serverHost != null ? serverHost : host);
        if (!path.startsWith("/")) {
            url.append('/');
        }
        url.append(path);
        if (sessionKey != null) {
            url.append(path.indexOf('?') < 0 ? '?' : '&');
            url.append("sid=").append(sessionKey);
        }
        return url.toString();
    }

    private String post(String batch, int gen) throws IOException {
        HttpConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url(), Connector.READ_WRITE);
            synchronized (this) {
                if (gen != generation) {
                    throw new IOException("cancelled");
                }
                current = conn;
            }
            byte[] data = batch.getBytes("UTF-8");
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            out = conn.openOutputStream();
            out.write(data);
            out.close();
            out = null;
            int code = conn.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            in = conn.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            return new String(reply.toByteArray(), "UTF-8");
        } finally {
            synchronized (this) {
                if (current == conn) {
                    current = null;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
