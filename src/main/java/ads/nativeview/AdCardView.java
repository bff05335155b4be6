package ads.nativeview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ads.sdk.nativeview.AdCard.CardType;

/**
 * A card over the ad: the end card (the config's end card URL), the privacy card (the end card
 * config's URL) or the clickable card (the clickable card config's URL). Each is the web page of
 * its URL with a replay button in the left top corner and a close button in the right top corner.
 * The page is loaded when the card is first about to be seen (onShown); show() and hide() resume
 * and pause it.
 */
public class AdCardView extends FrameLayout
{
	public static interface CardListener
	{
		void onReplay();

		void onClose();

		/** The card's page finished loading (url), or the card was shown (null). */
		void onPageLoaded( String url );

		/** The page (or a part of it, when isContentError) could not be loaded. */
		void onLoadError( String url, boolean isContentError );
	}

	private final AdConfig adConfig;

	private final String url;

	private final WebView webView;

	private final AdButton replayButton;

	private final AdButton closeButton;

	private CardListener listener;

	private boolean requested = false;

	private boolean finished = false;

	private boolean failed = false;

	public AdCardView( Context context, AdConfig adConfig, CardType cardType )
	{
		super( context );
		this.adConfig = adConfig;

		if( CardType.PRIVACY_CARD == cardType )
		{
			url = adConfig.getEndCardConfig().getUrl();
		}
		else if( CardType.CLICKABLE_CARD == cardType )
		{
			url = adConfig.getClickableCardConfig().getUrl();
		}
		else
		{
			url = adConfig.getEndCardUrl();
		}

		webView = new WebView( context );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.setWebViewClient( new PageClient() );
		addView( webView );

		replayButton = new AdButton( context, "Replay", 0xCC212121 );
		replayButton.place( Gravity.LEFT | Gravity.TOP, LayoutParams.WRAP_CONTENT, replayButton.dp( 32 ), replayButton.margin(), replayButton.margin() );
		replayButton.setOnClickListener( new ClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				if( listener != null )
				{
					listener.onReplay();
				}
			}
		} );
		addView( replayButton );

		closeButton = new AdButton( context, "Close", 0xCC212121 );
		closeButton.place( Gravity.RIGHT | Gravity.TOP, LayoutParams.WRAP_CONTENT, closeButton.dp( 32 ), closeButton.margin(), closeButton.margin() );
		closeButton.setOnClickListener( new ClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				if( listener != null )
				{
					listener.onClose();
				}
			}
		} );
		addView( closeButton );

		resize();
	}

	public void setListener( CardListener listener )
	{
		this.listener = listener;
	}

	public void setButtonsVisible( boolean replay, boolean close )
	{
		replayButton.setVisibility( replay ? View.VISIBLE : View.GONE );
		closeButton.setVisibility( close ? View.VISIBLE : View.GONE );
	}

	/**
	 * The card is about to be seen: loads its page unless it is loaded or loading. An invalid URL
	 * is reported as a load error.
	 */
	public void onShown()
	{
		if( requested && !failed )
		{
			return;
		}

		requested = true;
		finished = false;
		failed = false;

		if( AdUtils.isValidUrl( url ) )
		{
			webView.loadUrl( url );
		}
		else
		{
			failed = true;

			if( listener != null )
			{
				listener.onLoadError( url, false );
			}
		}
	}

	/**
	 * True once the page has loaded without an error.
	 */
	public boolean hasContent()
	{
		return finished && !failed;
	}

	/**
	 * Resumes the page and reports the card shown.
	 */
	public void show()
	{
		webView.onResume();

		if( listener != null )
		{
			listener.onPageLoaded( null );
		}
	}

	public void hide()
	{
		webView.onPause();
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

		if( requested && !failed )
		{
			webView.reload();
		}
	}

	public void release()
	{
		listener = null;
		replayButton.release();
		closeButton.release();

		removeView( webView );
		webView.destroy();
	}

	private void onError( WebResourceRequest request )
	{
		boolean isContentError = !request.isForMainFrame();

		if( !isContentError )
		{
			failed = true;
		}

		if( listener != null )
		{
			listener.onLoadError( request.getUrl().toString(), isContentError );
		}
	}

	private class PageClient extends WebViewClient
	{
		@Override
		public void onPageFinished( WebView view, String url )
		{
			finished = true;

			if( listener != null )
			{
				listener.onPageLoaded( url );
			}
		}

		@Override
		public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
		{
			onError( request );
		}

		@Override
		public void onReceivedHttpError( WebView view, WebResourceRequest request, WebResourceResponse response )
		{
			onError( request );
		}
	}
}
