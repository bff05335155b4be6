package ads.nativeview;

/**
 * The clickable card of a movie ad: its URL (a web page shown in a card, or any other link opened
 * by the system), when its button shows (milliseconds of the movie played), the button's corner
 * (FULL_SCREEN: no button), and whether a tap on the playing movie opens it too.
 */
public class ClickableCardConfig
{
	public static enum CardCorner
	{
		LEFT_TOP, RIGHT_TOP, FULL_SCREEN
	}

	private final boolean enabled;

	private final String url;

	private final int showAt;

	private final CardCorner corner;

	private final boolean openOnClick;

	public ClickableCardConfig( boolean enabled, String url, int showAt, CardCorner corner, boolean openOnClick )
	{
		this.enabled = enabled;
		this.url = url;
		this.showAt = showAt;
		this.corner = corner;
		this.openOnClick = openOnClick;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getUrl()
	{
		return url;
	}

	public int getShowAt()
	{
		return showAt;
	}

	public CardCorner getCorner()
	{
		return corner;
	}

	public boolean isOpenOnClick()
	{
		return openOnClick;
	}
}
