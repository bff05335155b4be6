package ads.nativeview;

import ads.nativeview.NativeAdView.ErrorType;
import ads.nativeview.NativeAdView.EventType;

/**
 * What a NativeAdView reports to the app that shows it. Times are in milliseconds.
 */
public interface AdListener
{
	/** Playing was asked for and the media (or a fullscreen-only ad's end card) is shown. */
	void onAdPlaying();

	/** The movie began to play, at first and after each replay. */
	void onAdStarted();

	/** currentTime is the position in the media, fullTime the time played in all. */
	void onProgress( int currentTime, int fullTime );

	void onAdPaused();

	void onAdResumed();

	void onAdSkipped();

	/** The media ended; completed is true when it played to its end. */
	void onAdEnded( boolean completed );

	void onAdRestarted();

	/** The ad was removed from its parent; finished tells whether its media had ended. */
	void onAdClosed( boolean finished );

	void onSoundChanged( boolean muted );

	void onEvent( EventType type );

	/** url is the page or link that failed, or null. */
	void onError( ErrorType type, String url );
}
