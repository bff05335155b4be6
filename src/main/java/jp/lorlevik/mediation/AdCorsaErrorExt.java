package jp.lorlevik.mediation;

/**
 * The AdCorsa event's own failures. Each adnetworkError string is passed to the listener as the
 * network's own error detail.
 */
enum AdCorsaErrorExt {
    PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),
    CANT_SHOW("CANT_SHOW");

    public final String adnetworkError;

    AdCorsaErrorExt(String err) {
        this.adnetworkError = err;
    }
}
