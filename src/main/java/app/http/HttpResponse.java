package app.http;

/** What a request got: an HTTP status, or the error that kept it from getting one. */
public class HttpResponse {

    private final String url;
    private final int statusCode;
    private final String reason;
    private final boolean error;

    HttpResponse(String url, int statusCode, String reason, boolean error) {
        this.url = url;
        this.statusCode = statusCode;
        this.reason = reason;
        this.error = error;
    }

    /** True when no HTTP status came back (the connection failed or timed out). */
    public boolean isError() {
        return error;
    }

    /** True for a 2xx status. */
    public boolean isSuccess() {
        return !error && statusCode >= 200 && statusCode < 300;
    }

    /** The status message, or the error. */
    public String getReason() {
        return reason;
    }

    /** The URL as it was requested. */
    public String getUrl() {
        return url;
    }
}
