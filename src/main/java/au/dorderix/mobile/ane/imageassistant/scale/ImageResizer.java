/*
 * Checks a resize request, then decodes, scales (and for aspect fill, centre-crops) and saves the
 * image as JPEG on a background AsyncTask, reporting the result as an IMAGE_RESIZING_COMPLETE
 * event. Bad dimensions or a missing source file are rejected at once on the caller's thread.
 * Otherwise ResizeTask.doInBackground returns either a failure message or null, and onPostExecute
 * turns that into success false with details, or success true. Both paths dispatch through the
 * same ExtensionContext given to the constructor.
 */
package au.dorderix.mobile.ane.imageassistant.scale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer {

	protected ExtensionContext context;

	public static class ResizeParams
	{
		/**
		 * ASPECT_FIT scales evenly so the whole image fits inside width x height, ASPECT_FILL
		 * scales evenly to cover the box and then crops the centre, and FILL stretches to exactly
		 * width x height; any other value is treated as ASPECT_FILL when the scale is chosen.
		 */
		public final static int SCALE_MODE_ASPECT_FIT = 0;
		public final static int SCALE_MODE_ASPECT_FILL = 1;
		public final static int SCALE_MODE_FILL = 2;

		final String sourcePath;
		final String destinationPath;
		final int width;
		final int height;
		final int compressionQuality;
		final int scaleMode;

		public ResizeParams(String source, String destination, int scaleMode, int width, int height, int compressionQuality) {
			this.sourcePath = source;
			this.destinationPath = destination;
			this.scaleMode = scaleMode;
			this.width = width;
			this.height = height;
			this.compressionQuality = compressionQuality;
		};
	}

	public void resizeImage(ResizeParams params)
	{
		// Zero or negative target sizes are refused here, before any file access, because the
		// scale and sample-size arithmetic needs positive dimensions.
		if(params.width <= 0 || params.height <= 0)
		{
			context.dispatchEvent
			(
				"IMAGE_RESIZING_COMPLETE", 
				new DorderixEventData()
					.put("success", false)
					.put("details", "Invalid resize dimensions")
			);
			return;
		}
		File source = new File(params.sourcePath);
		if(!source.exists())
		{
			context.dispatchEvent
			(
				"IMAGE_RESIZING_COMPLETE", 
				new DorderixEventData()
					.put("success", false)
					.put("details", "Image file does not exist")
			);
			return;
		}
		// we're good
		(new ResizeTask()).execute(params);
	}
	
	

	public ImageResizer(ExtensionContext c) {
		this.context = c;
	}

	private class ResizeTask extends AsyncTask<ResizeParams, Void, String>{
		private static final String TAG = "dorderix.ResizeTask";

		@Override
		protected String doInBackground(ResizeParams... args) {
			ResizeParams p = args[0];
			String details = null;

			Log.d(TAG, "Source: " + p.sourcePath);
			Log.d(TAG, "Destination: " + p.destinationPath);

			// The original size drives both the target size and the sample size, so a size that
			// cannot be read ends the task with a message instead of decoding.
			BitmapUtil.BitmapSize originalSize = BitmapUtil.getBitmapSize(p.sourcePath);
			if(originalSize == null)
			{
				details = "Could not get original size";
			}
			else if(originalSize.width < 1 || originalSize.height < 1)
			{
				details = "Invalid dimensions for original image";
			}
			else
			{
				int newWidth;
				int newHeight;
	
				if(p.scaleMode == ResizeParams.SCALE_MODE_FILL)
				{
					newWidth = p.width;
					newHeight = p.height;
				}
				else
				{
					// Example: a 4000x3000 source into an 800x800 box gives sx=0.2 and sy=0.2667;
					// aspect fit takes the smaller and yields 800x600, while aspect fill takes the
					// larger and yields 1066x800.
					float sx = (float) p.width / (float)originalSize.width;
					float sy = (float) p.height / (float)originalSize.height;
					float s;
					if(p.scaleMode == ResizeParams.SCALE_MODE_ASPECT_FIT)
					{
						s = Math.min(sx, sy);
					}
					else
					{
						s = Math.max(sx, sy);
					}
					newWidth = (int)((float)originalSize.width * s);
					newHeight = (int)((float)originalSize.height * s);
				}
	
				// Calculate inSampleSize - this is the fastest way to downsample
				int inSampleSize = 1;
				int dw = originalSize.width;
				int dh = originalSize.height;
				// Halves while both halves still reach the target, so the decoded bitmap is never
				// smaller than the target. Example: 4000x3000 toward 800x600 gives 2000x1500, then
				// 1000x750, then stops because 500 is less than 800, so inSampleSize=4.
				while((dw/2) >= newWidth && (dh/2) >= newHeight)
				{
					dw = dw/2;
					dh = dh/2;
					inSampleSize *= 2;
				}
	
				Bitmap original;
				Bitmap scaled = null;
	
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inDither = false;
				opts.inSampleSize = inSampleSize;
				// Turning off density scaling makes the decoded size depend only on inSampleSize,
				// which the crop maths below relies on.
				opts.inScaled = false;
	
				FileOutputStream fo = null;
	
				Log.d(TAG, "Using inSampleSize: " + opts.inSampleSize);
				try
				{
	
					original = BitmapFactory.decodeFile(p.sourcePath, opts);
					if(original == null)
					{
						details = "Could not decode original image";
					}
					else
					{
						Log.d(TAG, "Decoded");
						// first, crop
						if(p.scaleMode == ResizeParams.SCALE_MODE_ASPECT_FILL)
						{
							// The scale is worked out again against the sampled bitmap, not the
							// original. Example: decoded 1000x750 into 800x800 gives s=1.0667, a
							// 750x750 source region at cropX=125 and cropY=0, scaled up to about
							// 800x800.
							float s1 = (float)p.width / (float)original.getWidth();
							float s2 = (float)p.height / (float)original.getHeight();
							float s = Math.max(s1, s2);

							int sourceW = (int)((float)p.width / s);
							int sourceH = (int)((float)p.height / s);
							int cropX = (original.getWidth() - sourceW) / 2;
							int cropY = (original.getHeight() - sourceH) / 2;

							Matrix scaleMatrix = new Matrix();
							scaleMatrix.setScale(s, s);
							scaled = Bitmap.createBitmap
										(
											original, cropX, cropY, 
											sourceW, sourceH, 
	                                        		scaleMatrix, true
										);
						}
						else
						{
							// No need to crop, just use the scaled
							scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
						}

						// The create calls can hand back the source itself when nothing changes,
						// so the original is recycled only when it is a different object;
						// recycling it otherwise would destroy the bitmap about to be saved.
						if(scaled != original)
						{
							original.recycle();
						}

						if(scaled == null)
						{
							details = "Could create scaled bitmap";
						}
						else
						{
							Log.d(TAG, "Scaled bitmap: " + scaled.getWidth() + "x" + scaled.getHeight());
	
							File dest = new File(p.destinationPath);
							// An existing destination is deleted first; parent folders are created
							// only when the file is not there yet, and a failed mkdirs clears dest
							// so the error branch below reports it.
							if(dest.exists())
							{
								dest.delete();	
							}
							else
							{
								File p_dir = dest.getParentFile();
								if(p_dir != null && !p_dir.exists())
								{
									if(!p_dir.mkdirs())
									{
										dest = null;
									}
								}
							}
							
							if(dest != null)
							{
								fo = new FileOutputStream(dest);
								// compressionQuality goes straight to Bitmap.compress, which takes
								// 0 to 100.
								boolean status = scaled.compress(Bitmap.CompressFormat.JPEG, p.compressionQuality, fo);
								if(!status)
								{
									details = "Failed to encode and save scaled bitmap";
								}
							}
							else
							{
								details = "Could not create destination file";
							}
						}
					}
	
				}
				catch(java.io.IOException e)
				{
					details = "IO exception: " + e.getMessage();
				}
				catch(OutOfMemoryError e)
				{
					// Catching OutOfMemoryError turns a decode or scale that is too large into a
					// failure message instead of ending the background thread.
					details = "Out of memory: " + e.getMessage();	
				}
	
				// This cleanup runs after success and after either caught error; the scaled bitmap
				// is recycled only once it has been written.
				if(scaled != null)
				{
					scaled.recycle();
				}
				if(fo != null)
				{
					try
					{
						fo.close();
					}
					catch(IOException e)
					{
						// ignore
					}
				}
			}

			// null means success; any text is sent back as the failure details.
			return details;
		}

		@Override
		protected void onPostExecute(String details)
		{
			Log.d(TAG, "onPostExecute: " + details);
			if(details != null)
			{
				context.dispatchEvent
				(
					"IMAGE_RESIZING_COMPLETE", 
					new DorderixEventData()
						.put("success", false)
						.put("details", details)
				);
			}
			else
			{
				context.dispatchEvent
				(
					"IMAGE_RESIZING_COMPLETE", 
					new DorderixEventData()
						.put("success", true)
				);
			}
		}
	};
}
