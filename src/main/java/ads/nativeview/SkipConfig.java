package ads.nativeview;

/**
 * The skip button of a movie ad: whether there is one, when it shows (milliseconds of the movie
 * played), its corner, and whether a skip goes to the end card or closes the ad.
 */
public class SkipConfig
{
	public static enum SkipCorner
	{
		LEFT_TOP, RIGHT_TOP
	}

	private final boolean enabled;

	private final int showAt;

	private final SkipCorner corner;

	private final boolean showsEndCard;

	public SkipConfig( boolean enabled, int showAt, SkipCorner corner, boolean showsEndCard )
	{
		this.enabled = enabled;
		this.showAt = showAt;
		this.corner = corner;
		this.showsEndCard = showsEndCard;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getShowAt()
	{
		return showAt;
	}

	public SkipCorner getCorner()
	{
		return corner;
	}

	public boolean showsEndCard()
	{
		return showsEndCard;
	}
}
