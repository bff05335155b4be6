package ads.nativeview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows the ad's HTML playable (the config's content URL) in a WebView. The page is loaded when
 * the ad is first played. It reports back through the JavaScript object "nativeAd": started(),
 * progress(currentTime, fullTime), finished(), showable() and closable(). Those calls come on the
 * WebView's JavaScript thread and reach the listener on the main thread.
 */
public class PlayableView extends FrameLayout implements Handler.Callback
{
	public static interface PlayableListener
	{
		void onStartPlayed();

		void onFinished();

		void onProgress( int currentTime, int fullTime );

		/** The playable is ready to be seen. */
		void onShowable();

		/** The playable may be closed now. */
		void onClosable();
	}

	private static final int STARTED = 0, PROGRESS = 1, FINISHED = 2, SHOWABLE = 3, CLOSABLE = 4;

	private final AdConfig adConfig;

	private final Handler handler = new Handler( Looper.getMainLooper(), this );

	private final WebView webView;

	private PlayableListener listener;

	private boolean loaded = false;

	public PlayableView( Context context, AdConfig adConfig )
	{
		super( context );
		this.adConfig = adConfig;

		webView = new WebView( context );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.setWebViewClient( new WebViewClient() );
		webView.addJavascriptInterface( new Page(), "nativeAd" );
		addView( webView );

		resize();
	}

	public void setListener( PlayableListener listener )
	{
		this.listener = listener;
	}

	/**
	 * Loads the page the first time; after that plays on like resume().
	 */
	public void play()
	{
		if( loaded )
		{
			resume();
		}
		else
		{
			loaded = true;
			webView.loadUrl( adConfig.getContentUrl() );
		}
	}

	public void pause()
	{
		webView.onPause();
	}

	public void resume()
	{
		webView.onResume();
	}

	/**
	 * Takes the ad's current size.
	 */
	public void resize()
	{
		setLayoutParams( new FrameLayout.LayoutParams( adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER ) );
	}

	/**
	 * Takes the ad's current size and loads the page again, so it lays itself out anew.
	 */
	public void relayout()
	{
		resize();

		if( loaded )
		{
			webView.reload();
		}
	}

	public void release()
	{
		listener = null;
		handler.removeCallbacksAndMessages( null );

		removeView( webView );
		webView.destroy();
	}

	@Override
	public boolean handleMessage( Message message )
	{
		if( listener != null )
		{
			switch( message.what )
			{
				case STARTED:
					listener.onStartPlayed();
					break;
				case PROGRESS:
					listener.onProgress( message.arg1, message.arg2 );
					break;
				case FINISHED:
					listener.onFinished();
					break;
				case SHOWABLE:
					listener.onShowable();
					break;
				default:
					listener.onClosable();
					break;
			}
		}
		return true;
	}

	/**
	 * The "nativeAd" object of the page.
	 */
	public class Page
	{
		@JavascriptInterface
		public void started()
		{
			handler.sendEmptyMessage( STARTED );
		}

		@JavascriptInterface
		public void progress( int currentTime, int fullTime )
		{
			handler.obtainMessage( PROGRESS, currentTime, fullTime ).sendToTarget();
		}

		@JavascriptInterface
		public void finished()
		{
			handler.sendEmptyMessage( FINISHED );
		}

		@JavascriptInterface
		public void showable()
		{
			handler.sendEmptyMessage( SHOWABLE );
		}

		@JavascriptInterface
		public void closable()
		{
			handler.sendEmptyMessage( CLOSABLE );
		}
	}
}
