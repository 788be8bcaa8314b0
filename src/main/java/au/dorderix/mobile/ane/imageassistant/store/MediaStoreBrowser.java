/*
 * Front object for the extension's device-media features: it holds the static cache-folder paths,
 * starts background tasks to list albums, enumerate photos and make display or upload copies, and
 * acts as their listener. Finished image copies become dispatched events carrying the task's data.
 * Albums and the album thumbnail are stored in fields, announced by an event, and handed out once
 * by getters that clear them on read. Only one photo-fetch task runs at a time, and starting
 * another cancels the previous one. initMediaCache must run first, because the processing and
 * cache methods read the static paths it sets.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.util.DeviceMediaUtil;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreBrowser
	implements 
		ProcessImageTask.ProcessImageTaskListener,
		StoredPhotoFetchTask.StoredPhotoFetchTaskListener,
		GetAlbumsTask.GetAlbumsTaskListener
{
	private static final String TAG = "dorderix.MediaStore";
	private static final String UPLOAD_DIRECTORY_NAME = ".ImageAssistantTemporaryUpload";
	private static final String DESIGN_DIRECTORY_NAME = ".ImageAssistantTemporaryDesign";
	private static final String THUMB_DIRECTORY_NAME = ".ImageAssistantTemporaryThumbs";
	/**
	 * Static, so every instance shares the folders set by initMediaCache; they stay null until it
	 * runs.
	 */
	private static String thumbsDir;
	private static String designDir;
	private static String uploadDir;

	private StoredPhoto _albumThumbnail;
	private List<Album> _albums;
	/**
	 * The current fetch task and the handler that receives its photos; both are cleared on cancel,
	 * on completion and on rejection.
	 */
	private StoredPhotoFetchTask _enumerationTask;

	private PhotosEnumerationHandler _enumerationHandler;
	protected ExtensionContext context;
	/**
	 * Square bounds for thumbnails and design images; they start at 0 and must be set before the
	 * matching process method is called.
	 */
	private int _thumbnailSize;
	private int _designSize;

	public static void initMediaCache(File parentDir)
	{
		File thumbnail_dir = new File(parentDir, THUMB_DIRECTORY_NAME);
		thumbsDir = thumbnail_dir.getPath();
		createCacheDir(thumbnail_dir);

		File design_dir = new File(parentDir, DESIGN_DIRECTORY_NAME);
		designDir = design_dir.getPath();
		createCacheDir(design_dir);

		File upload_dir = new File(parentDir, UPLOAD_DIRECTORY_NAME);
		uploadDir = upload_dir.getPath();
		createCacheDir(upload_dir);

		StoredPhotoUtil.setStorageDirectories(thumbsDir);
	}

	public static boolean isFromUploadsCache(String imgPath)
	{
		// A prefix test: a path inside the upload folder begins with the folder path, so indexOf
		// returns 0.
		return (imgPath.indexOf(uploadDir) == 0);
	}

	private void setAlbumThumbnail(StoredPhoto value)
	{
		_albumThumbnail = value;
		// The event carries no data; the receiver reads the photo with getAlbumThumbnail.
		context.dispatchEvent("ALBUM_THUMBNAIL_READY", null);
	}
	public void setThumbnailSize(int value)
	{
		_thumbnailSize = value;
	}

	public void setDesignSize(int value)
	{
		_designSize = value;
	}

	public MediaStoreBrowser(ExtensionContext c) {
		context = c;
	}

	/**
	 * Any exception while making the .nomedia file is swallowed, so cache set-up never fails the
	 * caller.
	 */
	private static void createCacheDir(File outputDir)
	{
		// a .nomedia file keeps android from indexing the folder
		try
		{
			File f = new File(outputDir, ".nomedia");
			if(!f.exists())
			{
				FileUtil.createFile(f, false);
			}
		}
		catch(Exception e)
		{
			// ignore
		}
	}

	public List<String> getCacheDirs(boolean includeUploads)
	{
		List<String> dirs = new ArrayList<String>();
		dirs.add(thumbsDir);
		dirs.add(designDir);

		if(includeUploads)
		{
			dirs.add(uploadDir);
		}

		return dirs;
	}

	/**
	 * The ContentResolver is taken from the activity here, on the calling thread, and passed to
	 * the task.
	 */
	private ProcessImageTask.ProcessingParams createProcesingParams(String imagePath, String albumId, int maxWidth, int maxHeight, int quality)
	{
		ProcessImageTask.ProcessingParams pp = new ProcessImageTask.ProcessingParams();
		pp.contentResolver = context.getActivity().getContentResolver();
		pp.imagePath = imagePath;
		pp.albumId = albumId;
		pp.maxWidth = maxWidth;
		pp.maxHeight = maxHeight;
		pp.quality = quality;
		return pp;
	}

	public void processImageForDesign(String imagePath, String albumId)
	{
		// Design images use a square _designSize box at quality 90 and fit mode; the event type
		// given to the task comes back through onProcessingComplete.
		ProcessImageTask.ProcessingParams pp = createProcesingParams(imagePath, albumId, _designSize, _designSize, 90);
		pp.destFolder = designDir;
		pp.isThumbnail = false;
		(new ProcessImageTask(this, "DESIGN_IMAGE_READY")).execute(pp);
	}

	public void processImageForUpload(String imagePath, String albumId, int width, int height, int quality)
	{
		ProcessImageTask.ProcessingParams pp = createProcesingParams(imagePath, albumId, width, height, quality);
		pp.destFolder = uploadDir;
		pp.isThumbnail = false;
		(new ProcessImageTask(this, "UPLOAD_IMAGE_READY")).execute(pp);
	}

	public void processImageThumbnail(String imagePath, String albumId)
	{
		Log.d(TAG, "Getting thumbnail for: " + imagePath);
		ProcessImageTask.ProcessingParams pp = createProcesingParams(imagePath, albumId, _thumbnailSize, _thumbnailSize, 90);
		pp.destFolder = thumbsDir;
		// isThumbnail makes ProcessImageTask use fill mode instead of fit mode.
		pp.isThumbnail = true;
		(new ProcessImageTask(this, "THUMBNAIL_IMAGE_READY")).execute(pp);
	}

	public int countImages(String albumId)
	{
		ContentResolver cr = context.getActivity().getContentResolver();
		return DeviceMediaUtil.countImages(cr, albumId);
	}

	public void enumerateAlbumPhotos(String albumId, int offset, int limit, PhotosEnumerationHandler handler)
	{
		runStoredPhotoFetchTask(offset, limit, albumId, handler);
	}

	public void cancelEnumeration()
	{
		if(_enumerationTask != null)
		{
			_enumerationTask.cancel();
			// With the handler cleared, the fetch callbacks below do nothing until a new fetch
			// sets one.
			_enumerationHandler = null;

			_enumerationTask = null;
		}
	}

	public void fetchAlbumThumbnail(String albumId)
	{
		// Uses the same enumeration slot as enumerateAlbumPhotos, so it cancels any running
		// enumeration.
		_albumThumbnail = null;
		runStoredPhotoFetchTask(0, 1, albumId, new AlbumThumbnailHandler());
	}

 	private void runStoredPhotoFetchTask(int offset, int limit, String albumId, PhotosEnumerationHandler handler)
	{
		// A null album skips the query and completes at once; for an album thumbnail this stores
		// null and still dispatches ALBUM_THUMBNAIL_READY.
		if(albumId == null)
		{
			Log.d(TAG, "Won't runThumbnailFixerTask for null album");
			handler.onEnumerationComplete(albumId);
			return;
		}

		// A negative limit becomes 1 and zero drops the LIMIT. Example: offset 20, limit 10 gives
		// "date_added DESC LIMIT 20,10", newest first.
		int l = limit < 0 ? 1 : limit;

		String sortClause = 
					MediaStore.Images.Media.DATE_ADDED + 
					" DESC" + 
					(l > 0 ? " LIMIT " + offset + "," + l : "");

		StoredPhotoFetchTask.StoredPhotoFetchParams params = new StoredPhotoFetchTask.StoredPhotoFetchParams();
		params.albumId = albumId;
		params.sortClause = sortClause;
		params.contentResolver = context.getActivity().getContentResolver();

		// Only the latest task and handler are kept; an earlier task is cancelled first.
		cancelEnumeration();
		_enumerationHandler = handler;

		_enumerationTask = new StoredPhotoFetchTask(this);
		_enumerationTask.execute(params);
	}

	public void loadAlbums()
	{	
		// Cleared first, so getAlbums returns null until DEVICE_ALBUMS_READY has been sent.
		_albums = null;
		ContentResolver cr = context.getActivity().getContentResolver();
		(new GetAlbumsTask(this)).execute(cr);
	}

	public List<Album> getAlbums()
	{
		// Read-once: a second call returns null until the next load finishes.
		List<Album> result = _albums;
		_albums = null;
		return result;
	}

	public StoredPhoto getAlbumThumbnail()
	{
		StoredPhoto thumb = _albumThumbnail;
		_albumThumbnail = null;
		return thumb;
	}

	@Override
	public void onStoredPhotoFetched(StoredPhoto photo, String albumId)
	{
		if(_enumerationHandler != null)
		{
			_enumerationHandler.onPhotoEnumerated(photo, albumId);
		}
	}

	@Override
	public void onStoredPhotoFetchComplete(String albumId)
	{
		if(_enumerationHandler != null)
		{
			// The handler is copied and the fields cleared before it is called, so a handler that
			// starts a new fetch from inside this callback keeps its new task and handler.
			PhotosEnumerationHandler handler = _enumerationHandler;
			_enumerationTask = null;
			_enumerationHandler = null;
			handler.onEnumerationComplete(albumId);
		}
	}

	@Override
	public void onStoredPhotoFetchRejected()
	{
		if(_enumerationHandler != null)
		{
			PhotosEnumerationHandler handler = _enumerationHandler;
			_enumerationTask = null;
			_enumerationHandler = null;
			handler.onEnumerationFailed();
		}
	}

	@Override
	public void onProcessingComplete(String type, DorderixEventData data)
	{
		context.dispatchEvent(type, data);
	}

	@Override
	public void onAlbumsLoaded(List<Album> albums) {
		_albums = albums;
		DorderixEventData data = new DorderixEventData()
				.put("success", true);

		context.dispatchEvent("DEVICE_ALBUMS_READY", data);
	}

	private class AlbumThumbnailHandler implements PhotosEnumerationHandler
	{
		/**
		 * Keeps the last photo passed in; with offset 0, limit 1 and newest-first order that is
		 * the most recently added image.
		 */
		StoredPhoto thumbnail;

		public AlbumThumbnailHandler()
		{
			thumbnail = null;
		}

		public void onPhotoEnumerated(StoredPhoto photo, String albumId)
		{
			thumbnail = photo;
		}

		public void onEnumerationComplete(String albumId)
		{
			setAlbumThumbnail(thumbnail);
		}
		
		public void onEnumerationFailed()
		{
			setAlbumThumbnail(null);
		}
	};
}
