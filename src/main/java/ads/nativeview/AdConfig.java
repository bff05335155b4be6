package ads.nativeview;

/**
 * What a NativeAdView shows and how: the kind of ad, its content (a movie or an HTML playable, found
 * at the content URL), its size in pixels, the end card URL and the settings of its buttons and
 * cards. The optional parts are null (or false) until set.
 */
public class AdConfig
{
	public static enum AdType
	{
		/** An ad in the app's own layout, played only while at least half of it is on screen. */
		NATIVE_AD,
		/** A native ad over a transparent background, dimmed by a half-opaque overlay. */
		NATIVE_AD_FLEX,
		/** An ad that fills the screen; its end card can be closed and replayed. */
		FULLSCREEN
	}

	public static enum ContentType
	{
		MOVIE, HTML
	}

	private final AdType adType;

	private final ContentType contentType;

	private final String contentUrl;

	private int width;

	private int height;

	private String endCardUrl;

	private boolean fullscreenOnly = false;

	private boolean soundButton = false;

	private SkipConfig skipConfig;

	private ClickableCardConfig clickableCardConfig;

	private EndCardConfig endCardConfig;

	public AdConfig( AdType adType, ContentType contentType, String contentUrl, int width, int height )
	{
		this.adType = adType;
		this.contentType = contentType;
		this.contentUrl = contentUrl;
		this.width = width;
		this.height = height;
	}

	public AdType getAdType()
	{
		return adType;
	}

	public ContentType getContentType()
	{
		return contentType;
	}

	/**
	 * The movie's path or URL for a movie ad, the playable page's URL for an HTML ad.
	 */
	public String getContentUrl()
	{
		return contentUrl;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth( int width )
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight( int height )
	{
		this.height = height;
	}

	public String getEndCardUrl()
	{
		return endCardUrl;
	}

	public void setEndCardUrl( String endCardUrl )
	{
		this.endCardUrl = endCardUrl;
	}

	/**
	 * A fullscreen-only ad has no media of its own: playing it shows its end card.
	 */
	public boolean isFullscreenOnly()
	{
		return fullscreenOnly;
	}

	public void setFullscreenOnly( boolean fullscreenOnly )
	{
		this.fullscreenOnly = fullscreenOnly;
	}

	public boolean hasSoundButton()
	{
		return soundButton;
	}

	public void setSoundButton( boolean soundButton )
	{
		this.soundButton = soundButton;
	}

	public SkipConfig getSkipConfig()
	{
		return skipConfig;
	}

	public void setSkipConfig( SkipConfig skipConfig )
	{
		this.skipConfig = skipConfig;
	}

	public ClickableCardConfig getClickableCardConfig()
	{
		return clickableCardConfig;
	}

	public void setClickableCardConfig( ClickableCardConfig clickableCardConfig )
	{
		this.clickableCardConfig = clickableCardConfig;
	}

	public EndCardConfig getEndCardConfig()
	{
		return endCardConfig;
	}

	public void setEndCardConfig( EndCardConfig endCardConfig )
	{
		this.endCardConfig = endCardConfig;
	}
}
