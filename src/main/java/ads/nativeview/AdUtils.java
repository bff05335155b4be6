package ads.nativeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.net.URI;

/**
 * Helpers of the native ad views.
 */
public final class AdUtils
{
	private AdUtils()
	{
	}

	/**
	 * True when the view is shown and at least percent of its area is on screen.
	 */
	public static boolean isViewVisible( View view, int percent )
	{
		Rect rect = new Rect();

		if( !view.isShown() || !view.getGlobalVisibleRect( rect ) )
		{
			return false;
		}

		long area = (long) view.getWidth() * view.getHeight();

		return area > 0 && (long) rect.width() * rect.height() * 100 >= area * percent;
	}

	/**
	 * True for a well-formed URL with a scheme and something after it.
	 */
	public static boolean isValidUrl( String url )
	{
		try
		{
			URI uri = new URI( url );

			return uri.getScheme() != null && uri.getSchemeSpecificPart() != null && !uri.getSchemeSpecificPart().isEmpty();
		}
		catch( Exception e )
		{
			return false;
		}
	}

	/**
	 * Adds the default query parameters (the platform, its API level and, for a click, clicked=1) to
	 * a hierarchical URL; other URLs are returned as they are.
	 */
	public static String appendDefaults( String url, boolean clicked )
	{
		Uri uri = Uri.parse( url );

		if( !uri.isHierarchical() )
		{
			return url;
		}

		Uri.Builder builder = uri.buildUpon().appendQueryParameter( "os", "android" ).appendQueryParameter( "osv", String.valueOf( Build.VERSION.SDK_INT ) );

		if( clicked )
		{
			builder.appendQueryParameter( "clicked", "1" );
		}

		return builder.build().toString();
	}

	/**
	 * Opens the link with the app the system picks for it; throws ActivityNotFoundException when no
	 * app can open it.
	 */
	public static void openLink( Context context, String url )
	{
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );

		if( !( context instanceof Activity ) )
		{
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		}

		context.startActivity( intent );
	}

	/**
	 * Makes the view focusable, also in touch mode, and gives it the focus.
	 */
	public static void requestFocus( View view )
	{
		view.setFocusable( true );
		view.setFocusableInTouchMode( true );
		view.requestFocus();
	}
}
