/*
 * Hosts one ad inside a FrameLayout: a movie player or, for HTML content, a playable view, with an
 * optional end card, privacy button and privacy card, skip button, clickable button and card, and
 * sound toggle, all built once by the constructor. Public calls such as playAd, pauseAd, resumeAd,
 * resizeView and release drive a ViewStatus state machine, and child listeners feed back into it.
 * Results are reported to an AdListener as lifecycle callbacks, EventType events and ErrorType
 * errors. For native non-HTML ads, a handler task polls on-screen visibility to pause and resume
 * the movie. release() must be the last call made on the view.
 */
package ads.nativeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ads.sdk.nativeview.AdCard.CardType;
import ads.nativeview.AdConfig.AdType;
import ads.nativeview.AdConfig.ContentType;
import ads.nativeview.ClickableCardConfig.CardCorner;
import ads.nativeview.MoviePlayerView.MovieListener;
import ads.nativeview.PlayableView.PlayableListener;
import ads.nativeview.SkipConfig.SkipCorner;
import app.util.ConnectionUtils;
import ads.sdk.util.Scheduler;

public class NativeAdView extends FrameLayout
{
	/**
	 * Lifecycle state held in status. playAd moves NONE to PLAY, and refreshPlayback moves PLAY to
	 * PLAYBACK once the view is visible. From there it goes to PAUSE and then RESUME back to
	 * PLAYBACK, and ends in FINISH, SKIP or CLOSE. Most guards compare against one exact state, so
	 * a callback that arrives in an unexpected state is ignored.
	 */
	static enum ViewStatus
	{
		NONE, PLAY, PLAYBACK, PAUSE, RESUME, SKIP, FINISH, CLOSE, ERROR
	}

	/**
	 * Passed to AdListener.onError. Each card has a pair of errors, and the choice between the
	 * pair depends on network connectivity when the load fails.
	 */
	public static enum ErrorType
	{
		NETWORK_ERROR, MOVIE_PLAYER_ERROR, END_CARD_INVALID_URL, END_CARD_LOAD_ERROR, CLICKABLE_CARD_INVALID_URL, CLICKABLE_CARD_LOAD_ERROR, PRIVACY_CARD_INVALID_URL, PRIVACY_CARD_LOAD_ERROR, PLAY_STORE_LOAD_ERROR, UNEXPECTED_ERROR
	}

	/**
	 * Passed to AdListener.onEvent for taps on the ad and for card shows and page loads.
	 */
	public static enum EventType
	{
		MOVIE_DISPLAY, CLICKABLE_EVENT, CLICKABLE_CARD, CLICKABLE_CARD_LOAD, END_CARD, END_CARD_LOAD, PRIVACY_EVENT, PRIVACY_CARD, PRIVACY_CARD_LOAD, PLAYABLE
	}

	/**
	 * Size of the privacy icon, read in setupSkipButton and passed to the skip and clickable
	 * buttons so they can lay themselves out around it.
	 */
	private int privacyIconHeight;

	private int privacyIconWidth;

	/**
	 * Offsets copied from the skip button so the clickable button can be placed clear of it. They
	 * stay 0 when there is no skip button.
	 */
	private int cardOffsetX;

	private int cardOffsetY;

	private MoviePlayerView movieView;

	private ClickableEventButton clickableEventButton;

	private AdCardView endCardView;

	private AdCardView clickableCardView;

	private SkipButton skipButtonView;

	private PrivacyButton privacyTriggerView;

	private AdCardView privacyCardView;

	private SoundToggleButton soundToggle;

	private FrameLayout overlayLayout;

	private PlayableView playableView;

	/**
	 * Set to null by release(). Comparisons are written as CONSTANT == status, so they still
	 * evaluate after release.
	 */
	private ViewStatus status = ViewStatus.NONE;

	private Handler handler;

	private Context context;

	private AdConfig adConfig;

	/**
	 * Set once refreshPlayback actually starts playback. The visibility task then resumes a paused
	 * movie instead of restarting it through refreshPlayback.
	 */
	private boolean wasPlaying = false;

	/**
	 * Stays false for a movie until its first onStartPlayed. Until then tryPause and resumeAd do
	 * nothing. HTML ads set it at setup.
	 */
	private boolean playbackReady = false;

	/**
	 * skipShown, privacyButtonShown and clickableEventShown are one-shot latches set when a
	 * button's showAt threshold is reached. restart() clears them again.
	 */
	private boolean skipShown = false;

	private boolean privacyButtonShown = false;

	private boolean clickableCardOpen = false;

	private boolean privacyOpen = false;

	private boolean clickableEventShown = false;

	/**
	 * Cleared by the visibility task when it pauses an off-screen movie. While it is false,
	 * resumeAd and onReplayed leave a native ad paused until the task sees the view on screen
	 * again.
	 */
	private boolean resumeAllowed = true;

	/**
	 * Only stored here. The toggle and the movie receive the value directly in setSoundState.
	 */
	private boolean soundOn = false;

	private AdListener adListener;

	/**
	 * Created lazily on the first showPrivacyCard. Once it is non-null, the privacy card is
	 * attached to its own window and must be removed through it.
	 */
	private WindowManager windowManager;

	/**
	 * The whole child tree is built inside the constructor, so no listener is set yet while
	 * initialize runs.
	 */
	public NativeAdView( Context context, AdConfig adConfig )
	{
		super( context );
		this.context = context;
		this.adConfig = adConfig;

		initialize();
	}

	/**
	 * Cards that are open block playback. A finished ad redisplays its end card, and a paused ad
	 * resumes. A fullscreen-only ad has no movie (setupMovieView skips it), so it jumps straight
	 * to FINISH and reports playing and ended(false) back to back. Otherwise the ad enters PLAY
	 * and refreshPlayback starts it if the view is visible.
	 */
	public void playAd()
	{
		if( clickableCardOpen || privacyOpen )
		{
			return;
		}

		// This branch only shows the card again. Status stays FINISH, so nothing replays.
		if( ViewStatus.FINISH == status )
		{
			if( endCardView != null )
			{
				showEndCard();
			}
		}
		else if( ViewStatus.PAUSE == status )
		{
			if( movieView != null )
			{
				movieView.setPlaybackPaused( false );
			}

			resumeAd();
		}
		else
		{
			if( adConfig.isFullscreenOnly() )
			{
				if( endCardView != null )
				{
					setViewStatus( ViewStatus.FINISH );

					endCardView.onShown();

					showEndCard();
					if( adListener != null )
					{
						adListener.onAdPlaying();
						adListener.onAdEnded( false );
					}
				}
			}
			else
			{
				setViewStatus( ViewStatus.PLAY );
				refreshPlayback();
			}
		}
	}

	/**
	 * Ignored until the view has layout params, and for any non-positive size. For example,
	 * resizeView(0, 300) changes nothing. Children get resize(), unlike relayoutView, which calls
	 * relayout() and resets the movie.
	 */
	public void resizeView( int width, int height )
	{
		if( getLayoutParams() == null )
		{
			return;
		}

		if( width > 0 && height > 0 )
		{
			adConfig.setWidth( width );
			adConfig.setHeight( height );

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER );

			setLayoutParams( params );
			if( overlayLayout != null )
			{
				overlayLayout.setLayoutParams( params );
			}

			if( endCardView != null )
			{
				endCardView.resize();
			}
			if( clickableCardView != null )
			{
				clickableCardView.resize();
			}
			if( clickableEventButton != null )
			{
				clickableEventButton.relayout( width );
			}
			if( movieView != null )
			{
				movieView.resize();
			}
			if( playableView != null )
			{
				playableView.resize();
			}
		}
	}

	/**
	 * Unlike resizeView, this has no size or layout-params guard and resets the movie player
	 * instead of resizing it, so playback position handling is left to MoviePlayerView.reset.
	 */
	public void relayoutView( int width, int height )
	{
		adConfig.setWidth( width );
		adConfig.setHeight( height );

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER );

		setLayoutParams( params );
		if( overlayLayout != null )
		{
			overlayLayout.setLayoutParams( params );
		}

		if( endCardView != null )
		{
			endCardView.relayout();
		}
		if( clickableCardView != null )
		{
			clickableCardView.relayout();
		}
		if( clickableEventButton != null )
		{
			clickableEventButton.relayout( width );
		}
		if( movieView != null )
		{
			movieView.reset();
		}
		if( playableView != null )
		{
			playableView.relayout();
		}
	}

	/**
	 * Tears down every child and then nulls the config, listener, context and handler. After this,
	 * any method that reads adConfig will throw, so the view must not be used again.
	 */
	public void release()
	{
		// This must come first: cancelUpdate reads adConfig and handler, which are nulled further
		// down.
		cancelUpdate();

		if( movieView != null )
		{
			movieView.release();
			movieView = null;
		}

		if( playableView != null )
		{
			playableView.release();
			playableView = null;
		}

		if( endCardView != null )
		{
			endCardView.release();
			endCardView = null;
		}

		if( clickableCardView != null )
		{
			clickableCardView.release();
			clickableCardView = null;
		}

		// The privacy card lives in a separate window rather than among this view's children, so
		// removeAllViews would not detach it. hidePrivacyCard still runs, but with the movie and
		// playable already gone, resumePlayback can only change status and notify the listener.
		if( privacyCardView != null )
		{
			if( windowManager != null )
			{
				windowManager.removeViewImmediate( privacyCardView );
			}

			hidePrivacyCard();

			privacyCardView.release();
			privacyCardView = null;
		}

		if( privacyTriggerView != null )
		{
			privacyTriggerView.release();
			privacyTriggerView = null;
		}

		if( skipButtonView != null )
		{
			skipButtonView.release();
			skipButtonView = null;
		}

		if( clickableEventButton != null )
		{
			clickableEventButton.release();
			clickableEventButton = null;
		}

		if( soundToggle != null )
		{
			soundToggle.release();
			soundToggle = null;
		}

		removeAllViews();

		handler = null;
		status = null;
		adListener = null;
		adConfig = null;
		context = null;

		ConnectionUtils.clearCache();
	}

	/**
	 * The movie is told it is paused only when tryPause reports that a pause really happened.
	 */
	public void pauseAd()
	{
		if( tryPause() )
		{
			if( movieView != null )
			{
				movieView.setPlaybackPaused( true );
			}
		}
	}

	/**
	 * Returns true only when no card is open, playback has started and the status is PLAYBACK. A
	 * finished ad just hides its end card and returns false.
	 */
	public boolean tryPause()
	{
		if( clickableCardOpen || privacyOpen )
		{
			return false;
		}
		else
		{
			if( endCardView != null && ViewStatus.FINISH == status )
			{
				endCardView.hide();
			}

			if( playbackReady )
			{
				return pausePlayback( true );
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Mirrors tryPause. It redisplays a finished ad's end card and resumes only a PAUSE status.
	 * For native ads it also waits for the visibility task to allow resuming.
	 */
	public void resumeAd()
	{
		if( clickableCardOpen || privacyOpen )
		{
			return;
		}
		else
		{
			if( isNativeAd() && !resumeAllowed )
			{
				return;
			}

			if( endCardView != null && ViewStatus.FINISH == status )
			{
				endCardView.show();
			}

			if( playbackReady )
			{
				resumePlayback( true );
			}
		}
	}

	public void setAdViewListener( AdListener listener )
	{
		this.adListener = listener;
	}

	public void setSoundState( boolean soundOn )
	{
		this.soundOn = soundOn;

		if( soundToggle != null )
		{
			// The toggle's "on" state means muted; the click listener in setupSoundButton mutes
			// the movie with the same flag. So the toggle is set to the inverse of soundOn.
			soundToggle.setOn( !this.soundOn );
		}

		if( movieView != null )
		{
			movieView.setSoundOn( this.soundOn );
		}
	}

	/**
	 * The margin is applied on the UI thread through the activity. This requires the view to have
	 * been built with an Activity context whenever a sound button exists.
	 */
	public void setSountButtonMargin( final int margin )
	{
		if( soundToggle != null )
		{
			Scheduler.runOnActivity( ( (Activity) context ), new Runnable()
			{
				@Override
				public void run()
				{
					soundToggle.setMargin( margin );
				}
			} );
		}
	}

	public void setStartPlayPosition( int startPlayPosition )
	{
		if( movieView != null )
		{
			movieView.setStartPosition( startPlayPosition );
		}
	}

	/**
	 * Returns 0 for HTML and fullscreen-only ads, which have no movie player.
	 */
	public int getPlayTime()
	{
		if( movieView != null )
		{
			return movieView.getPlayTime();
		}
		return 0;
	}

	/**
	 * Only movie ads can restart. It resets the skip, privacy and clickable latches and hides
	 * those buttons and the end card, so each button reappears once its showAt threshold is
	 * reached again during replay.
	 */
	public void restart()
	{
		if( movieView != null )
		{
			setViewStatus( ViewStatus.PLAY );

			if( skipButtonView != null )
			{
				skipShown = false;
				skipButtonView.setVisibility( View.INVISIBLE );
			}

			if( privacyTriggerView != null )
			{
				privacyButtonShown = false;
				privacyTriggerView.setVisibility( View.INVISIBLE );
			}

			if( adListener != null )
			{
				adListener.onAdRestarted();
			}

			if( clickableEventButton != null )
			{
				clickableEventButton.setVisibility( View.INVISIBLE );
			}

			if( endCardView != null )
			{
				endCardView.setVisibility( View.INVISIBLE );
			}

			movieView.replay();
			movieView.setVisibility( View.VISIBLE );

			clickableEventShown = false;
		}
	}

	private boolean isHtml()
	{
		return ContentType.HTML == adConfig.getContentType();
	}

	// True when at least half of the view is on screen
	private boolean isAdVisible()
	{
		return AdUtils.isViewVisible( this, 50 );
	}

	private boolean isNativeAd()
	{
		return AdType.NATIVE_AD == adConfig.getAdType();
	}

	private void setViewStatus( ViewStatus status )
	{
		this.status = status;
	}

	/**
	 * The flag only decides whether the visibility timer is cancelled. The visibility task passes
	 * false, so polling continues while the movie is paused off screen. The result comes from the
	 * movie's own pause, or is true for a playable.
	 */
	private boolean pausePlayback( boolean paused )
	{
		if( ViewStatus.PLAYBACK != status )
		{
			return false;
		}

		setViewStatus( ViewStatus.PAUSE );

		if( adListener != null )
		{
			adListener.onAdPaused();
		}

		if( paused )
		{
			cancelUpdate();
		}

		if( movieView != null )
		{
			return movieView.pause();
		}
		else if( playableView != null )
		{
			playableView.pause();
			return true;
		}

		return false;
	}

	/**
	 * Only acts from PAUSE, and never on a finished movie. The status passes through RESUME before
	 * onAdResumed, then becomes PLAYBACK once a player resumes. The visibility task passes false
	 * because it reposts itself.
	 */
	private void resumePlayback( boolean schedule )
	{
		if( ViewStatus.PAUSE == status )
		{
			if( movieView != null && movieView.isFinished() )
			{
				return;
			}

			setViewStatus( ViewStatus.RESUME );

			if( adListener != null )
			{
				adListener.onAdResumed();
			}

			if( movieView != null )
			{
				movieView.resume();
				setViewStatus( ViewStatus.PLAYBACK );
			}

			if( playableView != null )
			{
				playableView.resume();
				setViewStatus( ViewStatus.PLAYBACK );
			}

			if( schedule )
			{
				scheduleUpdate();
			}
		}
	}

	/**
	 * The handler exists only for native non-HTML ads, the same condition that lets scheduleUpdate
	 * and cancelUpdate run, so those never see a null handler before release.
	 */
	private void initialize()
	{
		setLayoutParams( new FrameLayout.LayoutParams( adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER ) );

		if( isNativeAd() && !isHtml() )
		{
			handler = Scheduler.createHandler( "example_native_ad_view" );
		}

		// The order matters. The privacy button must exist before the skip button reads its icon
		// size. The skip button must exist before the clickable button copies its offsets. Both,
		// plus the movie, must exist before the sound button computes its margin and mute state.
		setupBackground();
		setupMovieView();
		setupPlayable();
		setupEndCard();
		setupPrivacyTrigger();
		setupSkipButton();
		setupClickableCard();
		setupSoundButton();
	}

	/**
	 * Flex ads keep a transparent background and add a 50% black overlay instead. resizeView and
	 * relayoutView keep the overlay's params in step with the view.
	 */
	private void setupBackground()
	{
		if( AdType.NATIVE_AD_FLEX == adConfig.getAdType() )
		{
			setBackgroundColor( Color.TRANSPARENT );

			overlayLayout = new FrameLayout( context );

			overlayLayout.setBackgroundColor( Color.BLACK );
			overlayLayout.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

			overlayLayout.setAlpha( 0.5f );

			addView( overlayLayout );
		}
		else
		{
			setBackgroundColor( Color.BLACK );
		}
	}

	/**
	 * Native HTML ads get no end card, and any ad with an empty end card URL gets none either.
	 * Without an end card, showEndCardOrClose closes the ad instead.
	 */
	private void setupEndCard()
	{
		if( isHtml() && AdType.NATIVE_AD == adConfig.getAdType() )
		{
			return;
		}

		if( ConnectionUtils.isNotEmpty( adConfig.getEndCardUrl() ) )
		{
			endCardView = new AdCardView( context, adConfig, CardType.END_CARD );
			endCardView.setVisibility( View.INVISIBLE );

			// The first button flag is set only for non-fullscreen, non-HTML ads, and the second
			// only for ads that are not NATIVE_AD.
			boolean exit = !adConfig.isFullscreenOnly() && !isHtml();
			boolean reset = AdType.NATIVE_AD != adConfig.getAdType();

			endCardView.setButtonsVisible( exit, reset );
			endCardView.setListener( new AdCardView.CardListener()
			{
				@Override
				public void onReplay()
				{
					restart();
				}

				@Override
				public void onClose()
				{
					closeAd();
				}

				// END_CARD_LOAD is reported when a URL came back and the card has content.
				// Otherwise only END_CARD is reported.
				@Override
				public void onPageLoaded( String url )
				{
					if( url != null && endCardView.hasContent() )
					{
						notifyEvent( EventType.END_CARD_LOAD );
					}
					else
					{
						notifyEvent( EventType.END_CARD );
					}
				}

				// Content errors are never forwarded. Other failures count as LOAD_ERROR while the
				// device is connected and as INVALID_URL while it is offline.
				@Override
				public void onLoadError( String url, boolean isContentError )
				{
					if( adListener != null && !isContentError )
					{
						if( ConnectionUtils.isConnected( context ) )
						{
							adListener.onError( ErrorType.END_CARD_LOAD_ERROR, url );
						}
						else
						{
							adListener.onError( ErrorType.END_CARD_INVALID_URL, url );
						}
					}
				}
			} );

			addView( endCardView );
		}
	}

	/**
	 * The privacy pair is built only when the end card config has a non-empty URL and a click
	 * action. The card is not added as a child here; it is attached to a window on first open.
	 */
	private void setupPrivacyTrigger()
	{
		EndCardConfig endCardConfig = adConfig.getEndCardConfig();

		if( endCardConfig == null || !ConnectionUtils.isNotEmpty( endCardConfig.getUrl() ) )
		{
			return;
		}

		if( endCardConfig.getClickAction() == null )
		{
			return;
		}

		setupPrivacyCard();

		{
			privacyTriggerView = new PrivacyButton( context, adConfig );

			privacyTriggerView.setOnClickListener( new ClickListener()
			{
				@Override
				public void onClicked( View v )
				{
					showPrivacyCard();
				}
			} );

			privacyTriggerView.setVisibility( View.INVISIBLE );

			addView( privacyTriggerView );
		}

		// Passing 0 shows the button immediately when its showAt is 0 or less. Otherwise it waits
		// for movie progress.
		showPrivacyButton( 0 );
	}

	private void setupPrivacyCard()
	{
		privacyCardView = new AdCardView( context, adConfig, CardType.PRIVACY_CARD );
		privacyCardView.setButtonsVisible( false, true );
		privacyCardView.setListener( new AdCardView.CardListener()
		{
			@Override
			public void onReplay()
			{

			}

			@Override
			public void onPageLoaded( String url )
			{
				if( url != null && privacyCardView.hasContent() )
				{
					notifyEvent( EventType.PRIVACY_CARD_LOAD );
				}
				else
				{
					notifyEvent( EventType.PRIVACY_CARD );
				}
			}

			@Override
			public void onClose()
			{
				hidePrivacyCard();
			}

			@Override
			public void onLoadError( String url, boolean isContentError )
			{
				if( adListener != null && !isContentError )
				{
					if( ConnectionUtils.isConnected( context ) )
					{
						adListener.onError( ErrorType.PRIVACY_CARD_LOAD_ERROR, url );
					}
					else
					{
						adListener.onError( ErrorType.PRIVACY_CARD_INVALID_URL, url );
					}
				}
			}
		} );

		privacyCardView.setVisibility( View.GONE );
	}

	/**
	 * HTML and fullscreen-only ads have no skip button. The check reads privacyTriggerView, so it
	 * relies on setupPrivacyTrigger having run first.
	 */
	private void setupSkipButton()
	{
		if( adConfig.isFullscreenOnly() || isHtml() )
		{
			return;
		}

		if( privacyTriggerView != null )
		{
			// Without a privacy button, privacyIconWidth and privacyIconHeight stay 0.
			privacyIconWidth = privacyTriggerView.getIconWidth();
			privacyIconHeight = privacyTriggerView.getIconHeight();
		}

		SkipConfig skipConfig = adConfig.getSkipConfig();

		if( skipConfig != null && skipConfig.isEnabled() )
		{
			skipButtonView = new SkipButton( context, adConfig, privacyIconWidth, privacyIconHeight );

			skipButtonView.setOnClickListener( new ClickListener()
			{
				@Override
				public void onClicked( View v )
				{
					onSkipClicked();
				}
			} );

			skipButtonView.setVisibility( View.INVISIBLE );

			addView( skipButtonView );
		}

		// This sets skipShown even when no button was created, as long as the config is enabled
		// and its showAt is at most 0.
		showSkipAt( 0 );
	}

	/**
	 * The card view exists only for http(s) URLs. Any other valid URL leaves clickableCardView
	 * null, so openClickable opens the link directly.
	 */
	private void setupClickableCard()
	{
		if( adConfig.isFullscreenOnly() || isHtml() )
		{
			return;
		}

		ClickableCardConfig cardConfig = adConfig.getClickableCardConfig();

		if( cardConfig == null || !cardConfig.isEnabled() )
		{
			return;
		}

		if( !ConnectionUtils.isNotEmpty( cardConfig.getUrl() ) || !AdUtils.isValidUrl( cardConfig.getUrl() ) )
		{
			return;
		}

		String url = cardConfig.getUrl();

		// Only web pages are shown inside the card; other links are opened directly
		if( url.startsWith( "http://" ) || url.startsWith( "https://" ) )
		{
			clickableCardView = new AdCardView( context, adConfig, CardType.CLICKABLE_CARD );
			clickableCardView.setVisibility( View.INVISIBLE );
			clickableCardView.setButtonsVisible( false, true );
			clickableCardView.setListener( new AdCardView.CardListener()
			{
				@Override
				public void onReplay()
				{

				}

				@Override
				public void onPageLoaded( String url )
				{
					if( url != null && clickableCardView.hasContent() )
					{
						notifyEvent( EventType.CLICKABLE_CARD_LOAD );
					}
					else
					{
						notifyEvent( EventType.CLICKABLE_CARD );
					}
				}

				@Override
				public void onClose()
				{
					hideClickableCard();
				}

				@Override
				public void onLoadError( String url, boolean isContentError )
				{
					if( adListener != null && !isContentError )
					{
						if( ConnectionUtils.isConnected( context ) )
						{
							adListener.onError( ErrorType.CLICKABLE_CARD_LOAD_ERROR, url );
						}
						else
						{
							adListener.onError( ErrorType.CLICKABLE_CARD_INVALID_URL, url );
						}
					}
				}
			} );


			addView( clickableCardView );
		}

		// A FULL_SCREEN corner gets no button. The card can then only be opened by tapping the
		// movie, and only when isOpenOnClick is set.
		if( ClickableCardConfig.CardCorner.FULL_SCREEN != cardConfig.getCorner() )
		{
			if( skipButtonView != null )
			{
				cardOffsetX = skipButtonView.getOffsetX();
				cardOffsetY = skipButtonView.getOffsetY();
			}

			clickableEventButton = new ClickableEventButton( context, adConfig, privacyIconWidth, privacyIconHeight, cardOffsetX, cardOffsetY );

			clickableEventButton.setOnClickListener( new ClickListener()
			{
				@Override
				public void onClicked( View v )
				{
					onClickableEvent();
				}
			} );

			clickableEventButton.setVisibility( View.INVISIBLE );

			addView( clickableEventButton );
		}

		// clickableEventShown gates both the button and tap-to-open. It is latched once showAt is
		// reached, even when no button exists.
		showClickableButtonAt( 0 );
	}

	/**
	 * The toggle is added last so it sits above the other controls. Its margin sums the skip
	 * button's Y offset and the clickable button's width for whichever of them sit in LEFT_TOP.
	 * For example, 40 + 120 gives 160.
	 */
	private void setupSoundButton()
	{
		if( adConfig.isFullscreenOnly() || isHtml() )
		{
			return;
		}

		if( !adConfig.hasSoundButton() )
		{
			return;
		}

		soundToggle = new SoundToggleButton( context );

		// Shift the sound button past the buttons placed in the left top corner
		int offset = 0;
		{
			if( skipButtonView != null )
			{
				SkipConfig skipConfig = adConfig.getSkipConfig();

				if( skipConfig != null && skipConfig.getCorner().equals( SkipCorner.LEFT_TOP ) )
				{
					offset = offset + skipButtonView.getOffsetY();
				}
			}

			if( clickableEventButton != null )
			{
				ClickableCardConfig clickableConfig = adConfig.getClickableCardConfig();

				if( clickableConfig != null && clickableConfig.getCorner().equals( CardCorner.LEFT_TOP ) )
				{
					offset = offset + clickableEventButton.getButtonWidth();
				}
			}

			setSountButtonMargin( offset );
		}

		// Syncs the toggle with an unmuted movie. Since this runs from the constructor, adListener
		// is still unset at this point.
		if( movieView != null )
		{
			if( !movieView.isMuted() )
			{
				movieView.setMuted( movieView.isMuted() );

				if( adListener != null )
				{
					adListener.onSoundChanged( movieView.isMuted() );
				}

				soundToggle.setOn( movieView.isMuted() );
			}
		}

		// One tap flips the movie's mute, reports the new muted state and flips the toggle, so
		// "on" tracks "muted".
		soundToggle.setOnClickListener( new ClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				if( movieView != null )
				{
					movieView.setMuted( !soundToggle.isOn() );
				}

				if( adListener != null )
				{
					adListener.onSoundChanged( !soundToggle.isOn() );
				}

				soundToggle.setOn( !soundToggle.isOn() );
			}
		} );

		addView( soundToggle );
	}

	/**
	 * The movie player exists only for non-HTML ads that are not fullscreen-only. Its listener
	 * drives the button thresholds, the completion flow and playbackReady.
	 */
	private void setupMovieView()
	{
		if( adConfig.isFullscreenOnly() || isHtml() )
		{
			return;
		}

		movieView = new MoviePlayerView( context, adConfig );

		movieView.setListener( new MovieListener()
		{
			// Playback only becomes controllable after this first callback, because tryPause and
			// resumeAd check playbackReady.
			@Override
			public void onStartPlayed()
			{
				if( adListener != null )
				{
					adListener.onAdStarted();
				}
				playbackReady = true;
			}

			// Replay is held back for a native ad paused off screen, so the visibility task
			// decides when it restarts.
			@Override
			public void onReplayed()
			{
				if( isNativeAd() && !resumeAllowed )
				{
					return;
				}

				refreshPlayback();
			}

			@Override
			public void onProgress( int currentTime, int fullTime )
			{
				// The thresholds are compared with fullTime, the second argument. For example,
				// showAt 5 with fullTime 30 reveals every enabled button on the first progress
				// callback.
				showSkipAt( fullTime );
				showPrivacyButton( fullTime );
				showClickableButtonAt( fullTime );

				if( adListener != null )
				{
					adListener.onProgress( currentTime, fullTime );
				}
			}

			@Override
			public void onLoadError()
			{
				notifyError( ErrorType.MOVIE_PLAYER_ERROR, null );
			}

			// Guards against a second completion once FINISH is set, for example after the
			// visibility task resumes a movie that has already ended.
			@Override
			public void onFinished()
			{
				if( ViewStatus.FINISH == status )
				{
					return;
				}

				onMovieCompleted();
			}

			@Override
			public void onFirstFrameRendered( int time )
			{

			}
		} );

		// Taps count only while the movie is playing. They always report MOVIE_DISPLAY, and they
		// open the clickable only when the config asks for it and its latch is set.
		movieView.setOnClickListener( new ClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				if( movieView.isPlaying() )
				{
					notifyEvent( EventType.MOVIE_DISPLAY );

					if( adConfig.getClickableCardConfig() != null )
					{
						if( adConfig.getClickableCardConfig().isOpenOnClick() )
						{
							onClickableEvent();
						}
					}
				}
			}
		} );

		addView( movieView );
	}

	/**
	 * HTML ads use a playable instead of a movie. playbackReady is set immediately because no
	 * start callback gates it.
	 */
	private void setupPlayable()
	{
		if( isHtml() )
		{
			playbackReady = true;

			playableView = new PlayableView( context, adConfig );

			playableView.setListener( new PlayableListener()
			{
				@Override
				public void onStartPlayed()
				{
					if( ViewStatus.PLAYBACK == status )
					{
						return;
					}

					if( adListener != null )
					{
						setViewStatus( ViewStatus.PLAYBACK );

						adListener.onAdPlaying();
					}
				}

				@Override
				public void onFinished()
				{
					if( ViewStatus.FINISH == status )
					{
						return;
					}

					if( adListener != null )
					{
						setViewStatus( ViewStatus.FINISH );

						adListener.onAdEnded( true );
					}
				}

				@Override
				public void onProgress( int currentTime, int fullTime )
				{
					if( adListener != null )
					{
						adListener.onProgress( currentTime, fullTime );
					}
				}

				@Override
				public void onShowable()
				{
					if( adListener != null )
					{
						adListener.onEvent( EventType.PLAYABLE );
					}
				}

				// When the playable becomes closable, the end card is shown, or the ad closes if
				// there is none.
				@Override
				public void onClosable()
				{
					showEndCardOrClose();
				}
			} );

			addView( playableView );
		}
	}

	/**
	 * Ignored until the clickable threshold has been reached.
	 */
	private void onClickableEvent()
	{
		if( clickableEventShown )
		{
			notifyEvent( EventType.CLICKABLE_EVENT );

			openClickable();
		}
	}

	/**
	 * The movie is paused directly rather than through pausePlayback, so no PAUSE status or
	 * onAdPaused is produced before SKIP. The skip config is non-null here because the button only
	 * exists when it is set.
	 */
	private void onSkipClicked()
	{
		if( movieView != null )
		{
			movieView.pause();
		}

		if( adListener != null )
		{
			adListener.onAdSkipped();
		}

		setViewStatus( ViewStatus.SKIP );


		SkipConfig config = adConfig.getSkipConfig();

		// The end card is shown only when the config asks for it and the device is online.
		// Otherwise the ad closes immediately.
		if( config.showsEndCard() && ConnectionUtils.isConnected( context ) )
		{
			showEndCardOrClose();
		}
		else
		{
			closeAd();
		}
	}

	/**
	 * Only a completion during PLAYBACK counts. A finish while the status is PAUSE, RESUME or SKIP
	 * is ignored.
	 */
	private void onMovieCompleted()
	{
		if( ViewStatus.PLAYBACK != status )
		{
			return;
		}

		cancelUpdate();

		setViewStatus( ViewStatus.FINISH );

		if( adListener != null )
		{
			adListener.onAdEnded( true );
		}

		showEndCardOrClose();
	}

	/**
	 * onAdClosed receives true only when the ad had finished. The status is read before it becomes
	 * CLOSE. The view then detaches itself, which needs a ViewGroup parent.
	 */
	private void closeAd()
	{
		if( adListener != null )
		{
			adListener.onAdClosed( ViewStatus.FINISH == status );
		}

		setViewStatus( ViewStatus.CLOSE );

		( (ViewGroup) getParent() ).removeView( this );
	}

	private void showEndCardOrClose()
	{
		if( endCardView != null )
		{
			showEndCard();
		}
		else
		{
			closeAd();
		}
	}

	/**
	 * The caller must have checked endCardView. bringToFront lifts the card above the buttons
	 * added after it.
	 */
	private void showEndCard()
	{
		if( movieView != null )
		{
			movieView.setVisibility( View.INVISIBLE );
		}

		endCardView.setVisibility( View.VISIBLE );
		endCardView.bringToFront();
		endCardView.show();
	}

	/**
	 * One-shot: once skipShown is set, later progress calls skip the check. A disabled or missing
	 * config never shows the button.
	 */
	private void showSkipAt( int totalTime )
	{
		SkipConfig config = adConfig.getSkipConfig();

		if( !skipShown && config != null && config.isEnabled() )
		{
			if( config.getShowAt() <= totalTime )
			{
				if( skipButtonView != null )
				{
					skipButtonView.setVisibility( View.VISIBLE );
				}

				skipShown = true;
			}
		}
	}

	/**
	 * Unlike the other two, this does not check an enabled flag. A non-null end card config with a
	 * reached showAt is enough.
	 */
	private void showPrivacyButton( int totalTime )
	{
		EndCardConfig config = adConfig.getEndCardConfig();

		if( !privacyButtonShown && config != null && config.getShowAt() <= totalTime )
		{
			if( privacyTriggerView != null )
			{
				privacyTriggerView.setVisibility( View.VISIBLE );
			}

			privacyButtonShown = true;
		}
	}

	private void showClickableButtonAt( int totalTime )
	{
		ClickableCardConfig config = adConfig.getClickableCardConfig();

		if( !clickableEventShown && config != null && config.isEnabled() )
		{
			if( config.getShowAt() <= totalTime )
			{
				if( clickableEventButton != null )
				{
					clickableEventButton.setVisibility( View.VISIBLE );
				}

				clickableEventShown = true;
			}
		}
	}

	/**
	 * With no in-card view, the URL gets AdUtils defaults appended and is opened outside the ad.
	 */
	private void openClickable()
	{
		if( clickableCardView != null )
		{
			showClickableCard();
		}
		else
		{
			ClickableCardConfig clickableCardConfig = adConfig.getClickableCardConfig();

			String url = AdUtils.appendDefaults( clickableCardConfig.getUrl(), true );

			openUrl( CardType.CLICKABLE_CARD, url );
		}
	}

	private synchronized void openUrl( CardType cardType, String url )
	{
		try
		{
			AdUtils.openLink( context, url );
		}
		catch( Exception e )
		{
			if( ConnectionUtils.isNotEmpty( url ) && url.startsWith( "market://" ) )
			{
				notifyError( ErrorType.PLAY_STORE_LOAD_ERROR, url );
			}
			else if( CardType.END_CARD == cardType )
			{
				notifyError( ErrorType.END_CARD_LOAD_ERROR, url );
			}
			else
			{
				notifyError( ErrorType.CLICKABLE_CARD_LOAD_ERROR, url );
			}
		}
	}

	/**
	 * The flag makes repeated opens no-ops. It also blocks playAd, pauseAd and resumeAd until the
	 * card closes.
	 */
	private void showClickableCard()
	{
		if( clickableCardOpen )
		{
			return;
		}

		clickableCardOpen = true;

		pausePlayback( true );

		// Safe to dereference because the card and the movie are built under the same
		// fullscreen/HTML guard.
		movieView.setVisibility( View.INVISIBLE );

		{
			clickableCardView.setVisibility( View.VISIBLE );
			clickableCardView.bringToFront();
			clickableCardView.show();
			clickableCardView.onShown();
		}
	}

	/**
	 * The flag is cleared before resuming, so later resumeAd calls are no longer blocked.
	 */
	private void hideClickableCard()
	{
		clickableCardOpen = false;

		resumePlayback( true );

		movieView.setVisibility( View.VISIBLE );


		clickableCardView.setVisibility( View.INVISIBLE );

		clickableCardView.hide();
	}

	/**
	 * The window is added only on first open. Later opens just switch visibility back from GONE.
	 */
	private void showPrivacyCard()
	{
		if( privacyOpen )
		{
			return;
		}

		privacyOpen = true;

		pausePlayback( true );

		privacyCardView.show();
		privacyCardView.onShown();

		// The privacy card is shown in its own window above the activity
		if( windowManager == null )
		{
			windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );

			// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT );

			windowManager.addView( privacyCardView, params );
		}

		privacyCardView.setVisibility( View.VISIBLE );

		AdUtils.requestFocus( privacyCardView );
	}

	/**
	 * The window stays attached and the card is only set to GONE. release() removes it from the
	 * window manager.
	 */
	private void hidePrivacyCard()
	{
		privacyOpen = false;

		resumePlayback( true );

		privacyCardView.hide();

		privacyCardView.setVisibility( View.GONE );
	}

	/**
	 * Hides the end card, resets the movie, then either resumes a paused ad or starts one that has
	 * left NONE. If the view is less than half on screen, the status stays PLAY and the visibility
	 * task calls back here later.
	 */
	private void refreshPlayback()
	{
		// Returns only when both conditions hold. A finished ad whose playback had started still
		// restarts.
		if( !playbackReady && ViewStatus.FINISH == status )
		{
			return;
		}

		if( endCardView != null )
		{
			endCardView.setVisibility( View.INVISIBLE );
			endCardView.onShown();
		}

		if( movieView != null )
		{
			movieView.reset();
		}

		if( ViewStatus.PAUSE == status )
		{
			resumeAd();
		}
		else
		{
			// With status NONE, before playAd, a replay callback resets the movie but starts
			// nothing.
			if( ViewStatus.NONE != status )
			{
				scheduleUpdate();

				// onAdPlaying fires only on the PLAY to PLAYBACK step, so later refreshes from
				// PLAYBACK do not repeat it.
				if( isAdVisible() || isHtml() )
				{
					if( ViewStatus.PLAY == status )
					{
						if( adListener != null )
						{
							adListener.onAdPlaying();
						}
					}

					if( movieView != null )
					{
						movieView.start();
					}

					if( playableView != null )
					{
						playableView.play();
					}

					setViewStatus( ViewStatus.PLAYBACK );

					wasPlaying = true;
				}
			}
		}
	}

	// Every second, pauses the movie while the view is off screen and resumes it once it is visible again
	private Runnable updateTask = new Runnable()
	{
		@Override
		public void run()
		{
			// The loop stops reposting once the context is gone, the view is detached or the movie
			// is released, so release() ends it.
			if( context != null && context instanceof Activity && getParent() != null && movieView != null )
			{
				final Activity activity = (Activity) context;

				if( isAdVisible() )
				{
					Scheduler.runOnActivity( activity, new Runnable()
					{
						@Override
						public void run()
						{
							if( movieView != null )
							{
								if( !movieView.isPlaying() && !movieView.isFinished() )
								{
									// A movie that played before is resumed in place. One that
									// never started goes through refreshPlayback, which reposts
									// this task through scheduleUpdate.
									if( wasPlaying )
									{
										resumePlayback( false );
									}
									else
									{
										refreshPlayback();
									}

									resumeAllowed = true;
								}
							}
						}
					} );
				}
				else
				{
					Scheduler.runOnActivity( activity, new Runnable()
					{
						@Override
						public void run()
						{
							if( movieView != null )
							{
								// The timer is kept running (false), so the next tick can resume
								// the movie.
								if( movieView.isPlaying() && !movieView.isFinished() )
								{
									pausePlayback( false );

									resumeAllowed = false;
								}
							}
						}
					} );
				}

				// The task reposts itself each second, which is why resumePlayback(false) does not
				// schedule it again.
				Scheduler.postDelayed( handler, updateTask, 1000L );
			}
		}
	};

	/**
	 * Native non-HTML ads only. Cancelling first keeps at most one pending updateTask, even when
	 * playback is refreshed several times.
	 */
	private void scheduleUpdate()
	{
		if( !isNativeAd() || isHtml() )
		{
			return;
		}

		cancelUpdate();

		Scheduler.postDelayed( handler, updateTask, 1000L );
	}

	private void cancelUpdate()
	{
		if( !isNativeAd() || isHtml() )
		{
			return;
		}

		Scheduler.removeCallbacks( handler, updateTask );
	}

	private void notifyEvent( EventType type )
	{
		if( adListener != null )
		{
			adListener.onEvent( type );
		}
	}

	/**
	 * Every reported error also stops visibility polling.
	 */
	private void notifyError( ErrorType error, String url )
	{
		if( adListener != null )
		{
			adListener.onError( error, url );
		}

		cancelUpdate();
	}
}
