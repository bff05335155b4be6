package com.dorsatro.kitakubu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorsatro.gameengine.CommonFunction;

/**
 * Shares the game: the text set by setInfo goes to the given app when it is installed, otherwise
 * to the app the user picks; showMail opens a mail app with its own text. When the share screen
 * returns, the native side hears ("GameShare", "1" when it reports success, else "0") while the
 * common callback is on.
 */
public class GameShareManager {

    private static final int REQUEST_SHARE = 1003;
    private static GameShareManager _instance;
    private String _packageName = "";
    private String _title = "";
    private String _message = "";
    private String _url = "";

    private GameShareManager() {
    }

    public static synchronized GameShareManager getInstance() {
        if (_instance == null) {
            _instance = new GameShareManager();
        }
        return _instance;
    }

    /**
     * Starts with no share info set.
     */
    public void init() {
        setInfo("", "", "", "");
    }

    public void setInfo(String packageName, String title, String message, String url) {
        _packageName = packageName;
        _title = title;
        _message = message;
        _url = url;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, _title);
        intent.putExtra(Intent.EXTRA_TEXT, _message + " " + _url);
        // Straight to the given app when it is installed and takes the text; otherwise the user picks.
        intent.setPackage(_packageName);
        if (intent.resolveActivity(SmartApplication.getInstance().getPackageManager()) == null) {
            intent = Intent.createChooser(intent.setPackage(null), _title);
        }
        start(intent);
    }

    public void showMail(String title, String message, String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
        start(Intent.createChooser(intent, title));
    }

    private void start(Intent intent) {
        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.startActivityForResult(intent, REQUEST_SHARE));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && CommonFunction.getInstance().getCommonCallback()) {
            CommonFunction.onCommonCallback("GameShare", (resultCode == Activity.RESULT_OK) ? "1" : "0");
        }
    }
}
