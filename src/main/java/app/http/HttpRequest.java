package app.http;

import app.util.ConnectionUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One GET or POST over HttpURLConnection, made on a worker thread. The response reaches the
 * callback on the looper of the thread that called send (the main looper when it has none).
 */
public class HttpRequest {

    private final Context context;
    private final HttpContract.ResponseCallback callback;
    private final String url;
    private final HttpContract.HttpMethod method;
    private final String body;
    private final int connectTimeout;
    private final int readTimeout;
    private boolean started;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpRequest(Context context, HttpContract.ResponseCallback callback, String url,
                       HttpContract.HttpMethod method, int connectTimeout, int readTimeout) {
        this(context, callback, url, method, null, connectTimeout, readTimeout);
    }

    /** A request whose body (POST only) is sent as given. Timeouts in ms. */
    public HttpRequest(Context context, HttpContract.ResponseCallback callback, String url,
                       HttpContract.HttpMethod method, String body, int connectTimeout, int readTimeout) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.method = method;
        this.body = body;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Starts the request. False when it could not start: sent or cancelled before, no network,
     * or a malformed URL.
     */
    public synchronized boolean send() {
        if (started || cancelled || !ConnectionUtils.isNetworkAvailable(context)) {
            return false;
        }
        final URL target;
        try {
            target = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        Looper looper = Looper.myLooper();
        final Handler replies = new Handler(looper != null ? looper : Looper.getMainLooper());
        started = true;
        new Thread(() -> {
            HttpResponse response = execute(target);
            replies.post(() -> {
                if (!cancelled) {
                    callback.onResponse(response);
                }
            });
        }, "HttpRequest").start();
        return true;
    }

    /** Closes a connection in progress; no response is delivered after this. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    private HttpResponse execute(URL target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) target.openConnection();
            connection = conn;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            if (method == HttpContract.HttpMethod.POST && body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            return new HttpResponse(url, code, conn.getResponseMessage(), false);
        } catch (IOException | RuntimeException e) {
            return new HttpResponse(url, 0, e.toString(), true);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
