/*
 * Backs a grid of gallery tiles from a list of images in which null entries are placeholders for
 * images not loaded yet. setCount sizes the list, and getView builds or reuses a tile. For a null
 * entry, getView asks the Delegate to fetch that position and remembers which tile waits for which
 * position. setImage later fills the slot and refreshes that tile if it is still attached. Taps on
 * a tile's image or checkbox go to the Delegate, which gets the image from the tapped view's tag.
 */
package au.dorderix.mobile.ane.ui.media;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GalleryImagesAdapter extends BaseAdapter {

	private static final String TAG = "dorderix.GalleryImagesAdapter";
	
	private Context _context;
	private GalleryDisplayConfig _config;
	private Delegate _delegate;
	private ArrayList<GalleryImage> _images;
	/**
	 * Maps a list position to the tile waiting for its image; an entry exists only while the
	 * Delegate has accepted a request for that position and it has not been filled or canceled.
	 */
	private SparseArray<GalleryTile> _pendingImages;
	private boolean _isSelectionAdapter;
	
	private View.OnClickListener _selectionListener;
	private View.OnClickListener _previewListener;
	
	public GalleryImagesAdapter(Context c, GalleryDisplayConfig displayConfig, Delegate delegate, boolean isSelectionAdapter) {
		super();
		_images = new ArrayList<GalleryImage>();
		_context = c;
		_config = displayConfig;
		_delegate = delegate;
		_pendingImages = new SparseArray<GalleryTile>();
		_isSelectionAdapter = isSelectionAdapter;
		
		_selectionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ImageView checkbox = (ImageView)v;
				final GalleryImage image = (GalleryImage)v.getTag();
				
				// The Delegate decides whether the tap changes the selection; only when it returns
				// true is the checkbox redrawn from the image's current selected state.
				if (_delegate.imageCheckboxTapDetected(image)) {
					if (image.isSelected()) {
						checkbox.setImageBitmap(_config.bmpCheckboxSelected);
					} else {
						checkbox.setImageBitmap(_config.bmpCheckboxNormal);
					}
				}
			}
		};
		
		_previewListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GalleryImage image = (GalleryImage)v.getTag();
				_delegate.imageTapDetected(image);
			}
		};
	}
	
	@Override
	public int getCount() {
		return _images.size();
	}

	@Override
	public Object getItem(int position) {
		return _images.get(position);
	}
	
	public GalleryImage getImage(int position) {
		return _images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean hasImage(GalleryImage image) {
		return _images.contains(image);
	}
	
	/**
	 * Pads the list with null placeholders or trims it from the end, and returns whether the size
	 * changed. For example, with 5 entries setCount(3) removes indices 4 and 3 and returns true,
	 * while setCount(5) returns false.
	 */
	public boolean setCount(int value) {
		if (value == _images.size()) {
			return false;
		} else if (value < _images.size()) {
			for (int i = _images.size() - 1 ; i > value - 1 ; --i) {
				_images.remove(i);
			}
			
			return true;
		} else {
			for (int i = _images.size() ; i < value ; ++i) {
				_images.add(null);
			}
			
			return true;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GalleryImage image = getImage(position);
		GalleryTile tile = getUpdatedTile(convertView, image);
		
		if (_delegate != null) {
			// pKey finds a pending request for this position and pHas finds this tile among the
			// waiting tiles; SparseArray compares values by reference, so pHas matches this exact
			// tile. The two indices are equal and non-negative only when this tile already waits
			// for this very position.
			final int pKey = _pendingImages.indexOfKey(position);
			final int pHas = _pendingImages.indexOfValue(tile);
			
			if (image == null) {
				if (pKey < 0 && pHas < 0) {
					if (_delegate.imageAtIndexRequested(position)) {
						Log.d(TAG, "new request: " + position + ", " + tile);
						_pendingImages.put(position, tile);
					}
				} else if (pKey != pHas) {
					if (pHas > -1) {
						int keyAt = _pendingImages.keyAt(pHas);
						_pendingImages.delete(keyAt);
						_delegate.imageAtIndexRequestCanceled(keyAt);
					}
					
					if (pKey > -1) {
						Log.d(TAG, "replaced: " + position + ", " + tile);
						_pendingImages.put(position, tile);
					} else {
						if (_delegate.imageAtIndexRequested(position)) {
							Log.d(TAG, "new request: " + position + ", " + tile);
							_pendingImages.put(position, tile);
						}
					}
				} else {
					Log.d(TAG, "request is still valid: " + position + ", " + tile);
				}
			} else {
				// Once the image is present, any request for this position, and any request the
				// reused tile still waits on elsewhere, are canceled.
				if (pKey > -1) {
					_pendingImages.delete(position);
					_delegate.imageAtIndexRequestCanceled(position);
				}
				
				if (pHas > -1 && pHas != pKey) {
					// Looked up again, because the delete above may have shifted the indices.
					int keyAt = _pendingImages.keyAt(_pendingImages.indexOfValue(tile));
					_pendingImages.delete(keyAt);
					_delegate.imageAtIndexRequestCanceled(keyAt);
				}
			}
		}
		
		return tile;
	}
	
	/**
	 * Tiles get their listeners only when created, but the tags are reset on every bind because
	 * the listeners read the image from the tag, so a recycled tile must point at its new image.
	 */
	private GalleryTile getUpdatedTile(View convertView, GalleryImage image) {
		GalleryTile tile;
		
		if (convertView == null) {
			tile = new GalleryTile(_context, _config);
			tile.setLayoutParams(new AbsListView.LayoutParams(_config.thumbSize, _config.thumbSize + _config.imagesSpacing));
			tile.imageView.setOnClickListener(_previewListener);
			
			if (!_config.disableSelection) {
				tile.checkBox.setOnClickListener(_selectionListener);
			}
		} else {
			tile = (GalleryTile)convertView;
		}
		
		tile.imageView.setTag(image);
		
		if (!_config.disableSelection) {
			tile.checkBox.setTag(image);
		}
		
		tile.update(image, _isSelectionAdapter);
		
		return tile;
	}
	
	public void addImage(GalleryImage image) {
		_images.add(image);
	}

	/**
	 * The index must already exist, normally made by setCount, since ArrayList.set does not grow
	 * the list. The waiting tile is refreshed in place only while it has a parent; otherwise the
	 * image appears when getView next binds that position.
	 */
	public void setImage(int index, GalleryImage image) {
		final GalleryTile tile = _pendingImages.get(index);
		_images.set(index, image);
		
		if (tile != null) {
			_pendingImages.delete(index);
			if (tile.getParent() != null) {
				Log.d(TAG, "setImage: " + index + ", " + image + ", " + tile);
				getUpdatedTile(tile, image);
			}
		}
	}
	
	public void removeImage(GalleryImage image) {
		if (_images.remove(image)) {
			image.releaseFromDisplay(null, _isSelectionAdapter);
		}
	}

	public void removeImage(int index) {
		GalleryImage image = _images.remove(index);
		
		if (image != null) {
			image.releaseFromDisplay(null, _isSelectionAdapter);
		}
	}
	
	/**
	 * Scans from the end for a non-null entry with the same online flag and full-size location.
	 * The first match is removed through removeImage(int), so it is released from display, and is
	 * returned; null means nothing matched.
	 */
	public GalleryImage removeImage(String fullSizeLocation, boolean isOnline) {
		GalleryImage image;
		
		for (int i=_images.size() - 1 ; i > -1 ; --i) {
			image = _images.get(i);
				
			if (image != null && isOnline == image.isOnline()) {
				if (fullSizeLocation.equals(image.getFullSizeLocation())) {
					removeImage(i);
					return image;
				}
			}
		}
		
		return null;
	}

	public void clearImages(){
		// Pending entries are dropped without imageAtIndexRequestCanceled calls, and an already
		// empty list leaves them untouched.
		if (_images.size() > 0) {
			_pendingImages.clear();
			_images.clear();
		}
	}
	
	public int getImageIndex(GalleryImage image) {
		for (int i=_images.size()-1 ; i > -1 ; --i) {
			if (image.equals(_images.get(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	public GalleryImage getImageForId(String imageId, String albumId, boolean isOnline) {
		GalleryImage image;
		
		for (int i=_images.size() - 1 ; i > -1 ; --i) {
			image = _images.get(i);
			
			if (image != null && isOnline == image.isOnline() && image.getId().equals(imageId)) {
				// A null albumId matches an image in any album.
				if (albumId == null || albumId.equals(image.getAlbumId())) {
					return image;
				}
			}
		}
		
		return null;
	}
	
	public static interface Delegate {
		/**
		 * Returns whether a request was started; only then does the adapter record the tile as
		 * pending.
		 */
		boolean imageAtIndexRequested(int index);
		void imageAtIndexRequestCanceled(int index);
		void imageTapDetected(GalleryImage image);
		boolean imageCheckboxTapDetected(GalleryImage image);
	}
}
