// Stand-in for AdColony's app options: test mode and COPPA, given to configure.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public static final String COPPA = "COPPA";

    boolean mTestMode;
    boolean mCoppaRequired;

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        mTestMode = enabled;
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        mCoppaRequired = required;
        return this;
    }
}
