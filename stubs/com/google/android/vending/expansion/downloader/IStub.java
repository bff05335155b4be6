// Stand-in for Google Play's APK expansion downloader (com.google.android.vending.expansion.downloader): a client's link to the download.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {

    void connect(Context context);

    void disconnect(Context context);
}
