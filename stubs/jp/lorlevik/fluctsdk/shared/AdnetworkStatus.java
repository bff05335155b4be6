// Stand-in for the Lorlevik SDK's adapter status: where an adapter's ad stands.
package jp.lorlevik.fluctsdk.shared;

public enum AdnetworkStatus {
    NOT_LOADED, LOADING, LOADED, NOT_DISPLAYABLE
}
