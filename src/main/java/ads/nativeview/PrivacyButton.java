package ads.nativeview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * The privacy button in the right top corner, with the end card config's click action as its word.
 * Its size is the icon size that the skip and clickable buttons are sized and placed by.
 */
public class PrivacyButton extends AdButton
{
	private final int iconWidth;

	private final int iconHeight;

	public PrivacyButton( Context context, AdConfig adConfig )
	{
		super( context, adConfig.getEndCardConfig().getClickAction(), 0xCC37474F );

		iconHeight = dp( 24 );

		measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
		iconWidth = Math.max( iconHeight, getMeasuredWidth() );

		place( Gravity.RIGHT | Gravity.TOP, iconWidth, iconHeight, margin(), margin() );
	}

	public int getIconWidth()
	{
		return iconWidth;
	}

	public int getIconHeight()
	{
		return iconHeight;
	}
}
