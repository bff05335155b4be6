package com.dorsatro.gameengine;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorsatro.kitakubu.SmartApplication;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * The APK expansion file: main.<versionCode>.<package>.obb in the app's obb folder, fetched by
 * Google Play's downloader. The downloader reports to this manager while it is connected (from
 * initialize or resume until stop), and the reports reach the native side while the download
 * callback is on.
 */
public class ExpansionFileManager implements IDownloaderClient {

    private static ExpansionFileManager _instance;
    private IStub _downloaderClientStub;
    private long _lastProgress = 0;

    private ExpansionFileManager() {
    }

    public static synchronized ExpansionFileManager getInstance() {
        if (_instance == null) {
            _instance = new ExpansionFileManager();
        }
        return _instance;
    }

    public void initialize() {
        _downloaderClientStub = DownloaderClientMarshaller.CreateStub(this);
        _downloaderClientStub.connect(SmartApplication.getInstance());
    }

    public boolean checkFiles() {
        return getMainFile().exists();
    }

    public void download() {
        _lastProgress = 0;
        DownloaderClientMarshaller.startDownloadService(SmartApplication.getInstance(), getMainFile());
    }

    public void resume() {
        if (_downloaderClientStub != null) {
            _downloaderClientStub.connect(SmartApplication.getInstance());
        }
    }

    public void stop() {
        if (_downloaderClientStub != null) {
            _downloaderClientStub.disconnect(SmartApplication.getInstance());
        }
    }

    private File getMainFile() {
        Context context = SmartApplication.getInstance();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        if (CommonFunction.getInstance().getDownloadCallback()) {
            CommonFunction.onDownloadStateChanged(newState);
        }
    }

    /**
     * Reports the file's size, the bytes received so far, the bytes received since the last
     * report (step) and the percentage done (progress).
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        long step = progress.mOverallProgress - _lastProgress;
        _lastProgress = progress.mOverallProgress;
        if (CommonFunction.getInstance().getDownloadCallback()) {
            CommonFunction.onDownloadProgressUpdated(progress.mOverallTotal, progress.mOverallProgress, step, progress.mOverallProgress * 100f / progress.mOverallTotal);
        }
    }
}
