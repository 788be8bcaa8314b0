/*
 * Hosts a map view together with a transparent touch area that acts as a close button, and
 * positions both from a MapConfig. The close button is always child 0, added at construction. The
 * map is expected to be child 1, added afterwards, and measure and layout only handle it once it
 * exists. All positions come from the config; the bounds that the parent passes to onLayout are
 * only logged.
 */
package au.dorderix.mobile.ane.ui.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class MapViewWrapper extends ViewGroup {
	private final static String TAG 	= "dorderix.MapViewWrapper";
	private MapConfig _config;				// params display configuration
	public View closeButton;
	
	public MapViewWrapper(Context context, MapConfig displayConfig) {
		super(context);
		_config 		= displayConfig;
		closeButton		= new View(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		
		// Adding this first makes the map index 1, which onMeasure and onLayout both rely on.
		addView(closeButton, new MarginLayoutParams(_config.closeButtonWidth, _config.closeButtonHeight));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "widthMeasureSpec=" + widthMeasureSpec + " heightMeasureSpec=" + heightMeasureSpec);
		final int count 	= getChildCount();
		
		if (count > 1) {
			View child 	= getChildAt(1);
			// The map is measured at exactly the configured size, whatever constraints the parent
			// passes.
			int widthSpec 	= MeasureSpec.makeMeasureSpec(_config.width, MeasureSpec.EXACTLY);
			int heightSpec 	= MeasureSpec.makeMeasureSpec(_config.height, MeasureSpec.EXACTLY);
			measureChild(child, widthSpec, heightSpec);
		}
		
		// The measured size reaches the map's right and bottom edges, so the map is not clipped.
		setMeasuredDimension((_config.width + _config.x), (_config.height + _config.y));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, l + " " + t + " " + r + " " + b);
		final int count 	= getChildCount();
		
		if (count > 1) {
			View child 	= getChildAt(1);
			// For example, x=20, width=300 places the map from 20 to 320, which matches the
			// measured width of 320.
			child.layout(_config.x, _config.y, (_config.width + _config.x), (_config.height + _config.y));
		}
		
		// The close button is laid out after the map and is the later child, so it sits above the
		// map and can receive touches over it.
		closeButton.layout(_config.closeButtonX, _config.closeButtonY, (_config.closeButtonX + _config.closeButtonWidth), (_config.closeButtonY + _config.closeButtonHeight));
	}
}
