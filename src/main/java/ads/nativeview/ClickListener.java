package ads.nativeview;

import android.view.View;

/**
 * The click listener of the ad's views: each overrides onClicked.
 */
public abstract class ClickListener implements View.OnClickListener
{
	@Override
	public void onClick( View v )
	{
		onClicked( v );
	}

	public abstract void onClicked( View v );
}
