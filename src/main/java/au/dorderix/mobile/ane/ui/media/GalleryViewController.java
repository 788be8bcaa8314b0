/*
 * Shows a full-screen photo gallery over the host activity and reports the user's choices as
 * ExtensionContext events. Device albums are read from a MediaStoreBrowser in batches: each photo
 * is buffered by onPhotoEnumerated, and the whole batch goes into the album adapter at
 * onEnumerationComplete, which chains the next batch. Online albums start empty and are filled by
 * the host through addOnlineImage and updateImageAtIndex. Selections live in GalleryImagesAdapter
 * instances: one committed set, plus a pending set unless the mode is multi-image. initialize must
 * run before createGalleryView, and that must run before any album, selection or preview method,
 * because those use the adapters and the view.
 */
package au.dorderix.mobile.ane.ui.media;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;
import au.dorderix.mobile.ane.imageassistant.store.PhotosEnumerationHandler;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the browser's enumeration handler, the preview's image source, the grids' scroll
 * listener and the delegate of the adapters and thumbnail provider, so every callback works on the
 * fields below.
 */
public class GalleryViewController implements PhotosEnumerationHandler, GalleryPreview.PreviewProvider,
		AbsListView.OnScrollListener, GalleryImagesAdapter.Delegate, GalleryThumbnailProvider.Delegate {
    /**
     * Largest batch asked of the browser; enumerateNextBatch cuts the last batch down to what
     * remains.
     */
    private static final int ENUMERATION_SIZE = 20;
	private final static String TAG = "dorderix.GalleryViewCtl";
	/**
	 * Set by dispose; the enumeration callbacks check it, so batches that arrive after disposal
	 * are ignored.
	 */
	private boolean _isDisposed;
	
	// configuration
	private GalleryDisplayConfig _config;
	/**
	 * When false, only new selections are refused (with an ImageSelectionPrevented event);
	 * deselection still works, and setCurrentAlbum sets it back to true.
	 */
	private boolean _isSelectionAllowed;

	
	// the current album id
	private String _currentAlbum;
	/**
	 * True for albums the host fills (addOnlineImage, updateImageAtIndex), false for albums
	 * enumerated from the device.
	 */
	private boolean _isOnline;
	private boolean _isSharingAllowed;
	/**
	 * Images from the batch in progress; onEnumerationComplete moves them into _albumImages at
	 * their stored index and then empties the list.
	 */
	private List<GalleryImage> _enumeratedImages;
	/**
	 * Cap for select-all; zero or less means no cap, and _selectAllCount counts the images added
	 * so far.
	 */
	private int _selectAllLimit;
	private int _selectAllCount;
	/**
	 * True while a select-all request is still waiting for enumerated images; it also keeps
	 * enumeration running while the gallery is hidden.
	 */
	private boolean _isSelectingAll;
	/**
	 * Device images that select-all added and whose photo was not yet flagged isAS3Available;
	 * cancelSelectAll removes them from the selection, and getNewImagesSelected hands the list
	 * over once.
	 */
	private List<GalleryImage> _newPhotosSelected;
	
	// enumeration
	private int _enumerationSize;
	private MediaStoreBrowser _mediaBrowser;
	/**
	 * Adapter behind the selection grid; in multi-image mode it is the same object as
	 * _totalSelectedImages, otherwise it holds pending selections until commitSelections.
	 */
	private GalleryImagesAdapter _selectedImages;
	private GalleryImagesAdapter _totalSelectedImages;
	private GalleryThumbnailProvider _thumbnailProvider;

	private boolean _isEnumerating;
	/**
	 * Photos received for the current album; each new photo takes this value as its index, so
	 * positions follow arrival order across batches.
	 */
	private int _photosAdded;
	/**
	 * Start of the next batch, advanced by the size requested rather than by photos received, and
	 * compared with _photosToEnumerate (the album count) to detect the end.
	 */
	private int _photosEnumerated;

	private int _photosToEnumerate;

	private GalleryImagesAdapter _albumImages;
	private GalleryImagesAdapter _currentImages;
	/**
	 * Position in _currentImages of the image shown in the preview, moved by getNextImage and
	 * getPrevImage.
	 */
	private int _currentIndex;

	private boolean _isPreviewing;
	/**
	 * While the selection list is being previewed, unchecked images are queued here instead of
	 * being removed, so the positions _currentIndex walks stay fixed; closePreview applies the
	 * removals.
	 */
	private List<GalleryImage> _imagesToDeselect;
	
	// gallery view/preview
	private GalleryView _gallery;
	private boolean _isVisible;
	/**
	 * Set between batches when more photos remain but the gallery is hidden; setVisibility(true)
	 * and selectAllImages resume from here.
	 */
	private boolean _isEnumeratingPaused;
	private GalleryPreview _galleryPreview;
	private ExtensionContext _context;

	
	
	public GalleryDisplayConfig getConfig() {
		return _config;
	}
	
	/**
	 * Stores collaborators and empty lists only; the adapters and thumbnail provider are made
	 * later by initialize.
	 */
	public GalleryViewController(ExtensionContext context, MediaStoreBrowser mediaBrowser) {
		_context = context;
		_mediaBrowser = mediaBrowser;
		_isDisposed = false;
		_isEnumerating = false;
		_isPreviewing = false;
		_isSelectingAll = false;
		_imagesToDeselect = new ArrayList<GalleryImage>();
		_enumeratedImages = new ArrayList<GalleryImage>();
	}
	
	public void initialize(GalleryDisplayConfig displayConfig) {
		_config = displayConfig;
		// The album adapter is built with false and the committed-selection adapter with true;
		// both use the application context, not the activity.
		_albumImages = new GalleryImagesAdapter(_context.getActivity().getApplicationContext(), 
				_config, this, false);
		_totalSelectedImages = new GalleryImagesAdapter(_context.getActivity().getApplicationContext(), 
				_config, this, true);
		_thumbnailProvider = new GalleryThumbnailProvider(this);
	}

	
	public void createGalleryView(boolean isVisible) {
		// Does nothing when a view already exists, so repeated calls keep the current adapters.
		if(_gallery == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(_config.screenWidth, _config.screenHeight);

			// The album grid is always the first list shown; showSelectedImages switches to the
			// selection list.
			_currentImages = _albumImages;

			// In multi-image mode, selections go straight into the committed set. Otherwise they
			// collect in a separate pending adapter until commitSelections runs.
			if (_config.selectionMode == GalleryDisplayConfig.MODE_MULTI_IMAGE) {
				_selectedImages = _totalSelectedImages;
			} else {
				if (_selectedImages == null) {
					_selectedImages = new GalleryImagesAdapter(_context.getActivity().getApplicationContext(), 
							_config, this, true);
				}
			}
			_isVisible = isVisible;
			_gallery = new GalleryView(_context.getActivity().getApplicationContext(), _config);
			_gallery.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
			_gallery.getAlbumGrid().setAdapter(_albumImages);
			_gallery.getSelectionGrid().setAdapter(_selectedImages);

			_thumbnailProvider.setThumbSize(_config.thumbSize);
			// Thumbnails load synchronously until a scroll starts; onScrollStateChanged turns this
			// back on only when the grid is idle.
			_thumbnailProvider.setSyncLoadEnabled(true);
			_thumbnailProvider.resumeLoading();
			_gallery.getAlbumGrid().setOnScrollListener(this);
	
			// Adds the gallery on top of the activity content, sized to the configured screen
			// dimensions.
			_context.getActivity().addContentView(_gallery, params);
		}
	}
	
	public void disposeGalleryView() {
		if (_gallery != null) {
			
			// Runs first while _gallery still exists, because closePreview and setCurrentAlbum use
			// it; this stops enumeration and closes any preview.
			cancelDisplay();
			_thumbnailProvider.cancelLoading();
			
			_gallery.getAlbumGrid().setAdapter(null);
			_gallery.getSelectionGrid().setAdapter(null);
			_gallery.getAlbumGrid().setOnScrollListener(null);
			_gallery.getSelectionGrid().setOnScrollListener(null);
			_currentImages = null;
			// The shared committed adapter is unlinked so createGalleryView links it again, while
			// a pending adapter is kept so uncommitted selections survive a rebuilt view.
			if(_selectedImages == _totalSelectedImages) {
				_selectedImages = null;
			}

			((ViewGroup) _gallery.getParent()).removeView(_gallery);
			_gallery = null;
		}
	}

	
	public void commitSelections() {
		// Only modes with a separate pending set commit. For example, pending {A, B} and committed
		// {B} leave committed holding A and B once each, and pending empty.
		if (_config.selectionMode != GalleryDisplayConfig.MODE_MULTI_IMAGE && _selectedImages != null) {
			int count = _selectedImages.getCount();
			for (int i = 0; i < count; ++i) {
				GalleryImage image = _selectedImages.getImage(i);
				if (!_totalSelectedImages.hasImage(image)) // if it's a reselection do nothing
					_totalSelectedImages.addImage(_selectedImages.getImage(i));
			}

			_selectedImages.clearImages();
			if (_gallery != null) updateViewDisplay(false);
		}
	}
	
	public void clearUncommittedSelections() {
		// Drops pending selections without sending deselection events; committed ones stay.
		if (_config.selectionMode != GalleryDisplayConfig.MODE_MULTI_IMAGE && _selectedImages != null) {
			_selectedImages.clearImages();
			if (_gallery != null) updateViewDisplay(false);
		}
	}	
	

	/// return false if selection is not applied
	private boolean toggleImageSelection(GalleryImage image) {
		// The new state is the opposite of image.isSelected(). A selection counts as a reselection
		// when the image is not in the pending list but is already committed, which yields an
		// ImageReselected event instead of ImageSelected.
		boolean isReselection = false;
		boolean isSelected = image.isSelected();

		if (!isSelected) {
			if (!_isSelectionAllowed) {
				_context.dispatchEvent("ImageSelection.ImageSelectionPrevented", null);
				return false;
			}

			if (_selectedImages != _totalSelectedImages && _totalSelectedImages.hasImage(image)) {
				isReselection = true;
			}				
		}

		isSelected = !isSelected;
		if (isSelected) {
			// When the preview shows the selection list, the change goes through _imagesToDeselect
			// so that list keeps its length while the preview walks it.
			if (_isPreviewing && _currentImages == _selectedImages) {
				_imagesToDeselect.remove(image);
			} else {
				_selectedImages.addImage(image);
			}
		} else {
			if (_isPreviewing && _currentImages == _selectedImages) {
				_imagesToDeselect.add(image);
			} else {
				_selectedImages.removeImage(image);
			}
		}				

		// && binds tighter than ||: the album grid is redrawn during a preview of the album, or
		// when the selection list is shown and the image belongs to the album on display, so its
		// checkbox matches.
		if (_isPreviewing && _currentImages == _albumImages 
				|| _currentImages == _selectedImages && image.getAlbumId().equals(_currentAlbum)) {
			_gallery.invalidateAlbumGrid();
		}

		// Needs a live view; the selection grid is always redrawn and one event is sent for each
		// applied toggle.
		_gallery.invalidateSelectionGrid();
		dispatchSelectionEvent(image, isSelected, isReselection);
		return true;
	}
	
	/**
	 * Sends to Actionscript notification to update the selection (or the selection of an image 
	 * is canceled if isSelected == false). 
	 */
	private void dispatchSelectionEvent(GalleryImage photo, boolean isSelected, boolean isReselection) {
		DorderixEventData data_ = new DorderixEventData();

		if (isSelected) {
			if (photo.isOnline()) {
				data_.put("id", photo.getId()).put("album", photo.getAlbumId());
			} else {
				StoredPhoto storedPhoto = photo.getStoredPhoto();
				// Flags the device photo as sent to ActionScript; setSelectionData puts only
				// unflagged photos into _newPhotosSelected.
				storedPhoto.isAS3Available = true;
				data_.put("nativeUrl", storedPhoto.getFullSizeLocation())
				.put("thumbUrl", storedPhoto.getThumbLocation())
				.put("orientation", storedPhoto.getOrientation())
				.put("width", storedPhoto.originalSize.width)
				.put("height", storedPhoto.originalSize.height)
				.put("index", storedPhoto.index)
				.put("album", photo.getAlbumId())
				.put("creationDate", storedPhoto.getCreationDate());

			}
			_context.dispatchEvent(isReselection ? "ImageSelection.ImageReselected" : "ImageSelection.ImageSelected", data_);				

		} else {
			// A deselection carries only the key needed to find the image (id if online, nativeUrl
			// if on the device) plus the album.
			if (photo.isOnline()) {
				data_.put("id", photo.getId());
			} else {
				data_.put("nativeUrl", photo.getFullSizeLocation());
			}
			data_.put("album", photo.getAlbumId());
			
			_context.dispatchEvent("ImageSelection.ImageDeselected", data_);				
		}
	}	

	private void startPreviewing(final GalleryImage image) {
		Log.d(TAG, "previewImage: " + image.getFullSizeLocation());
		
		// Ignored when a preview is already open. The index comes from whichever list is current,
		// so next/previous browse that same list.
		if(!_isPreviewing) {
			_isPreviewing = true;
			_currentIndex = _currentImages.getImageIndex(image);
			_gallery.setVisibility(View.INVISIBLE);
			_galleryPreview = new GalleryPreview(_context.getActivity().getApplicationContext(), _config, this);
			_galleryPreview.closeButton.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					closePreview();
				}
			});
			_galleryPreview.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)	{
					// Reads _currentIndex at click time, so sharing follows the image the user has
					// navigated to.
					GalleryImage image = _currentImages.getImage(_currentIndex);
					DorderixEventData data_ = new DorderixEventData();
					if (image.isOnline()) {
						data_.put("id", image.getId());
					} else {
						data_.put("nativeUrl", image.getStoredPhoto().getFullSizeLocation());
					}
					data_.put("album", image.getAlbumId()).put("isSelected", image.isSelected());
					_context.dispatchEvent("ImageSelection.ImageSharingRequested", data_);
				}
			});			
			// With selection disabled the preview checkbox has no listener.
			if (!_config.disableSelection) {
				_galleryPreview.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)	{
						ImageView checkbox = (ImageView)v;
						// The image comes from the view's tag instead of _currentIndex.
						GalleryImage image = (GalleryImage)v.getTag();
						// check if the selection was actually made
						if (toggleImageSelection(image)) {
							// there is only one checkbox that can change the image at a time (no need for invalidate())
							if (image.isSelected()) {
								checkbox.setImageBitmap(_config.bmpCheckboxSelected);
							} else {
								checkbox.setImageBitmap(_config.bmpCheckboxNormal);
							}
						}
					}
				});
			}
					
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					_config.screenWidth, _config.screenHeight);
			_context.getActivity().addContentView(_galleryPreview, params);
			_galleryPreview.previewImage(image);
		}
	}
	
	@Override
	public void onPhotoEnumerated(StoredPhoto photo, String albumId) {
		// Photos for another album (from a batch requested before the album changed) are dropped.
		// An image already in the pending or committed selection is reused, so its selected state
		// carries over; otherwise a new unselected device image is made.
		if (!_isDisposed) {
			if (albumId.equals(_currentAlbum)) {
				GalleryImage image = _selectedImages.getImageForId(photo.getPhotoId(), null, false);
				if (image == null && _selectedImages != _totalSelectedImages) {
					image = _totalSelectedImages.getImageForId(photo.getPhotoId(), null, false);
				}
				if (image == null) {
					image = new GalleryImage(photo, _currentAlbum, false, false, _thumbnailProvider);
				}
				// For example, with batches of 20 the first photo of the second batch gets index
				// 20.
				image.getStoredPhoto().index = _photosAdded;
				_enumeratedImages.add(image);
				_photosAdded += 1;
			}
		}
	}

	@Override
	public void onEnumerationComplete(String albumId) {
		// Handles one finished batch. If photos remain and the gallery is hidden with no
		// select-all running, enumeration pauses. Otherwise, on the last batch, the count shrinks
		// to the photos actually received: an album counted at 45 that delivers only 43 ends with
		// 43 slots.
		if (!_isDisposed) {
			if(albumId.equals(_currentAlbum)) {
				boolean addedNewImages = false;
				_photosEnumerated += _enumerationSize;
				
				for (GalleryImage image : _enumeratedImages) {
					addedNewImages = true;
					_albumImages.setImage(image.getStoredPhoto().index, image);
				}
				
				_enumeratedImages.clear();

				if (_photosEnumerated < _photosToEnumerate) {
					if (!_isVisible && !_isSelectingAll) {
						_isEnumeratingPaused = true;
					}
				} else {
					_isEnumerating = false;
					_photosEnumerated = _photosToEnumerate;
					if (_photosAdded < _photosToEnumerate)
						updateImagesCount(_photosAdded);					
				}
				
				// Select-all rechecks after every batch; otherwise the grid is redrawn only when
				// this batch added images.
				if(_isSelectingAll) {
					setSelectionData();
				}
				else if(addedNewImages){
					_gallery.invalidateAlbumGrid();
				}

				if (_isEnumerating && !_isEnumeratingPaused) {
					enumerateNextBatch();
				}
			} else if (!_isEnumerating) {
				_enumeratedImages.clear();
			}
		}
	}

	@Override
	public void onEnumerationFailed() {
		Log.d(TAG, "onEnumerationFailed");
		// Ends enumeration of the current album, finishes any select-all with the images already
		// loaded, and shrinks the count to those received.
		if (!_isDisposed && _isEnumerating && _currentAlbum != null) {
			_isEnumerating = false;
			_enumeratedImages.clear();
			
			if(_isSelectingAll) {
				setSelectionData();
			}
			
			if(_photosAdded < _photosToEnumerate)
				updateImagesCount(_photosAdded);
		}
	}

	private void setCurrentAlbum(String albumId, int imagesCount, boolean updateView) {

		// Cancels thumbnail loads for the old album, makes imagesCount empty slots and scrolls to
		// the top; cancelDisplay passes a null album to clear the grid.
		_thumbnailProvider.cancelAlbumLoading();		
		_currentAlbum = albumId;
		_albumImages.clearImages();
		_albumImages.setCount(imagesCount);
		_gallery.getAlbumGrid().setSelection(0);

		_isSelectionAllowed = true;
		if(updateView) {
			_gallery.invalidateAlbumGrid();
		}
	}

	public void displayDeviceAlbum(String albumId) {
		Log.d(TAG, "displayDeviceAlbum:" + albumId);
		// Stops the previous album's batches before the counters are reset for the new one.
		_mediaBrowser.cancelEnumeration();
		
		int imagesCount = _mediaBrowser.countImages(albumId);
		setCurrentAlbum(albumId, imagesCount, true);
		
		_isSharingAllowed = false;
		_isOnline = false;
		_isEnumerating = true;
		_isEnumeratingPaused = false;
		_photosAdded = 0;
		_photosEnumerated = 0;
		_photosToEnumerate = imagesCount;
		
		_enumeratedImages.clear();
		
		// An empty album goes straight through onEnumerationComplete, so the end-of-enumeration
		// and select-all logic runs as for any other album.
		if (_photosToEnumerate == 0) {
			onEnumerationComplete(albumId);
		}
		else {
			enumerateNextBatch();
		}
	}


	public void displayOnlineAlbum(String albumId, boolean isSharingAllowed) {
		// Online albums start with no slots and are not enumerated; the host adds images and the
		// adapter requests them through imageAtIndexRequested.
		_mediaBrowser.cancelEnumeration();
		setCurrentAlbum(albumId, 0, false);
		
		_isSharingAllowed = isSharingAllowed;
		_isOnline = true;
		_isEnumerating = false;
	}

	public void cancelDisplay() {
		// Runs only when an album is shown: stops enumeration, closes the preview (applying
		// deferred deselections), undoes an unfinished select-all and empties the grid.
		if (_currentAlbum != null) {
			_isSharingAllowed = false;
			_isEnumerating = false;
			_isEnumeratingPaused = false;
			
			_mediaBrowser.cancelEnumeration();
			// close preview
			closePreview();

			cancelSelectAll();
			
			setCurrentAlbum(null, 0, true);
		}
	}
	
	public void deselectImage(String id, String albumId, boolean isOnline) {
		// Removes the image from the selection list shown without sending a deselection event.
		GalleryImage image = _selectedImages.getImageForId(id, albumId, isOnline);
		if (image != null) {
			_selectedImages.removeImage(image);
		}
	}

	public void deselectImage(String fullSizeLocation, boolean isOnline) {
		_selectedImages.removeImage(fullSizeLocation, isOnline);
	}

	private void enumerateNextBatch() {
		// The last batch covers only what remains: with 45 photos and 40 enumerated it asks for 5.
		if (_photosEnumerated + ENUMERATION_SIZE > _photosToEnumerate) {
			_enumerationSize = _photosToEnumerate - _photosEnumerated;
		} else {
			_enumerationSize = ENUMERATION_SIZE;
		}
		_mediaBrowser.enumerateAlbumPhotos(_currentAlbum, _photosEnumerated, _enumerationSize, this);
	}
	
	private void updateImagesCount(int imagesCount) {
		// Redraws only when setCount returns true.
		if(_albumImages.setCount(imagesCount)) {
			_gallery.invalidateAlbumGrid();
		}
	}

	public void showSelectedImages() {
		// The scroll listener moves to the visible grid so scroll-state thumbnail throttling
		// follows it; sync loading is turned back on because the new grid is not scrolling.
		if(_gallery.showSelectionGrid()) {
			_currentImages = _selectedImages;
			_gallery.getAlbumGrid().setOnScrollListener(null);
			_gallery.getSelectionGrid().setOnScrollListener(this);
			_thumbnailProvider.setSyncLoadEnabled(true);
		}
	}

	public void hideSelectedImages() {
		if(_gallery.hideSelectionGrid()) {
			_currentImages = _albumImages;
			_gallery.getAlbumGrid().setOnScrollListener(this);
			_gallery.getSelectionGrid().setOnScrollListener(null);
			_thumbnailProvider.setSyncLoadEnabled(true);
		}
	}

	public void updateViewDisplay(boolean albumOnly) {
		// Needs a live view; albumOnly skips the selection grid.
		_gallery.invalidateAlbumGrid();
		if(!albumOnly) {
			_gallery.invalidateSelectionGrid();
		}
	}

	public void updateImageAtIndex(StoredPhoto photo, int index) {
		// Reuses a selected instance of this online image; a new image joins the selection at once
		// while select-all is in progress.
		GalleryImage image = _selectedImages.getImageForId(photo.getPhotoId(), _currentAlbum, true);
		if (image == null) {
			image = new GalleryImage(photo, _currentAlbum, true, _isSharingAllowed, _thumbnailProvider);
			if(_isSelectingAll) {
				_selectedImages.addImage(image);
			}
		}
		
		_albumImages.setImage(index, image);
	}

	public void addOnlineImage(StoredPhoto photo) {
		GalleryImage image = null;
		// With a null photo, null is passed to addImage.
		if (photo != null) {
			image = _selectedImages.getImageForId(photo.getPhotoId(), _currentAlbum, true);
			if (image == null) {
				image = new GalleryImage(photo, _currentAlbum, true, _isSharingAllowed, _thumbnailProvider);
			}
		}
		
		Log.d(TAG, "addOnlineImage: id=" + (photo != null ? photo.getPhotoId() : "null"));
		_albumImages.addImage(image);
	}

	public void updateImage(String imageId, String albumId, String thumbUrl) {
		// Looks in the selection first, then in the current online album, then marks the thumbnail
		// as present so the provider can recheck the image.
		GalleryImage image = _selectedImages.getImageForId(imageId, albumId, true);
		Log.d(TAG, "updateImage: id=" + imageId + ", albumId:" + albumId + ", thumbUrl:" + thumbUrl);
		
		if (image == null && _isOnline && albumId.equals(_currentAlbum)) {
			image = _albumImages.getImageForId(imageId, null, true);
		}
		
		if (image != null) {
			StoredPhoto photo = image.getStoredPhoto();
			photo.setThumbLocation(thumbUrl);
			photo.setThumbnailExists(true);
			_thumbnailProvider.checkThumbailAfterImageupdate(image);
		}
	}

	public void cancelSelectAll() {
		// Removes only the images listed in _newPhotosSelected, last first; images that were
		// selected before select-all stay.
		if (_isSelectingAll) {
			Log.d(TAG, "cancelSelectAll: " + _selectedImages.getCount());
			_isSelectingAll = false; 

			if (_newPhotosSelected != null) {
				for (int i = _newPhotosSelected.size() - 1; i > -1; --i) {
					GalleryImage image = _newPhotosSelected.get(i);
					_selectedImages.removeImage(image);
				}

				Log.d(TAG, "cancelSelectAll - updated: " + _selectedImages.getCount());
				_newPhotosSelected = null;
			}
		}
	}

	public void setSelectionAllowed(boolean isAllowed) {
		_isSelectionAllowed = isAllowed;
	}

	public void selectAllImages(int limit) {
		_isSelectingAll = true;
		_selectAllLimit =  limit;
		_selectAllCount = 0;
		
		// Online, or device album fully enumerated: select now. Paused: resume and let each batch
		// call setSelectionData. While enumeration is running, onEnumerationComplete calls it.
		if(_isOnline) {
			setSelectionData();
		}
		else if(_photosEnumerated == _photosToEnumerate && !_isEnumerating) {
			setSelectionData();
		}
		else if(_isEnumeratingPaused) {
			_isEnumerating = true;
			_isEnumeratingPaused = false;
			enumerateNextBatch();
		}
	}
	
	public List<GalleryImage> getNewImagesSelected() {
		// Hands the list over and clears it, so a second call returns null until select-all adds
		// more.
		List<GalleryImage> list = _newPhotosSelected;
		_newPhotosSelected = null;
		return list;
	}

	// local  - select all on device (or the specified album)
	// online - select all loaded images from album
	private void setSelectionData() {
		// Empty slots (null) mean images not loaded yet. Unselected images are added until the
		// limit: with limit 10 and 30 unselected images, 10 are added and the loop stops. Without
		// a limit a device album is done once enumeration ends, and an online album only when it
		// had no empty slot.
		boolean isDone = true;		
		int count = _albumImages.getCount();

		for (int i = 0; i < count; ++i) {
			GalleryImage image = _albumImages.getImage(i);
			if (image == null) {
				isDone = false;
			} else if (!image.isSelected()) {
				StoredPhoto photo = image.getStoredPhoto();
				if (!_isOnline && !photo.isAS3Available) {
					if (_newPhotosSelected == null) {
						_newPhotosSelected = new ArrayList<GalleryImage>();
					}
					_newPhotosSelected.add(image);
				}
				
				_selectAllCount++;
				_selectedImages.addImage(image);
				
				if (_selectAllLimit > 0 && _selectAllCount == _selectAllLimit) {
					isDone = true;
					break;
				}
			}
		}

		
		if (_selectAllLimit > 0 && _selectAllCount == _selectAllLimit) {
			isDone = true;
		}
		else if(!_isOnline) {
			isDone = !_isEnumerating;
		}

		if(isDone) {
			_isSelectingAll = false;
			updateViewDisplay(false);
		}

		DorderixEventData data = new DorderixEventData().put("isDone", isDone);
		// Sent after every pass, so ActionScript sees partial progress with isDone false.
		_context.dispatchEvent("ImageSelection.AllImagesSelected", data);
	}
	
	private boolean isImageInCurrentAlbum(GalleryImage image) {
		// An image matches only when both its source (online or device) and its album id match the
		// album shown.
		boolean isInAlbum = true;
		
		if(_isOnline) {
			if(!image.isOnline() || !image.getAlbumId().equals(_currentAlbum)) {
				isInAlbum = false;
			}
		}
		else if(image.isOnline() || !image.getAlbumId().equals(_currentAlbum)) {
			isInAlbum = false;
		}
		
		return isInAlbum;
	}

	// if onlyForCurrentAlbum == true -> deselect images only for current album
	public void deselectAllImages(boolean onlyForCurrentAlbum) {
		// Walks backwards so removing by index does not shift the entries still to be visited; no
		// deselection events are sent.
		boolean isUpdateNeeded = false;		
		for (int i = _selectedImages.getCount() - 1; i > -1; --i) {
			GalleryImage image = _selectedImages.getImage(i);
			if(!onlyForCurrentAlbum || isImageInCurrentAlbum(image)) {
				isUpdateNeeded = true;
				_selectedImages.removeImage(i);
			}
		}
		
		if(isUpdateNeeded) {
			updateViewDisplay(false);
		}
	}
	
	public void setVisibility(boolean visible) {
		Log.d(TAG, "setVisibility: " + visible);
		// While previewing, the preview view is detached and attached again instead, and the
		// gallery stays invisible as startPreviewing left it. Showing the gallery resumes paused
		// enumeration.
		if(_isVisible != visible) {
			_isVisible = visible;
			
			if(visible) {
				if(_isPreviewing) {
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(_config.screenWidth, _config.screenHeight);
					_context.getActivity().addContentView(_galleryPreview, params);
				}
				else {
					_gallery.setVisibility(View.VISIBLE);
				}

				if(_isEnumerating && _isEnumeratingPaused) {
					_isEnumeratingPaused = false;
					enumerateNextBatch();
				}				
			}
			else {
				if(_isPreviewing) {
					((ViewGroup) _galleryPreview.getParent()).removeView(_galleryPreview);
				}
				else {
					_gallery.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public Boolean isPreviewing() {
		return _isPreviewing;
	}

	public void closePreview() {
		if(_isPreviewing) {
			// If setVisibility(false) detached the preview, vg is null and the preview reference
			// stays.
			ViewGroup vg = ((ViewGroup) _galleryPreview.getParent());
			_galleryPreview.clearPreview(true);

			if (vg != null) {
				vg.removeView(_galleryPreview);
				_galleryPreview = null;
			}

			if (_imagesToDeselect.size() > 0) {
				// Applies deselections deferred during the preview, last first.
				for (int i = _imagesToDeselect.size() - 1; i > -1; --i) {
					GalleryImage image = _imagesToDeselect.remove(i);
					_selectedImages.removeImage(image);
				}
			}

			_isPreviewing = false;
			if (_isVisible) {
				_gallery.setVisibility(View.VISIBLE);
			}			
		}
	}
	
	public void dispose() {
		_isDisposed = true;
		disposeGalleryView();
		// A paused enumeration has no batch requested, so only a running one is cancelled.
		if (_isEnumerating && !_isEnumeratingPaused) {
			_mediaBrowser.cancelEnumeration();
		}
		_context = null;
		_config = null;
		_albumImages = null;
		_selectedImages = null;
		_totalSelectedImages = null;
	}	

	// preview delegate
	@Override
	public GalleryImage getNextImage() {
		GalleryImage image = null;
		// Skips empty slots and images without a thumbnail. When nothing qualifies, _currentIndex
		// stays on the image shown and null is returned.
		int index = _currentIndex;
		// Stops at the last index: with 5 images and _currentIndex 4 the loop never runs.
		while (index < _currentImages.getCount() - 1) {
			index += 1;
			image = _currentImages.getImage(index);
			if (image != null && image.getStoredPhoto().getThumbnailExists()) {
				_currentIndex = index;
				return image;
			}
		}
		
		return null;
	}

	// preview delegate
	@Override
	public GalleryImage getPrevImage() {
		// Mirrors getNextImage toward index 0, with the same skip rule and null result.
		GalleryImage image = null;
		int index = _currentIndex;
		while (index > 0) {
			index -= 1;
			image = _currentImages.getImage(index);
			if (image != null && image.getStoredPhoto().getThumbnailExists()) {
				_currentIndex = index;
				return image;
			}
		}
		
		return null;
	}	

	// grid on scroll listener
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	// grid on scroll listener
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state other than idle turns off synchronous thumbnail loading.
		_thumbnailProvider.setSyncLoadEnabled(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
	
	// images adapter delegate
	@Override
	public boolean imageAtIndexRequested(int index) {
		// Only online albums ask the host for missing image info; returning false tells the
		// adapter no request was made.
		boolean isActive = false;		
		if (_isOnline) {
			_context.dispatchEvent("ImageSelection.ImageInfoRequested", new DorderixEventData().put("index", index));
			isActive = true;
		}	
		
		return isActive;
	}

	// images adapter delegate
	@Override
	public void imageAtIndexRequestCanceled(int index) {
		if (_isOnline) {
			_context.dispatchEvent("ImageSelection.ImageInfoRequestCanceled", new DorderixEventData().put("index", index));
		}	
	}

	// images adapter delegate
	@Override
	public void imageTapDetected(GalleryImage image) {
	    // Taps are ignored until the image has a thumbnail. In single-image mode a tap toggles
	    // selection; in other modes it opens the preview.
	    if (image.getStoredPhoto().getThumbnailExists()) {
	    	if (_config.selectionMode == GalleryDisplayConfig.MODE_SINGLE_IMAGE) {
	    		toggleImageSelection(image);
	    	} else {
	    		startPreviewing(image);    		
	    	}
	    }
	}

	// images adapter delegate
	@Override
	public boolean imageCheckboxTapDetected(GalleryImage image) {
		// Returns whether the toggle was applied, so the adapter can leave the checkbox unchanged
		// after a refusal.
		return toggleImageSelection(image);
	}

	// images adapter delegate
	@Override
	public void thumbnailForImageRequested(GalleryImage image) {
		// Device thumbnails are not requested from the host; only online images send this event.
		if (image.isOnline()) {
			_context.dispatchEvent("ImageSelection.ImageThumbRequested", new DorderixEventData()
				.put("id", image.getId())
				.put("album", image.getAlbumId())
				.put("isSelected", image.isSelected()));
		}
	}

	// images adapter delegate
	@Override
	public void thumbnailForImageRequestCanceled(GalleryImage image) {
		if (image.isOnline()) {
			_context.dispatchEvent("ImageSelection.ImageThumbRequestCanceled", new DorderixEventData()
				.put("id", image.getId())
				.put("album", image.getAlbumId())
				.put("isSelected", image.isSelected()));
		}
	}
	
	// images adapter delegate
	@Override
	public boolean isImageSelected(GalleryImage image) {
		// While the selection list is being previewed, an image counts as selected unless it is
		// queued for deselection; otherwise the selection adapter decides.
		return _isPreviewing && _currentImages == _selectedImages 
				? !_imagesToDeselect.contains(image) : _selectedImages.hasImage(image);
	}
}
