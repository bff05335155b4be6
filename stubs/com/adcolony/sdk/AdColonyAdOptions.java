// Stand-in for AdColony's request options: the user metadata (the stand-in shows no dialogs).
package com.adcolony.sdk;

public class AdColonyAdOptions {

    private AdColonyUserMetadata mUserMetadata;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) {
        mUserMetadata = metadata;
        return this;
    }

    public AdColonyUserMetadata getUserMetadata() {
        return mUserMetadata;
    }
}
