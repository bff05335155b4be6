package ads.nativeview;

import android.content.Context;
import android.view.Gravity;

import ads.nativeview.ClickableCardConfig.CardCorner;
import ads.nativeview.SkipConfig.SkipCorner;

/**
 * The square button that opens the clickable card, in the clickable card config's corner: below
 * the skip button when that is in the same corner (at the skip button's offsets), else at the top,
 * left of the privacy icon in the right top corner. Its side is an eighth of the ad's width, at
 * least the privacy icon's height (or 24 dp).
 */
public class ClickableEventButton extends AdButton
{
	private final int minSide;

	private final int gravity;

	private final int x;

	private final int y;

	private int side;

	public ClickableEventButton( Context context, AdConfig adConfig, int iconWidth, int iconHeight, int offsetX, int offsetY )
	{
		super( context, "More", 0xCC1565C0 );

		minSide = iconHeight > 0 ? iconHeight : dp( 24 );

		boolean right = CardCorner.RIGHT_TOP == adConfig.getClickableCardConfig().getCorner();
		SkipConfig skipConfig = adConfig.getSkipConfig();
		boolean belowSkip = offsetY > 0 && skipConfig != null && ( SkipCorner.RIGHT_TOP == skipConfig.getCorner() ) == right;

		gravity = ( right ? Gravity.RIGHT : Gravity.LEFT ) | Gravity.TOP;
		x = belowSkip ? offsetX : margin() + ( right && iconWidth > 0 ? iconWidth + margin() : 0 );
		y = belowSkip ? offsetY : margin();

		relayout( adConfig.getWidth() );
	}

	/**
	 * Sizes the button for an ad of this width.
	 */
	public void relayout( int width )
	{
		side = Math.max( minSide, width / 8 );

		place( gravity, side, side, x, y );
	}

	public int getButtonWidth()
	{
		return side;
	}
}
