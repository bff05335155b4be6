package ads.nativeview;

/**
 * The privacy button and its card: the card's URL, the click action (the word on the button, which
 * says what a click on it opens) and when the button shows (milliseconds of the movie played).
 */
public class EndCardConfig
{
	private final String url;

	private final String clickAction;

	private final int showAt;

	public EndCardConfig( String url, String clickAction, int showAt )
	{
		this.url = url;
		this.clickAction = clickAction;
		this.showAt = showAt;
	}

	public String getUrl()
	{
		return url;
	}

	public String getClickAction()
	{
		return clickAction;
	}

	public int getShowAt()
	{
		return showAt;
	}
}
