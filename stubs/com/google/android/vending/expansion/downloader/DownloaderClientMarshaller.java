// Stand-in for Google Play's APK expansion downloader (com.google.android.vending.expansion.downloader): fetches a file over HTTP from the address in the app's preferences, not from Play.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download at a time, on its own thread; its state and progress reach the connected client on
 * the main thread, and a client that connects gets the last state at once. The file is fetched from
 * the address in the default preferences under {@link #URL_KEY} followed by "/" and its name.
 */
public class DownloaderClientMarshaller {

    private static final String URL_KEY = "expansion_files_url";
    private static IDownloaderClient client;
    private static int state;
    private static boolean running;

    public static IStub CreateStub(IDownloaderClient downloaderClient) {
        return new IStub() {
            @Override
            public void connect(Context context) {
                client = downloaderClient;
                if (state != 0) {
                    client.onDownloadStateChanged(state);
                }
            }

            @Override
            public void disconnect(Context context) {
                if (client == downloaderClient) {
                    client = null;
                }
            }
        };
    }

    /** Downloads target unless a download is already running. */
    public static synchronized void startDownloadService(Context context, File target) {
        if (running) {
            return;
        }
        running = true;
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(URL_KEY, "") + "/" + target.getName();
        new Thread(() -> download(url, target)).start();
    }

    private static void download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            setState(IDownloaderClient.STATE_CONNECTING);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            setState(IDownloaderClient.STATE_DOWNLOADING);
            if (target.getParentFile() == null) {
                throw new IOException("no shared storage for " + target);
            }
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    DownloadProgressInfo info = new DownloadProgressInfo(total, done);
                    post(() -> {
                        if (client != null) {
                            client.onDownloadProgress(info);
                        }
                    });
                }
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part);
            }
            setState(IDownloaderClient.STATE_COMPLETED);
        } catch (IOException e) {
            part.delete();
            setState(IDownloaderClient.STATE_FAILED);
        } finally {
            synchronized (DownloaderClientMarshaller.class) {
                running = false;
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void setState(int newState) {
        post(() -> {
            state = newState;
            if (client != null) {
                client.onDownloadStateChanged(newState);
            }
        });
    }
}
