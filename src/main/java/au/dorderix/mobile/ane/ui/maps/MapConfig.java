package au.dorderix.mobile.ane.ui.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Where the map and its close button sit on screen, and the markers to show.
 */
public class MapConfig {
	public int x;
	public int y;
	public int width;
	public int height;
	public int closeButtonX;
	public int closeButtonY;
	public int closeButtonWidth;
	public int closeButtonHeight;
	public List<MarkerOptions> annotations;
}
