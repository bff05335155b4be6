// Stand-in for the Lorlevik SDK's error codes: the ones the adapters report.
package jp.lorlevik.fluctsdk;

public enum LorlevikErrorCode {
    NO_ADS, LOAD_FAILED, WRONG_CONFIGURATION, NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, VIDEO_PLAY_FAILED, EXPIRED
}
