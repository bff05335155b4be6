package ads.nativeview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small button with a word on it, white on a dark colour, placed in a corner of the ad. The base
 * of the skip, privacy, clickable and sound buttons and of the cards' buttons.
 */
class AdButton extends TextView
{
	AdButton( Context context, String word, int color )
	{
		super( context );

		setText( word );
		setTextColor( Color.WHITE );
		setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
		setGravity( Gravity.CENTER );
		setPadding( dp( 6 ), 0, dp( 6 ), 0 );
		setBackgroundColor( color );
	}

	/** The gap between a button and the edges and buttons next to it. */
	int margin()
	{
		return dp( 4 );
	}

	int dp( int value )
	{
		return Math.round( value * getResources().getDisplayMetrics().density );
	}

	/**
	 * Places the button in the left or right top corner (gravity), x pixels in from the side and y
	 * pixels down from the top.
	 */
	void place( int gravity, int width, int height, int x, int y )
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width, height, gravity );

		params.leftMargin = x;
		params.rightMargin = x;
		params.topMargin = y;

		setLayoutParams( params );
	}

	/**
	 * Drops the click listener, and with it the ad view it calls.
	 */
	public void release()
	{
		setOnClickListener( null );
	}
}
