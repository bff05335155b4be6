package app.http;

/** The request methods and the response callback of HttpRequest. */
public interface HttpContract {

    enum HttpMethod {
        GET,
        POST
    }

    interface ResponseCallback {
        void onResponse(HttpResponse response);
    }
}
