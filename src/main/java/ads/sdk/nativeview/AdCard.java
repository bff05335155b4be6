package ads.sdk.nativeview;

/**
 * The cards a native ad view can show over its media.
 */
public final class AdCard
{
	public static enum CardType
	{
		END_CARD, PRIVACY_CARD, CLICKABLE_CARD
	}

	private AdCard()
	{
	}
}
