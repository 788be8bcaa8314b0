/*
 * Makes a display-ready copy of a gallery image on a background thread and passes its path and
 * size to the listener, tagged with the event type given at construction. The image's MediaStore
 * id is looked up for its path and album, and a missing id ends the task. An image that already
 * fits the max box is returned as it is; otherwise a cached JPEG in destFolder is reused, or a new
 * one is made and saved. The result always holds success and, on failure, details.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.util.BitmapUtil;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProcessImageTask extends AsyncTask<ProcessImageTask.ProcessingParams, Void, DorderixEventData> {
	private static final String TAG = "dorderix.ProcessImgTsk";

	private ProcessImageTaskListener _listener;
	private String _type;

	public ProcessImageTask(ProcessImageTaskListener listener, String type)
	{
		_listener = listener;
		_type = type;
	}

	@Override
	protected DorderixEventData doInBackground(ProcessingParams... args) {
		Log.d(TAG, "Doing a background task....");
		DorderixEventData data = new DorderixEventData();

		ProcessingParams pp = args[0];
		// The id is needed for the cache file name; a missing file or no matching row gives null.
		String imageId = getImageId(pp.contentResolver, pp.imagePath, pp.albumId);
		if(imageId == null)
		{
			data = data
					.put("success", false)
					.put("details", "Could not find image id");
		}
		else
		{
			// Example: folder "/c/thumbs", album "123", id "45" gives "/c/thumbs/123_45.jpg". The
			// name leaves out the size, so a file cached by an earlier call is reused as it is.
			String savePath = pp.destFolder + "/" + pp.albumId + "_" + imageId + ".jpg";

			String error = null;

			// first, get the size of the image
			BitmapUtil.BitmapSize size = BitmapUtil.getBitmapSize(pp.imagePath);
			if(size == null)
			{
				error = "Could not get image size";
			}
			else if(size.width <= pp.maxWidth && size.height <= pp.maxHeight)
			{
				// Ideal image. Display directly
				data
					.put("path", pp.imagePath)
					.put("width", size.width)
					.put("height", size.height);
			}
			else
			{
				// try to load the thumbnail from disk
				File thumb = new File(savePath);
				BitmapUtil.BitmapSize thumbSize = null;

				int width = pp.maxWidth;
				int height = pp.maxHeight;

				if(thumb.exists())
				{
					thumbSize = BitmapUtil.getBitmapSize(savePath);
				}

				// A cached file whose size cannot be read is treated as missing and made again.
				if(!thumb.exists() || thumbSize == null)
				{
					// try to make a thumbnail
					Bitmap thumbnail = BitmapUtil.generateThumbnail(pp.imagePath, pp.maxWidth, pp.maxHeight, pp.isThumbnail ? BitmapUtil.THUMBNAIL_MODE_FILL : BitmapUtil.THUMBNAIL_MODE_FIT, size);

					if(thumbnail == null)
					{
						error = "Could not resize image";
					}
					else
					{
						// The reported size comes from the generated bitmap, which can be smaller
						// than the max box.
						width = thumbnail.getWidth();
						height = thumbnail.getHeight();
						// save to disk
						try
						{
							FileUtil.createFile(thumb, false);
							FileOutputStream fo = new FileOutputStream(thumb);
							if(!thumbnail.compress(Bitmap.CompressFormat.JPEG, pp.quality, fo))
								error = "Could not saved processed image";

							fo.close();
						}
						catch(IOException e)
						{
							error = "Could not saved processed image";
						}
						// The bitmap is recycled whether or not saving worked.
						thumbnail.recycle();
					}
				}
				else
				{
					width = thumbSize.width;
					height = thumbSize.height;
				}

				// The path and size are added only when nothing failed, so a failed result carries
				// just success and details.
				if(error == null)
				{
					data.put("path", savePath)
						.put("width", width)
						.put("height", height);
				}
			}

			if(error != null)
			{
				data = data
						.put("success", false)
						.put("details", error);
			}
			else
			{
				data = data.put("success", true);
			}
		}
		return data;
	}

	@Override
	protected void onPostExecute(DorderixEventData result) {
		Log.d(TAG, "onPostExecute");
		// Runs on the main thread; the type was chosen by whoever created the task.
		_listener.onProcessingComplete(_type, result);
	}

	private String getImageId(ContentResolver cr, String imagePath, String albumId)
	{
		String imageId = null;
		File f = new File(imagePath);

		if(!f.exists())
		{
			Log.d(TAG, "getImageIdForPath: File doesn't exists");
			imageId = null;
		}
		else
		{
			Cursor cursor;
			String[] projection = new String[]
			{
				MediaStore.Images.Media._ID
			};

			// The path and album are bound as arguments; sorting newest first and limiting to one
			// row keeps only the latest match.
			String selection = 
				MediaStore.Images.Media.DATA + " = ? " + 
				" AND " + MediaStore.Images.Media.BUCKET_ID + " = ?";
			String[] selectionArgs = {imagePath, albumId};
			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT 0,1";

			cursor = cr.query
			(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				selection,
				selectionArgs,
				sortOrder
			);

			// An empty cursor leaves imageId null.
			if(cursor.getCount() > 0)
			{
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				cursor.moveToFirst();
				imageId = cursor.getString(columnIndex);
			}

			cursor.close();
			Log.d(TAG, "Got image id: " + imageId);
		}

		return imageId;
	}
	
	/**
	 * Plain holder filled field by field by the caller before execute.
	 */
	public static class ProcessingParams {
		public ContentResolver contentResolver;
		public boolean isThumbnail;
		public String imagePath;
		public String albumId;
		public int maxWidth;
		public int maxHeight;
		public int quality;
		public String destFolder;

	}
	
	public interface ProcessImageTaskListener {
		public void onProcessingComplete(String type, DorderixEventData data);
	}

}
