// Stand-in for Google Play's APK expansion downloader (com.google.android.vending.expansion.downloader): what it reports to its client.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {

    int STATE_CONNECTING = 3;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_FAILED = 19;

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
