package ads.nativeview;

import android.content.Context;
import android.view.Gravity;

import ads.nativeview.SkipConfig.SkipCorner;

/**
 * The skip button in the skip config's corner. It is as high as the privacy icon (iconHeight, or 24
 * dp without one) and twice as wide; in the right top corner it sits left of the icon.
 */
public class SkipButton extends AdButton
{
	private final int offsetX;

	private final int offsetY;

	public SkipButton( Context context, AdConfig adConfig, int iconWidth, int iconHeight )
	{
		super( context, "Skip", 0xCC212121 );

		int height = iconHeight > 0 ? iconHeight : dp( 24 );
		boolean right = SkipCorner.RIGHT_TOP == adConfig.getSkipConfig().getCorner();

		offsetX = margin() + ( right && iconWidth > 0 ? iconWidth + margin() : 0 );
		offsetY = height + 2 * margin();

		place( ( right ? Gravity.RIGHT : Gravity.LEFT ) | Gravity.TOP, 2 * height, height, offsetX, margin() );
	}

	/** The button's distance from the side of its corner. */
	public int getOffsetX()
	{
		return offsetX;
	}

	/** How far down from the top the button and the gap below it reach. */
	public int getOffsetY()
	{
		return offsetY;
	}
}
