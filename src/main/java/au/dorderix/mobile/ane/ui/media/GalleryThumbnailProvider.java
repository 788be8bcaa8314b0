package au.dorderix.mobile.ane.ui.media;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import au.dorderix.mobile.ane.concurrent.TaskRunnable;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Queues images for thumbnails and runs at most one background thumbnail task at a time. Bitmaps
 * are cached by thumbnail location. It also records which tile shows each image in the album grid
 * and in the selection grid, so an image is released only when neither grid holds it.
 */
public class GalleryThumbnailProvider
		implements GalleryImage.GalleryImageDelegate
{
	public interface Delegate
	{
		public void thumbnailForImageRequested(GalleryImage image);

		public void thumbnailForImageRequestCanceled(GalleryImage image);

		public boolean isImageSelected(GalleryImage image);
	}

	private ThumbnailGeneratorTask _thumbsTask;
	private boolean _syncLoadEnabled;
	private boolean _isPaused;
	private GalleryImage _pendingImage;
	private List<GalleryImage> _thumbsToGenerate;
	private Map<GalleryImage, Object> _displayImagesAlbum;
	private Map<GalleryImage, Object> _displayImagesSelected;
	private Delegate _delegate;
	private int _thumbSize;
	private LruCache<String, Bitmap> _bmpCache;

	/**
	 * Default constructor
	 *
	 * @param delegate
	 */
	public GalleryThumbnailProvider(Delegate delegate)
	{
		_delegate = delegate;

		// Set the default thumbnail generation size
		_thumbSize = 0;
		_isPaused = false;
		_syncLoadEnabled = true;

		_thumbsToGenerate = new ArrayList<>();
		_displayImagesAlbum = new HashMap<>();
		_displayImagesSelected = new HashMap<>();

		// Ten percent of the heap, in KiB, to match sizeOf. For example, a 256 MiB heap (268435456
		// bytes) divided by 10240 gives a cap of 26214 KiB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 10240); // in KiloBytes

		/**
		 * An LruCache, for caching thumbnails for a given image
		 * 10% of available app memory (in KiloBytes)
		 *
		 */
		_bmpCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// Returns KiB, the same unit as the cache size. For example, a 200x200 ARGB_8888
				// bitmap has 800 row bytes * 200 rows / 1024 = 156 KiB. Bitmaps under 1 KiB count
				// as 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	/**
	 * Sets the size in pixels of the generated thumbnails. If the size has changed, then the internal
	 * cache of thumbnail bitmaps will be purged.
	 *
	 * @param size The image size, in pixels.
	 */
	public void setThumbSize(int size)
	{
		// Only reset the cache if the new size is different enough to notice
		int sizeDiff = size - _thumbSize;
		// A change of exactly one pixel leaves both the stored size and the cache untouched.
		// Starting from 0, a first call with size 1 keeps the size at 0.
		if ((sizeDiff > 1) || (sizeDiff < -1)) {
			_thumbSize = size;
			_bmpCache.evictAll();
		}
	}

	/**
	 * While enabled, cache misses for existing thumbnails are read from disk on the calling
	 * thread. Re-enabling restarts the queue so waiting images get that chance.
	 */
	public void setSyncLoadEnabled(boolean enabled)
	{
		if (enabled != _syncLoadEnabled) {
			_syncLoadEnabled = enabled;
			if (_syncLoadEnabled) {
				loadNextThumbnail();
			}
		}
	}

	/**
	 * Called immediately after an image's metadata has been fully updated (size, rotation, etc.)
	 * This method will re-try thumbnail generation if the image needs it.
	 *
	 * @param image
	 */
	public void checkThumbailAfterImageupdate(GalleryImage image)
	{
		if (_thumbsToGenerate.contains(image)) {
			loadNextThumbnail();
		}
	}

	/**
	 * Called when the designer is user is switching albumns to cancel all
	 * thumbnail load operations that aren't in use by the selection grid
	 */
	public void cancelAlbumLoading()
	{
		// Stays paused while the queue is pruned, so no task starts mid-loop. It resumes only if
		// the caller had not already paused.
		boolean wasPaused = _isPaused;
		_isPaused = true;

		GalleryImage nextImage;
		Iterator<GalleryImage> it = _displayImagesAlbum.keySet().iterator();
		while (it.hasNext()) {
			nextImage = it.next();

			// Check if it is available for display in the selection grid (Which is staying intact)
			if (_displayImagesSelected.get(nextImage) == null) {
				// Release the image from album listener immediate
				nextImage.removeListeners();
				// The pending image was already taken off the queue. Clearing it makes
				// finishThumbnailGeneration discard that task's bitmap.
				if (nextImage == _pendingImage) {
					_pendingImage = null;
				} else {
					_thumbsToGenerate.remove(nextImage);
				}
			}
		}

		_displayImagesAlbum.clear();

		if (!wasPaused) {
			resumeLoading();
		}
	}

	/**
	 * Prevents the launching of any new thumbnail generation threads
	 */
	public void pauseLoading()
	{
		_isPaused = true;
	}

	/**
	 * Resumes the lauhcing of any new images waiting for thumbnail
	 */
	public void resumeLoading()
	{
		if (_isPaused) {
			_isPaused = false;
			loadNextThumbnail();
		}
	}

	/**
	 * Fetches the next image available (On the UI thread) and creates a thumbnail for that image, or sets the cached
	 * thumbnail if it exists
	 */
	public void loadNextThumbnail()
	{

		/** Abort if already waiting for a thumbnail task to complete or generate a thumbnail **/
		if (_thumbsToGenerate.size() == 0 || _thumbsTask != null || _isPaused) {
			return;
		}

		// Loop until all image to load are exausted or a thumbnail is in the process of being rendered
		StoredPhoto sImg = null;
		// The index advances only past images with no thumbnail location, which stay queued for
		// the delegate. Every other entry is removed, so the next one shifts into index ii.
		int ii = 0;
		while (ii < _thumbsToGenerate.size()) {

			GalleryImage nextImage = _thumbsToGenerate.get(ii);
			sImg = nextImage.getStoredPhoto();
			/** If there isn't even a filename to load there is nothing we can do **/
			if (sImg.getThumbLocation() == null) {
				ii++;
				continue;
			}

			Bitmap bmpNextImage = null;

			/** Clear the queue record **/
			_thumbsToGenerate.remove(ii);

			// Check to see if a thumbnail exists and if we're wanting to load directly
			if (sImg.getThumbnailExists()) {
				String thumbPath = sImg.getThumbLocation();
				bmpNextImage = _bmpCache.get(thumbPath);

				/**
				 * If sync Load is enable then fetch the thumbnail from the filesystem immediately and
				 * refresh the thumb in the cache
				 **/
				if (_syncLoadEnabled && bmpNextImage == null) {

					// A failed disk read drops the image from the queue with no thumbnail set. It
					// is not retried unless it is requested again.
					bmpNextImage = StoredPhotoUtil.loadPhotoThumbnail(sImg);

					/** If the bitmap was successfully loaded and fetched from disk then store it in the cache **/
					if (bmpNextImage != null) {
						_bmpCache.put(thumbPath, bmpNextImage);
					} else {
						/** Else, skip this image and move on to the next one **/
						continue;
					}
				}
			}

			/** If there is no bitmap then we must asyncronously generate a thumb for it **/
			if (bmpNextImage == null) {
				/** Mark the image as being processed **/
				_pendingImage = nextImage;
				// Leaves sImg pointing at the pending image's photo, which the task below relies
				// on.
				break;
			} else { // Prepare the thumbnail and display it
				// Cached and synchronously loaded thumbnails are shown without the fade-in.
				nextImage.setThumbnail(bmpNextImage, false);
			}

		}

		/** If there are images found to load then generate a thumbnail for it now **/
		if (_pendingImage != null) {
			_thumbsTask = new ThumbnailGeneratorTask();
			// The argument order must match the casts in doInBackground. The flag is true when a
			// thumbnail file exists but was neither cached nor loaded synchronously.
			_thumbsTask.execute(sImg, _thumbSize, sImg.getThumbnailExists());
		}

	}

	public void cancelLoading()
	{
		if (_thumbsTask != null) {
			_pendingImage = null;
			_thumbsTask.cancel();
			_thumbsTask = null;
		}
		// The provider stays paused afterwards, so loading restarts only through resumeLoading.
		_isPaused = true;
		_bmpCache.evictAll();
		_thumbsToGenerate.clear();
		_displayImagesAlbum.clear();
		_displayImagesSelected.clear();
	}

	// @formatter:off
	private void finishThumbnailGeneration(Bitmap returnedBmp)
	{
		// Is there a pending image waiting for the thumbnail load?
		if (_pendingImage != null) {

			if (returnedBmp != null) {
				/** Place the thumb in the cache **/
				_bmpCache.put(_pendingImage.getStoredPhoto().getThumbLocation(), returnedBmp);
				// Marking the file as existing lets later passes reload it from disk instead of
				// generating it again after cache eviction.
				_pendingImage.getStoredPhoto().setThumbnailExists(true);
				_pendingImage.setThumbnail(returnedBmp, _syncLoadEnabled);
			} else {
				// GalleryTile ignores a null bitmap, so the tile stays blank.
				_pendingImage.setThumbnail(null, false);
			}
		}

		// Both must be cleared before loadNextThumbnail, which returns early while a task is set.
		_thumbsTask = null;
		_pendingImage = null;

		/** Load the next thumbnail in line **/
		this.loadNextThumbnail();
	}
	// @formatter:on

	private class ThumbnailGeneratorTask
			extends
			TaskRunnable
	{
		@Override
		protected Object doInBackground(Object... args)
		{

			StoredPhoto sPhoto = (StoredPhoto) args[0];
			int maxThumbSize = (Integer) args[1];
			boolean loadExisting = (Boolean) args[2];
			Bitmap newThumb;

			if (loadExisting) {
				newThumb = StoredPhotoUtil.loadPhotoThumbnail(sPhoto);
			} else {
				newThumb = StoredPhotoUtil.generatePhotoThumbnail(sPhoto, maxThumbSize, true);
			}

			return (newThumb);
		}

		@Override
		protected void onProgressUpdate(Object... progress)
		{
		}

		@Override
		protected void onPostExecute(Object newThumb)
		{
			finishThumbnailGeneration((Bitmap) newThumb);
		}

		@Override
		protected void onExecutionRejected()
		{
			// A rejected task counts as a failed load, so the queue keeps moving.
			finishThumbnailGeneration(null);
		}
	}

	/*
	 * INTERFACE METHODS
	 */

	@Override
	public Bitmap getCachedBitmapForImage(GalleryImage image)
	{
		StoredPhoto photo = image.getStoredPhoto();
		// With no thumbnail location there is no cache key.
		return (photo.getThumbLocation() != null) ? _bmpCache.get(photo.getThumbLocation()) : null;
	}

	@Override
	public boolean isImageSelected(GalleryImage image)
	{
		return _delegate.isImageSelected(image);
	}

	@Override
	public void loadThumbnailForImage(GalleryImage gImage)
	{
		// If the image is already queued then don't do anything
		if (!_thumbsToGenerate.contains(gImage) && gImage != _pendingImage) {
			StoredPhoto sImg = gImage.getStoredPhoto();

			_thumbsToGenerate.add(gImage);

			// With no location yet, the image stays queued but is skipped until
			// checkThumbailAfterImageupdate finds it again.
			if (sImg.getThumbLocation() == null) {
				_delegate.thumbnailForImageRequested(gImage);
			} else {
				this.loadNextThumbnail();
			}
		}
	}

	@Override
	public void prepareImageForDisplay(GalleryImage gImage, Object element, boolean isSelectionGrid)
	{
		if (isSelectionGrid) {
			_displayImagesSelected.put(gImage, element);
		} else {
			_displayImagesAlbum.put(gImage, element);
		}
	}

	@Override
	public void releaseImageFromDisplay(GalleryImage gImage, Object element, boolean isSelectionGrid)
	{
		boolean isReleased;
		Object foundElement;

		// Removes the entry only when the element matches the one recorded, since another tile may
		// have taken the image since. A null element means whatever is recorded. The image is
		// released only once neither map holds it.
		if (isSelectionGrid) {
			foundElement = _displayImagesSelected.get(gImage);

			if (element == null) {
				if (foundElement == null) {
					return;
				}
				element = foundElement;
			}

			isReleased = (element == foundElement);
			if (isReleased) {
				_displayImagesSelected.remove(gImage);
				isReleased = (_displayImagesAlbum.get(gImage) == null);
			}
		} else {
			foundElement = _displayImagesAlbum.get(gImage);

			if (element == null) {
				if (foundElement == null) {
					return;
				}
				element = foundElement;
			}

			isReleased = (element == foundElement);
			if (isReleased) {
				_displayImagesAlbum.remove(gImage);
				isReleased = (_displayImagesSelected.get(gImage) == null);
			}
		}

		if (isReleased) {
			/** Remove all listeners that call the provider for simplicity **/
			gImage.removeListeners();

			// The pending image is not in the queue, so clearing it discards the running task's
			// result.
			if (gImage == _pendingImage) {
				_pendingImage = null;
			} else {
				/**
				 * If the image was still queued without a thumbnail location, tell the delegate
				 * that the thumbnail request is cancelled
				 **/
				boolean isPendingCancelled = _thumbsToGenerate.remove(gImage);
				// The delegate hears of a cancellation only for images it was asked to supply a
				// location for.
				if (isPendingCancelled && gImage.getStoredPhoto().getThumbLocation() == null) {
					_delegate.thumbnailForImageRequestCanceled(gImage);
				}
			}
		}

	}

}
