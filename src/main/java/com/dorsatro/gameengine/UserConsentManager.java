package com.dorsatro.gameengine;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorsatro.kitakubu.SmartApplication;

/**
 * The user's consent to personalised ads. It is kept in the app's preferences and handed to the ad
 * networks that take one.
 */
public class UserConsentManager {

    private static final String KEY_CONSENT = "USER_CONSENT";
    private static UserConsentManager _instance;

    private UserConsentManager() {
    }

    public static synchronized UserConsentManager getInstance() {
        if (_instance == null) {
            _instance = new UserConsentManager();
        }
        return _instance;
    }

    /**
     * Hands the kept consent to the ad networks; until the user has answered, they keep their own
     * default.
     */
    public void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmartApplication.getInstance());
        if (prefs.contains(KEY_CONSENT)) {
            handOver(prefs.getBoolean(KEY_CONSENT, false));
        }
    }

    public void setConsent(boolean consent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmartApplication.getInstance());
        prefs.edit().putBoolean(KEY_CONSENT, consent).apply();
        handOver(consent);
    }

    private void handOver(boolean consent) {
        IronSourceManager.getInstance().setConsent(consent);
        MintegralManager.getInstance().setConsent(consent);
    }
}
