/*
 * Two grids of equal size stacked at the same position, an album grid and a selections grid, with
 * one visible at a time. A refresh request for a grid runs only when both this view and that grid
 * are visible. Otherwise a pending flag is kept, and the refresh runs when the grid is shown by
 * showSelectionGrid or hideSelectionGrid, or when this view becomes visible. Each grid's adapter
 * must be a GalleryImagesAdapter, since refreshGrid casts to it.
 */
package au.dorderix.mobile.ane.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class GalleryView
		extends
		ViewGroup
{
	private GalleryDisplayConfig _config;

	private GridView _albumGrid;
	private GridView _selectionsGrid;

	/**
	 * True while a refresh was requested but deferred because the grid or this view was hidden.
	 */
	private boolean _isPendingAlbumUpdate;
	private boolean _isPendingSelectedUpdate;

	public GridView getAlbumGrid()
	{
		return _albumGrid;
	}

	public GridView getSelectionGrid()
	{
		return _selectionsGrid;
	}

	public GalleryView(Context context, GalleryDisplayConfig config)
	{
		super(context);

		_config = config;

		_isPendingAlbumUpdate = false;
		_isPendingSelectedUpdate = false;

		_albumGrid = new GridView(context);
		_albumGrid.setVisibility(View.VISIBLE);
		_albumGrid.setNumColumns(_config.imagesPerRow);

		_albumGrid.setColumnWidth(_config.thumbSize);
		_albumGrid.setHorizontalSpacing(_config.imagesSpacing);
		_albumGrid.setVerticalSpacing(_config.imagesSpacing);
		_albumGrid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Margin on top and sides only; clipToPadding false lets rows draw into the padding while
		// scrolling.
		_albumGrid.setPadding(_config.margin, _config.margin, _config.margin, 0);
		_albumGrid.setClipToPadding(false);

		// Starts hidden so the album grid is shown first.
		_selectionsGrid = new GridView(context);
		_selectionsGrid.setVisibility(View.INVISIBLE);
		_selectionsGrid.setNumColumns(_config.imagesPerRow);

		_selectionsGrid.setColumnWidth(_config.thumbSize);
		_selectionsGrid.setHorizontalSpacing(_config.imagesSpacing);
		_selectionsGrid.setVerticalSpacing(_config.imagesSpacing);
		_selectionsGrid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		_selectionsGrid.setPadding(_config.margin, _config.margin, _config.margin, 0);
		_selectionsGrid.setClipToPadding(false);

		addView(_albumGrid, new ViewGroup.MarginLayoutParams(_config.width, _config.height));
		addView(_selectionsGrid, new ViewGroup.MarginLayoutParams(_config.width, _config.height));
	}

	public GalleryView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/***** LAYOUT ************************************************************/

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChild(_albumGrid, widthMeasureSpec, heightMeasureSpec);
		measureChild(_selectionsGrid, widthMeasureSpec, heightMeasureSpec);

		// The grids are laid out from (x, y), not the origin, so the offset is added, e.g. x 10
		// and width 300 measure 310.
		setMeasuredDimension(_config.width + _config.x, _config.height + _config.y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		_albumGrid.layout(_config.x, _config.y, _config.width + _config.x, _config.height + _config.y);
		_selectionsGrid.layout(_config.x, _config.y, _config.width + _config.x, _config.height + _config.y);
	}

	public boolean showSelectionGrid()
	{
		boolean success = false;
		// Returns false and changes nothing if already shown; a deferred refresh is forced because
		// the grid is now visible even if this view is not.
		if (_selectionsGrid.getVisibility() == View.INVISIBLE) {
			success = true;

			_selectionsGrid.setVisibility(View.VISIBLE);
			_albumGrid.setVisibility(View.INVISIBLE);

			if (_isPendingSelectedUpdate) {
				_isPendingSelectedUpdate = !refreshGrid(_selectionsGrid, true);
			}
		}
		return success;
	}

	public boolean hideSelectionGrid()
	{
		boolean success = false;
		if (_selectionsGrid.getVisibility() == View.VISIBLE) {
			success = true;

			_selectionsGrid.setVisibility(View.INVISIBLE);
			_albumGrid.setVisibility(View.VISIBLE);

			if (_isPendingAlbumUpdate) {
				_isPendingAlbumUpdate = !refreshGrid(_albumGrid, true);
			}
		}
		return success;
	}

	public void invalidateAlbumGrid()
	{
		// Overwrites the flag, so a refresh done now also clears an earlier deferred one.
		_isPendingAlbumUpdate = !refreshGrid(_albumGrid, false);
	}

	public void invalidateSelectionGrid()
	{
		_isPendingSelectedUpdate = !refreshGrid(_selectionsGrid, false);

	}

	private boolean refreshGrid(GridView grid, boolean forceRefresh)
	{
		boolean isRefreshed = false;
		// E.g. invalidateAlbumGrid while the selection grid is showing: the album grid is
		// invisible, nothing runs, false is returned and the flag is set.
		if (forceRefresh || (getVisibility() == View.VISIBLE && grid.getVisibility() == View.VISIBLE)) {
			((GalleryImagesAdapter) grid.getAdapter()).notifyDataSetChanged();
			isRefreshed = true;
		}
		return isRefreshed;
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		// Only the grid that is itself visible gets refreshed here; the other keeps its pending
		// flag until it is shown.
		if (visibility == View.VISIBLE) {
			if (_isPendingAlbumUpdate) {
				_isPendingAlbumUpdate = !refreshGrid(_albumGrid, false);
			}
			if (_isPendingSelectedUpdate) {
				_isPendingSelectedUpdate = !refreshGrid(_selectionsGrid, false);
			}
		}

	}
}
