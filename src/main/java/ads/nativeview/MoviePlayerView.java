package ads.nativeview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays the ad's movie (the config's content URL) with a MediaPlayer, in a TextureView fitted to
 * the movie's shape. The player is prepared as soon as the view is made; a start asked for earlier
 * waits for it. While the movie plays its progress is reported every 200 ms.
 */
public class MoviePlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, TextureView.SurfaceTextureListener
{
	public static interface MovieListener
	{
		/** The movie began to play, at first and after each replay. */
		void onStartPlayed();

		/** The movie was rewound for a replay and waits for start(). */
		void onReplayed();

		/** currentTime is the position in the movie, fullTime the time played since it started. */
		void onProgress( int currentTime, int fullTime );

		/** The movie could not be loaded or played. */
		void onLoadError();

		void onFinished();

		void onFirstFrameRendered( int time );
	}

	private static final long PROGRESS_INTERVAL = 200L;

	private final AdConfig adConfig;

	private final Handler handler = new Handler( Looper.getMainLooper() );

	private MediaPlayer player;

	private TextureView textureView;

	private Surface surface;

	private MovieListener listener;

	private boolean prepared = false;

	private boolean playing = false;

	private boolean held = false;

	private boolean finished = false;

	private boolean startReported = false;

	private boolean muted = false;

	private int startPosition = 0;

	private int lastPosition = 0;

	private int playTime = 0;

	private final Runnable progressTask = new Runnable()
	{
		@Override
		public void run()
		{
			reportProgress();

			if( playing )
			{
				handler.postDelayed( this, PROGRESS_INTERVAL );
			}
		}
	};

	public MoviePlayerView( Context context, AdConfig adConfig )
	{
		super( context );
		this.adConfig = adConfig;

		player = new MediaPlayer();
		player.setOnPreparedListener( this );
		player.setOnCompletionListener( this );
		player.setOnErrorListener( this );
		player.setOnInfoListener( this );

		reset();

		try
		{
			player.setDataSource( adConfig.getContentUrl() );
			player.prepareAsync();
		}
		catch( Exception e )
		{
			// Reported once the caller has set its listener.
			handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					onError( player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0 );
				}
			} );
		}
	}

	public void setListener( MovieListener listener )
	{
		this.listener = listener;
	}

	/**
	 * Plays the movie: from the start position at first, from the start after it finished or was
	 * replayed. Lifts a hold set by setPlaybackPaused.
	 */
	public void start()
	{
		held = false;
		playing = true;
		finished = false;

		if( prepared )
		{
			play();
		}
	}

	/**
	 * Returns whether the movie was playing (or waiting to play).
	 */
	public boolean pause()
	{
		boolean wasPlaying = playing;

		playing = false;
		handler.removeCallbacks( progressTask );

		if( prepared && player.isPlaying() )
		{
			player.pause();
		}

		return wasPlaying;
	}

	/**
	 * Plays on from where the movie was paused, unless it finished or its caller holds it paused.
	 */
	public void resume()
	{
		if( held || finished || player == null )
		{
			return;
		}

		playing = true;

		if( prepared )
		{
			play();
		}
	}

	/**
	 * While paused is true the movie is held paused by its caller: resume() leaves it paused.
	 */
	public void setPlaybackPaused( boolean paused )
	{
		held = paused;
	}

	/**
	 * Rewinds the movie and its play time for another run, then reports onReplayed.
	 */
	public void replay()
	{
		finished = false;
		startReported = false;
		playTime = 0;
		lastPosition = 0;

		if( prepared )
		{
			player.seekTo( 0 );
		}

		if( listener != null )
		{
			listener.onReplayed();
		}
	}

	/**
	 * Gives the movie a new surface, laid out for the ad's current size.
	 */
	public void reset()
	{
		if( textureView != null )
		{
			removeView( textureView );
		}

		textureView = new TextureView( getContext() );
		textureView.setSurfaceTextureListener( this );
		addView( textureView );

		resize();
	}

	/**
	 * Takes the ad's current size and fits the movie into it, keeping the movie's shape.
	 */
	public void resize()
	{
		int width = adConfig.getWidth();
		int height = adConfig.getHeight();

		setLayoutParams( new FrameLayout.LayoutParams( width, height, Gravity.CENTER ) );

		int videoWidth = prepared ? player.getVideoWidth() : 0;
		int videoHeight = prepared ? player.getVideoHeight() : 0;

		if( videoWidth > 0 && videoHeight > 0 )
		{
			float scale = Math.min( (float) width / videoWidth, (float) height / videoHeight );

			width = Math.round( videoWidth * scale );
			height = Math.round( videoHeight * scale );
		}
		else
		{
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			height = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		textureView.setLayoutParams( new FrameLayout.LayoutParams( width, height, Gravity.CENTER ) );
	}

	public void release()
	{
		playing = false;
		prepared = false;
		listener = null;
		handler.removeCallbacksAndMessages( null );

		if( player != null )
		{
			player.release();
			player = null;
		}

		if( surface != null )
		{
			surface.release();
			surface = null;
		}
	}

	public void setSoundOn( boolean soundOn )
	{
		setMuted( !soundOn );
	}

	public void setMuted( boolean muted )
	{
		this.muted = muted;

		if( player != null )
		{
			float volume = muted ? 0f : 1f;

			player.setVolume( volume, volume );
		}
	}

	public boolean isMuted()
	{
		return muted;
	}

	/**
	 * Where the first start begins, in milliseconds.
	 */
	public void setStartPosition( int startPosition )
	{
		this.startPosition = startPosition;
	}

	/**
	 * Milliseconds played since the movie started (or was replayed).
	 */
	public int getPlayTime()
	{
		return playTime;
	}

	/**
	 * True while the movie plays or waits to play.
	 */
	public boolean isPlaying()
	{
		return playing;
	}

	public boolean isFinished()
	{
		return finished;
	}

	private void play()
	{
		if( startPosition > 0 )
		{
			player.seekTo( startPosition );
			lastPosition = startPosition;
			startPosition = 0;
		}

		player.start();

		handler.removeCallbacks( progressTask );
		handler.postDelayed( progressTask, PROGRESS_INTERVAL );

		if( !startReported )
		{
			startReported = true;

			if( listener != null )
			{
				listener.onStartPlayed();
			}
		}
	}

	private void reportProgress()
	{
		int position = player.getCurrentPosition();

		if( position > lastPosition )
		{
			playTime += position - lastPosition;
		}
		lastPosition = position;

		if( listener != null )
		{
			listener.onProgress( position, playTime );
		}
	}

	@Override
	public void onPrepared( MediaPlayer mp )
	{
		prepared = true;

		resize();

		if( playing )
		{
			play();
		}
	}

	@Override
	public void onCompletion( MediaPlayer mp )
	{
		playing = false;
		finished = true;
		handler.removeCallbacks( progressTask );

		reportProgress();

		if( listener != null )
		{
			listener.onFinished();
		}
	}

	@Override
	public boolean onError( MediaPlayer mp, int what, int extra )
	{
		playing = false;
		prepared = false;
		handler.removeCallbacks( progressTask );

		if( listener != null )
		{
			listener.onLoadError();
		}
		return true;
	}

	@Override
	public boolean onInfo( MediaPlayer mp, int what, int extra )
	{
		if( MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what && listener != null )
		{
			listener.onFirstFrameRendered( mp.getCurrentPosition() );
		}
		return false;
	}

	@Override
	public void onSurfaceTextureAvailable( SurfaceTexture texture, int width, int height )
	{
		surface = new Surface( texture );

		if( player != null )
		{
			player.setSurface( surface );
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed( SurfaceTexture texture )
	{
		if( player != null )
		{
			player.setSurface( null );
		}

		if( surface != null )
		{
			surface.release();
			surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged( SurfaceTexture texture, int width, int height )
	{
	}

	@Override
	public void onSurfaceTextureUpdated( SurfaceTexture texture )
	{
	}
}
