package ads.nativeview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * The mute switch in the left top corner: on while the movie is muted ("Muted" on grey), off while
 * its sound plays ("Sound" on green).
 */
public class SoundToggleButton extends AdButton
{
	private boolean on = false;

	public SoundToggleButton( Context context )
	{
		super( context, "", 0 );

		setOn( false );
		setMargin( 0 );
	}

	/**
	 * Moves the button margin pixels further down, below the buttons above it.
	 */
	public void setMargin( int margin )
	{
		place( Gravity.LEFT | Gravity.TOP, ViewGroup.LayoutParams.WRAP_CONTENT, dp( 24 ), margin(), margin + margin() );
	}

	public void setOn( boolean on )
	{
		this.on = on;

		setText( on ? "Muted" : "Sound" );
		setBackgroundColor( on ? 0xCC616161 : 0xCC2E7D32 );
	}

	public boolean isOn()
	{
		return on;
	}
}
