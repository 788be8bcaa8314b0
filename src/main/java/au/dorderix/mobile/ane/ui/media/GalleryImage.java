/*
 * Represents one gallery photo: a stored photo plus its album id, online and sharing flags and a
 * rotation derived once from the photo's orientation. Selection state, thumbnail loading, display
 * preparation and cached bitmaps are all delegated to a GalleryImageDelegate. Thumbnails come back
 * through setThumbnail, which forwards them to registered listeners. Without a delegate the image
 * is inert: listeners cannot be added and delegate calls are skipped, except isSelected.
 */
package au.dorderix.mobile.ane.ui.media;

import android.graphics.Bitmap;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryImage {
	public interface GalleryImageDelegate {
		boolean isImageSelected(GalleryImage image);
		void loadThumbnailForImage(GalleryImage image);
		void prepareImageForDisplay(GalleryImage image, Object owner, boolean useInSelection);
		void releaseImageFromDisplay(GalleryImage image, Object owner, boolean useInSelection);
		Bitmap getCachedBitmapForImage(GalleryImage image);
	}
	
	private GalleryImageDelegate _delegate;
	private boolean _isOnline;
	private boolean _isSharingAllowed;
	private String _albumId;
	private StoredPhoto _storedPhoto;
	private int _rotation;
	/**
	 * Created lazily by the first addListener, so it is null until a listener is registered.
	 */
	private List<GalleryImageListener> _listeners;

	/**
	 * Requires a non-null stored photo, as the constructor also does.
	 */
	public String getId() {
		return _storedPhoto.getPhotoId();
	}
	
	/**
	 * Requires a non-null delegate, since this call is made without a check.
	 */
	public boolean isSelected() {
		return (_delegate.isImageSelected(this));
	}
	
	public String getFullSizeLocation() {
		return _storedPhoto.getFullSizeLocation();
	}
	
	public int getRotation() {
		return _rotation;
	}
	
	public void setThumbnail(Bitmap bmp, boolean animate) {
		if (_listeners == null) {
			return;
		}
		
		// Walking backwards means a listener that removes itself during its callback does not
		// shift the entries still to be visited.
		for (int i = (_listeners.size() - 1); i > -1; i--) {
			_listeners.get(i).onThumbnailAvailable(this, bmp, animate);
		}
	}
	
	public String getAlbumId() {
		return _albumId;
	}
	
	public boolean isOnline() {
		return _isOnline;
	}
	
	public boolean isSharingAllowed() {
		return _isSharingAllowed;
	}
	
	public StoredPhoto getStoredPhoto() {
		return _storedPhoto;
	}
	
	/**
	 * A listener already registered is not added twice.
	 */
	public void addListener(GalleryImageListener listener) {
		if (_delegate != null) {
			if (_listeners == null) {
				_listeners = new ArrayList<GalleryImageListener>();
			} else if (_listeners.contains(listener)) {
				return;
			} 
			_listeners.add(listener);
		}
	}
	
	public void removeListener(GalleryImageListener listener) {
		if ((_delegate != null) && (_listeners != null)) {
			_listeners.remove(listener);
		}
	}
	
	public void removeListeners() {
		if ((_delegate != null) && (_listeners != null)) {
			_listeners.clear();
		}
	}
	
	public void loadThumbnail() {
		if (_delegate != null) {
			_delegate.loadThumbnailForImage(this);
		}
	}
	
	public void prepareForDisplay(Object owner, boolean useInSelection) {
		if (_delegate != null) {
			_delegate.prepareImageForDisplay(this, owner, useInSelection);
		}
	}
	
	public void releaseFromDisplay(Object owner, boolean useInSelection) {
		if (_delegate != null) {
			_delegate.releaseImageFromDisplay(this, owner, useInSelection);
		}
	}
	
	public Bitmap getCachedThumbnail() {
		return (_delegate == null ? null : _delegate.getCachedBitmapForImage(this));
	}
	
	public GalleryImage(StoredPhoto photo, String albumId, boolean isOnline, boolean isSharingAllowed, GalleryImageDelegate delegate) {
		_storedPhoto 		= photo;
		_albumId 			= albumId;
		_isOnline 			= isOnline;
		_isSharingAllowed 	= isSharingAllowed;
		// Rotation is fixed at construction, so a later change to the photo's orientation is not
		// reflected.
		_rotation			= BitmapUtil.orientationToRotation(_storedPhoto.getOrientation());
		_listeners			= null;
		_delegate			= delegate;
	}

	public static interface GalleryImageListener {
		void onThumbnailAvailable(GalleryImage galleryImage, Bitmap bmp, boolean animate);
	}
}
